/*
 * Loads the user's notification and email preferences from the server into a set of toggles, and
 * sends the toggle states back when the user saves. onCreate binds the views through initView,
 * then callPreferences runs an EditPreferencesService constructed with false. Its callback copies
 * each getter into the matching toggle, or closes the screen if the load failed. The done icon
 * built in onCreateOptionsMenu calls saveOnClick, which copies every toggle into a second service
 * constructed with true and runs it. startLoading and stopLoading switch between the action-bar
 * spinner and the done icon while a request is running.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.retrofitservices.EditPreferencesService;
import com.brilatec.android.adbookfair.util.TrackingUtils;

import java.util.HashMap;
import java.util.Map;

public class PreferencesActivity extends KitkatStatusBarActivity{
/**
 * Bound by id in initView and used by both the load callback and saveOnClick, which must cover the
 * same thirteen toggles so every value is both shown and written back.
 */
ToggleButton emailDigestToggle
,emailFollowToggle,emailInviteToggle,emailMentionToggle,
emailReminderToggle,announceNotificationToggle,reminderNotificationToggle
,pollsToggle,commentsToggle,reactionsToggle,mentionsToggle,fbRsvpToggle,MessagingToggle;
Typeface font;

TextView tv;
ProgressBar progressBar;
ScrollView parent;
	
	  @Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		// Reapplies the same layout params that initView sets, so the scroll view keeps them after
		// a rotation or other configuration change on KitKat and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			parent.setLayoutParams(params);

	};
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(this.getString(R.string.preferences));

			// The layout must be set before initView, or every findViewById there returns null.
			setContentView(R.layout.preferences_activity);
			initView();
			 callPreferences();
			 // Only the email and Facebook RSVP sections are hidden. Their toggles are still
			 // filled by the load and sent by saveOnClick, so their server values pass through
			 // unchanged.
			 findViewById(R.id.emails_pref).setVisibility(View.GONE);
			 findViewById(R.id.emails_pref_txt).setVisibility(View.GONE);
			 findViewById(R.id.fb_rsvp_pref).setVisibility(View.GONE);
			 findViewById(R.id.fb_rsvp_pref_txt).setVisibility(View.GONE);
		}
		/**
		 * Runs while onCreate is still executing, usually before the options menu exists.
		 * startLoading therefore does nothing here, and the menu builds itself already in its
		 * spinner state.
		 */
		void callPreferences()
		{
			if(isNetworkAvailable()){
				 startLoading();	
			final EditPreferencesService prefrencesService=new EditPreferencesService(
					PreferencesActivity.this, false);
			prefrencesService.setTaskCallbackListener(new TaskCallBack() {
				
				@Override
				public void TaskCallBack(boolean success) {
					// The spinner is hidden whether the load succeeds or fails.
					stopLoading();
					if(success){
						
						emailFollowToggle.setChecked(prefrencesService.isEmailFollow());
						emailMentionToggle.setChecked(prefrencesService.isEmailMention());
						emailReminderToggle.setChecked(prefrencesService.isEmailReminder());
						emailDigestToggle.setChecked(prefrencesService.isEmailDigest());
						emailInviteToggle.setChecked(prefrencesService.isEmailInvite());
						announceNotificationToggle.setChecked(prefrencesService.isAnnounceNotification());
						pollsToggle.setChecked(prefrencesService.isPollsNotification());
						commentsToggle.setChecked(prefrencesService.isCommentsNotification());
						reactionsToggle.setChecked(prefrencesService.isReactionsNotification());
						mentionsToggle.setChecked(prefrencesService.isMentionsNotification());
						reminderNotificationToggle.setChecked(prefrencesService.isReminderNotification());
						fbRsvpToggle.setChecked(prefrencesService.isFbRsvp());
						MessagingToggle.setChecked(prefrencesService.isAllowingMessaging());
						
					}
					else {
						// Closes the screen on a failed load so the toggles' default states can
						// never be saved over the real preferences.
						finish();
					}
				}
			});
			prefrencesService.execute();
			}
			else 
			{
				// Without a network connection the user sees a message and the screen closes,
				// since there is nothing to edit.
				noInternetMessage();
				finish();
				}
		}
		void initView()
		{
			parent = (ScrollView) findViewById(R.id.parent);
			// The done icon's text is drawn with this icon font, applied in onCreateOptionsMenu.
			font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
			emailFollowToggle=(ToggleButton) findViewById(R.id.email_follow);
			emailMentionToggle=(ToggleButton) findViewById(R.id.email_mention);
			emailReminderToggle=(ToggleButton) findViewById(R.id.email_reminder);
			emailDigestToggle=(ToggleButton) findViewById(R.id.email_digest);
			emailInviteToggle=(ToggleButton) findViewById(R.id.email_invite);
			announceNotificationToggle=(ToggleButton) findViewById(R.id.announce_notification);
			reminderNotificationToggle=(ToggleButton) findViewById(R.id.reminder_notification);
			pollsToggle=(ToggleButton) findViewById(R.id.polls_notification);
			commentsToggle=(ToggleButton) findViewById(R.id.comments_notification);
			reactionsToggle=(ToggleButton) findViewById(R.id.reactions_notification);
			mentionsToggle=(ToggleButton) findViewById(R.id.mentions_notification);
			fbRsvpToggle=(ToggleButton) findViewById(R.id.fb_rsvp);
			MessagingToggle=(ToggleButton) findViewById(R.id.message_enable);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				parent.setLayoutParams(params);
		}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu2, menu);
		RelativeLayout filter = (RelativeLayout) MenuItemCompat.getActionView(menu
				.findItem(R.id.action_filter));
		tv = (TextView) filter.findViewById(R.id.done_icon);
		progressBar = (ProgressBar) filter.findViewById(io.branch.referral.R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		tv.setVisibility(View.GONE);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		   progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK,res.getColor(R.color.white)));
		else
		progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.white),
	                PorterDuff.Mode.MULTIPLY);
		tv.setOnClickListener(new View.OnClickListener() {

		            public void onClick(View v) {
		            	saveOnClick();
		            }
		        });
		
		tv.setTypeface(font);
		return true;
	}

	public void cancelOnClick(View v)
	{
		finish();
	}
	/**
	 * Reads every toggle at call time. If the initial load had failed, the screen would already be
	 * closed, so the values sent are the loaded ones plus the user's edits.
	 */
	public void saveOnClick()
	{ 
		if(isNetworkAvailable()){
	     startLoading();	
		EditPreferencesService preferencesService=new EditPreferencesService(this, true);
		preferencesService.setAnnounceNotification(announceNotificationToggle.isChecked());
		preferencesService.setPollsNotification(pollsToggle.isChecked());
		preferencesService.setCommentsNotification(commentsToggle.isChecked());
		preferencesService.setMentionsNotification(mentionsToggle.isChecked());
		preferencesService.setReactionsNotification(reactionsToggle.isChecked());
		preferencesService.setReminderNotification(reminderNotificationToggle.isChecked());
		preferencesService.setEmailFollow(emailFollowToggle.isChecked());
		preferencesService.setEmailMention(emailMentionToggle.isChecked());
		preferencesService.setEmailReminder(emailReminderToggle.isChecked());
		preferencesService.setEmailDigest(emailDigestToggle.isChecked());
		preferencesService.setEmailInvite(emailInviteToggle.isChecked());
		preferencesService.setFbRsvp(fbRsvpToggle.isChecked());
		preferencesService.setAllowingMessaging(MessagingToggle.isChecked());
		
		// An analytics event fires only when messaging is turned off, carrying enable=false. Any
		// exception from tracking is swallowed so that the save still runs.
		if(!MessagingToggle.isChecked())
		{
			try{
				Map<String,String> params = new HashMap<String,String>();
				params.put("enable","false");
	    		TrackingUtils.trackEvent(getString(R.string.event_pref_msg),params);
			}
			catch(Exception e){
				
			}
		}
		preferencesService.execute();
		// The screen closes as soon as the request starts, without waiting for its result.
		finish();
		}
		else 
		noInternetMessage();
	}
	/**
	 * progressBar stays null until onCreateOptionsMenu runs, so both loading methods check for
	 * null and do nothing before the menu exists.
	 */
	public void stopLoading() {
		if(progressBar!=null)
		{
			progressBar.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}
	}

	public void startLoading() {
		if(progressBar!=null)
		{
			progressBar.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}
	}
	  
}
