/*
 * Shows a three-column grid of menu cards taken from the "items" array of one configuration entry,
 * and opens the tapped card through MenuUtils. The event id and value id come from saved state
 * when the fragment is restored, and from the arguments otherwise. The setters let a host assign
 * them before the view exists, but onViewCreated overwrites both whenever either bundle is
 * present. The fragment is itself the adapter's click listener and forwards each tap with the
 * event id and the EventApiV2 given through setEventBasic.
 */
package com.brilatec.android.adbookfair.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.GridMenuCardAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.util.MenuUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GridMenuCardFragment extends TrackedFragment implements GridMenuCardAdapter.OnItemClickListener {

    private static final int GRID_COULM_MUMBER = 3;
    private ConfigurationObject configurationObject;
    private RecyclerView gridMenuCardRecyclerView;
    private String eventId;
    private String valueId;
    private EventApiV2 eventBasic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid_menu_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        Bundle args = getArguments();
        // Saved state wins over arguments, so values saved in onSaveInstanceState, including ones
        // set through the setters, survive recreation.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(getResources().getString(R.string.event_id));
            valueId = savedInstanceState.getString("KEY_ITEM_VALUE_ID");
        } else if (args != null) {
            eventId = args.getString(getResources().getString(R.string.event_id));
            valueId = args.getString("KEY_ITEM_VALUE_ID");
        }
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        ArrayList<MenuItem> gridMenuCards = getCardItems();
        setAdapterData(gridMenuCards);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onViewCreated reads back when restoring.
        outState.putString(getString(R.string.event_id), eventId);
        outState.putString("KEY_ITEM_VALUE_ID", valueId);
        super.onSaveInstanceState(outState);
    }

    private void initUI(View view) {
        gridMenuCardRecyclerView = (RecyclerView) view.findViewById(R.id.grid_menu_card);
    }


    private void setAdapterData(ArrayList<MenuItem> cardItems) {
        GridMenuCardAdapter GridMenuCardAdapter = new GridMenuCardAdapter(getActivity(), cardItems, this);

        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), GRID_COULM_MUMBER);
        gridMenuCardRecyclerView.setLayoutManager(linearLayoutManager);
        gridMenuCardRecyclerView.setAdapter(GridMenuCardAdapter);
    }

    public void setEventBasic(EventApiV2 eventBasic) {
        this.eventBasic = eventBasic;
    }

    private ArrayList<MenuItem> getCardItems() {
        // A value id with no configuration entry gives an empty grid instead of failing.
        JsonElement jsonObject = configurationObject.getValuesById(valueId);
        if (jsonObject == null) {
            return new ArrayList<>();
        }
        // The entry must be an object with an "items" array; the TypeToken keeps the generic
        // element type so each element becomes a MenuItem.
        JsonArray cardItems = jsonObject.getAsJsonObject().getAsJsonArray("items");
        Type listType = new TypeToken<ArrayList<MenuItem>>() {
        }.getType();
        return new Gson().fromJson(cardItems.toString(), listType);
    }

    protected void openMenuItems(MenuItem cardItem) {

        // eventBasic stays null unless setEventBasic was called, and "Grid Card " is passed as the
        // source label.
        MenuUtils.openMenuItems(getActivity(), cardItem, eventId, eventBasic, "Grid Card ");
    }


    @Override
    public void onItemClickListener(MenuItem cardItem) {

        openMenuItems(cardItem);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }
}
