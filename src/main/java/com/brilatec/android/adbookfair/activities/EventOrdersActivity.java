/*
 * Lists the ticket orders held for one event. Orders come from a serialized list in the launching
 * intent's extras when that list is non-empty, and otherwise from GetEventTicketsStatusService;
 * swipe-to-refresh makes the same choice again. The cached event, if any, supplies the title and
 * is handed to every adapter. updateOrder records that tickets were bought from a child screen,
 * which triggers a reload in onResume and makes back navigation report RESULT_OK to the caller.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.EventOrdersAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventTicketsStatusService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.util.UserSession;

import java.util.ArrayList;

public class EventOrdersActivity extends KitkatStatusBarActivity implements SwipeRefreshLayout.OnRefreshListener{
	ListView list;
	EventOrdersAdapter adapter;
	/**
	 * Checked in onActivityResult: TICKETS_RESULT_ACTIVITY as the request code and
	 * MY_ORDERS_RESULT_ACTIVITY as a result code.
	 */
	public final static int TICKETS_RESULT_ACTIVITY = 1;
	public final static int MY_ORDERS_RESULT_ACTIVITY = 3;
	String eventId;
	
	EventApiV2 event;
	String eventName;
	RelativeLayout parent;
	private SwipeRefreshLayout swipeLayout;
	private TextView emptyTxt, iconTxt;
	private View msgLayout;
	private Bundle extras;
	boolean isMyOrders;
	
	//To Deteremine whether one of the orders has been updated.
	boolean updateOrder;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(Build.VERSION.SDK_INT >= 19)
			parent.setLayoutParams(params);
	}
	
	@Override
	public void onBackPressed() {
		// After an order change, finishing with RESULT_OK signals the caller that orders changed;
		// otherwise back behaves normally.
		if(updateOrder){
			setResult(RESULT_OK);
			finish();
		}else
			super.onBackPressed();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("updateOrder", updateOrder+"");
		// Reloads orders on every resume once an update has been recorded, but only with a
		// network; a failed load leaves the current list in place.
		if(updateOrder && isNetworkAvailable()){
			startLoading();
			
			final GetEventTicketsStatusService statusService = new GetEventTicketsStatusService(
					this, eventId);
			statusService.setTaskCallbackListener(new TaskCallBack() {

				@Override
				public void TaskCallBack(boolean success) {
					stopLoading();
					if(success){
						adapter = new EventOrdersAdapter(EventOrdersActivity.this, 0,
								statusService.getOrders(),
								event,true);
						adapter.setMyOrders(isMyOrders);
						list.setAdapter(adapter);
					}
				}
			});
			statusService.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult orders", "onActivityResult");
		// A successful return from the ticket screen reloads the list and sets updateOrder even
		// without a network. Because onResume runs after onActivityResult, the now-set flag also
		// starts a reload there.
		if(requestCode == TICKETS_RESULT_ACTIVITY){
			if(resultCode == RESULT_OK){
				if(isNetworkAvailable()){
					startLoading();
					
					final GetEventTicketsStatusService statusService = new GetEventTicketsStatusService(
							this, eventId);
					statusService.setTaskCallbackListener(new TaskCallBack() {

						@Override
						public void TaskCallBack(boolean success) {
							stopLoading();
							if(success){
								adapter = new EventOrdersAdapter(EventOrdersActivity.this, 0,
										statusService.getOrders(),
										event,true);
								adapter.setMyOrders(isMyOrders);
								list.setAdapter(adapter);
							}
						}
					});
					statusService.execute();
				}
				updateOrder = true;
				Log.i("updateOrder", "true");
			}else if(resultCode == MY_ORDERS_RESULT_ACTIVITY){
				setResult(RESULT_OK);
				finish();
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_orders);
		extras = getIntent().getExtras();
		eventId = extras.getString(getString(R.string.event_id));
		// Loading event info to display event name in title bar
		final GetEventsServiceApiV2 eventService = new GetEventsServiceApiV2(this, eventId);
		// With caching off, or no cached event, event and eventName stay null and the adapters
		// receive a null event.
		if(UserSession.isCacheEnabled(this)) {
			eventService.setAddToCache(true);
			event = eventService.getCachedResult();
			if(event != null) {
				eventName = event.getName();
			}
		} 
		isMyOrders = extras.getBoolean("isMyOrders");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.orders_txt)+" - "+eventName);
		}
	
		init();
		
		updateEventOrders();
		if(Build.VERSION.SDK_INT >= 19)
			parent.setLayoutParams(params);
	}
	private void updateEventOrders() {
		ArrayList orders = (ArrayList) extras
				.getSerializable(getString(R.string.orders));
		// Orders passed in by the caller take priority. Because the extras never change, a refresh
		// that finds such a list reuses it without contacting the server.
		if (orders != null && orders.size() > 0) {
			adapter = new EventOrdersAdapter(this, 0, orders, event,true);
			adapter.setMyOrders(isMyOrders);
			list.setAdapter(adapter);
			stopLoading();
		} else {
			if (isNetworkAvailable()) {
				startLoading();
				// Hiding the message panel and showing the list undoes an earlier no-internet
				// state before loading.
				msgLayout.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				final GetEventTicketsStatusService statusService = new GetEventTicketsStatusService(
						this, eventId);
				statusService.setTaskCallbackListener(new TaskCallBack() {

					@Override
					public void TaskCallBack(boolean success) {
						stopLoading();
						if (success) {
							adapter = new EventOrdersAdapter(EventOrdersActivity.this, 0,
									statusService.getOrders(), event,true);
							adapter.setMyOrders(isMyOrders);
							list.setAdapter(adapter);
						}
					}
				});
				statusService.execute();
			} else {
				// No Internet connection
				showNoInternetMsg();
			}

		}
	}
	void init() {
	    parent = (RelativeLayout)findViewById(R.id.parent);
		list = (ListView) findViewById(R.id.list);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	    swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue,
	        R.color.loader_red, R.color.loader_orange);
	    swipeLayout.setOnRefreshListener(this);
	    emptyTxt = (TextView) findViewById(R.id.Text);
		msgLayout = findViewById(R.id.msg_layout);
		iconTxt = (TextView) findViewById(R.id.icon);
		Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		iconTxt.setTypeface(font);
		
		//Buy More Tickets button
		findViewById(R.id.get_ticket).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventOrdersActivity.this,
						PayOrderWebviewActivity.class);
				// The purchase page URL embeds the event id, and PayOrderWebviewActivity also
				// receives the id as an extra.
				intent.putExtra("linkUrl", "https://ticketing.example/"+eventId+"/tickets");
				intent.putExtra(getString(R.string.event_id), eventId);
				startActivity(intent);
			}
		});
		
	}
	
	private void startLoading() {
		// Posting defers the refresh indicator until the view has been processed, so it also shows
		// when called during onCreate.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});

	}

	private void stopLoading() {
		swipeLayout.setRefreshing(false);
	}
	private void showNoInternetMsg() {
		stopLoading();
		list.setVisibility(View.GONE);
		msgLayout.setVisibility(View.VISIBLE);
		emptyTxt.setText(getString(R.string.no_internet_msg));
		// Cloud glyph from the icon font that init sets on iconTxt.
		iconTxt.setText(res.getString(R.string.icon_cloud));

	}
	@Override
	public void onRefresh() {
		updateEventOrders();
	}
	
}
