/*
 * Lists the users configured under the current menu item and, for guests, waits for a login so a
 * queued "open screen" action can open a message thread. onViewCreated reads the menu item from
 * the host activity's "KEY_ITEM_MENU" extra and titles the activity with its name. It then turns
 * the JSON array under the item's value id into User objects and hands them to a RecyclerView
 * adapter. When the user is a guest, the fragment registers with GuestLoginObserver and removes
 * itself in onDestroyView. onGuestLoggedInDone then acts on the first queued guest action if that
 * action targets this screen.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AskMultipleUsersActivity;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.adapter.AskMultipleUsersAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.parceler.Parcels;

public class AskMultipleUsersFragment extends Fragment implements OnGuestLoggedIn {


    private RecyclerView rvUserList;
    private View view;
    /**
     * Read fresh from AppConfiguration on each onViewCreated, so a recreated view sees the current
     * configuration.
     */
    protected ConfigurationObject configurationObject;
    protected BaseMenuItem menuItem;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ask_multiple_users, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // The host activity's intent must carry a Parceler-wrapped BaseMenuItem under this key;
        // its name and value id drive the rest of this method.
        menuItem = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        getActivity().setTitle(menuItem.getName());
        JsonArray askMultipleUsersJsonArray = configurationObject.getValues().getAsJsonArray(menuItem.getValueId());
        // When the value id has no array, no adapter is set and the list stays empty.
        if (askMultipleUsersJsonArray!=null){
            List<User> userList = new ArrayList<>();
            for (int i=0;i<askMultipleUsersJsonArray.size(); i++){
                // Each element must be an object with string fields user_id, user_name and
                // display_name; only these three are copied into the User.
                JsonObject itemJsonObject = askMultipleUsersJsonArray.get(i).getAsJsonObject();
                User item = new User();
                item.setId(itemJsonObject.get("user_id").getAsString());
                item.setUserName(itemJsonObject.get("user_name").getAsString());
                item.setDisplayName(itemJsonObject.get("display_name").getAsString());
                userList.add(item);
            }
            setAdapterData(userList);
        }

        // Only guests register, because only their login can release a pending action.
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
        }
    }

    /**
     * Builds a vertical list with a divider between rows and the default item animations, backed
     * by the given users.
     */
    private void setAdapterData(List<User> usersList){
        AskMultipleUsersAdapter adapter=new AskMultipleUsersAdapter(usersList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvUserList.setLayoutManager(layoutManager);
        rvUserList.addItemDecoration(new DividerItemDecoration(rvUserList.getContext(), DividerItemDecoration.VERTICAL));
        rvUserList.setItemAnimator(new DefaultItemAnimator());
        rvUserList.setAdapter(adapter);
    }

    private void initUI(View view) {
        rvUserList = view.findViewById(R.id.rvUsers);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters when the view goes away so the observer no longer calls into a fragment
        // without a view.
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean isLoggedIn) {
        List<GuestAction> actions = Guest.getActions();
        if (isLoggedIn && !actions.isEmpty() && actions.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())) {
            String objectId = actions.get(0).getObjectId();
            if (!UtilFunctions.stringIsEmpty(objectId)) {
                try {
                    JSONObject json = new JSONObject(objectId);
                    String screenName =json.getString("id");
                    String content = json.getString("value");
                    if (screenName.equals(AskMultipleUsersFragment.class.getSimpleName())
                            || screenName.equals(AskMultipleUsersActivity.class.getSimpleName())) {
                        Intent messagesIntent = new Intent(getActivity(), MessagesActivity.class);
                        messagesIntent.putExtra("userId", content);
                        startActivity(messagesIntent);
                        Guest.clearActions();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
