/*
 * Shows the notifications layout with an up button and a title, and sets that title only when an
 * action bar exists.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;

import com.brilatec.android.adbookfair.R;

public class NotificationActivity extends KitkatStatusBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(getString(R.string.notifications));
		}
		
		
	}

	protected void setTitle(String title){
		if(getSupportActionBar() != null){
			getSupportActionBar().setTitle(title);
		}
	}



}
