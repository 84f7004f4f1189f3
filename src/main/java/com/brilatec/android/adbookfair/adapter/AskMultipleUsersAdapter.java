/*
 * Lists users by display name and opens a conversation with the tapped user. A signed-in user goes
 * straight to MessagesActivity with that user's id. A guest instead sees a login dialog, and the
 * intended destination is recorded through Guest.setAction as an OPEN_SCREEN action that names
 * AskMultipleUsersFragment and carries the user id.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.fragments.AskMultipleUsersFragment;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.UserStatus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AskMultipleUsersAdapter extends
		RecyclerView.Adapter<AskMultipleUsersAdapter.MultipleUsersViewHolder> {

	private List<User> users;
	private Context context;

	public AskMultipleUsersAdapter(List<User> users) {
		this.users = users;
	}

	@Override
	public MultipleUsersViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// The context is taken from the parent when a holder is created and is shared by every
		// click handler. The guest branch casts it to Activity, so the RecyclerView's context must
		// be an Activity.
		context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_ask_multiple_users, parent, false);
		return new MultipleUsersViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MultipleUsersViewHolder holder, int position) {
		final User user = users.get(position);

		holder.tvDisplayName.setText(user.getDisplayName());

		// Each bind replaces the row's click listener so that it captures the user at this
		// position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserStatus.getInstance(context).isGuest()) {
					GuestManager.getInstance().openGuestLoginDialog(
							(Activity) context,
							context.getString(R.string.use_messaging_feature),
							true);
					// Payload for the stored guest action: id is the fragment's simple class name
					// and value is the tapped user's id. A JSONException is only printed, and any
					// keys already put are kept.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", AskMultipleUsersFragment.class
								.getSimpleName());
						jsonObject.put("value", user.getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Guest.setAction(GuestActionsType.OPEN_SCREEN.getValue(),
							jsonObject.toString());
				} else {
					// The extra key userId carries the chosen user's id to MessagesActivity.
					Intent intent = new Intent(context, MessagesActivity.class);
					intent.putExtra("userId", user.getId());
					context.startActivity(intent);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		// users is not null-checked, so it must be non-null.
		return users.size();
	}

	class MultipleUsersViewHolder extends RecyclerView.ViewHolder {
		TextView tvDisplayName;
		/**
		 * Stores the row root as received, the same view the base class keeps in its own itemView
		 * field.
		 */
		View itemView;

		public MultipleUsersViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			tvDisplayName = (TextView) itemView
					.findViewById(R.id.tv_display_name);
		}
	}
}
