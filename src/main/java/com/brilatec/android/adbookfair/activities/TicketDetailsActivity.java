/*
 * Shows one ticket: its name, price, codes, buyer and QR image, plus the event's name and logo
 * when an event is available. onCreate reads the event id from the extras and, only while caching
 * is enabled, takes the event from GetEventsServiceApiV2's cached result. If a ticket object was
 * passed, loadTicketUI fills the views; if only a ticket id was passed, the id is just stored.
 * openEvent forwards the held event to EventDetailsActivity.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.TicketType;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.util.UserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class TicketDetailsActivity extends KitkatStatusBarActivity {

ScrollView parent;
	ImageLoader imageLoader;
	ImageView logo;
	ImageView QR;
	ProgressBar progressBar;
	TicketType ticket;
	String ticketId;
	String eventId;
	EventApiV2 event;
	DisplayImageOptions roundesOptions;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig); 
		// Reapplies the layout parameters on every configuration change for API 19 and above, as
		// onCreate does on first start.
		if (Build.VERSION.SDK_INT>=19) {
		 
			parent.setLayoutParams(params);
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.ticket_details);
	parent = (ScrollView) findViewById(R.id.parent);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Extras keys are resource strings, so callers must put values under those same
			// strings.
			eventId = extras.getString(getString(R.string.event_id));
			GetEventsServiceApiV2 service = new GetEventsServiceApiV2(TicketDetailsActivity.this, eventId);
			// With caching off, event stays null and loadTicketUI skips the title, the logo and
			// the event name.
			if (UserSession.isCacheEnabled(TicketDetailsActivity.this)) {
				service.setAddToCache(true);
				event = service.getCachedResult();
			}
			// A full ticket takes precedence over a ticket id, and only that branch fills the
			// screen.
			if (extras.containsKey(getString(R.string.const_ticket))) {
				ticket = (TicketType) extras
						.get(getString(R.string.const_ticket));
				loadTicketUI();
			} else if (extras.containsKey(getString(R.string.ticket_id))) {
				ticketId = extras.getString(getString(R.string.ticket_id));
			}
		}	
		if (Build.VERSION.SDK_INT>=19) {
			 
			parent.setLayoutParams(params);
			}
	}

	TextView shortCode;
	TextView attendeeName;
	TextView attendeeEmail;
	TextView eventName;
	TextView price;
	TextView name;
	TextView code;
	/**
	 * Needs ticket to be non-null, which holds because onCreate calls it only when the ticket
	 * extra is present.
	 */
	private void loadTicketUI() {
		if (event != null) {
			getSupportActionBar().setTitle(event.getName());
		}
		imageLoader = ImageLoader.getInstance();

		// The logo is drawn with corners rounded by the padding_2 dimension in pixels, stretched
		// to the view bounds and decoded as RGB_565, two bytes per pixel instead of four.
		roundesOptions = new DisplayImageOptions.Builder()
				.displayer(
						new RoundedBitmapDisplayer(res
								.getDimensionPixelSize(R.dimen.padding_2)))
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.rounded_background)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The QR image gets the same memory and disk caching and placeholder as the logo, but no
		// rounding and no forced stretching.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.rounded_background)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");

		eventName = (TextView) findViewById(R.id.event_name);
		shortCode = (TextView) findViewById(R.id.conf_value);
		code = (TextView) findViewById(R.id.code);
		attendeeEmail = (TextView) findViewById(R.id.email);
		attendeeName = (TextView) findViewById(R.id.attendee_name);
		price = (TextView) findViewById(R.id.price);
		logo = (ImageView) findViewById(R.id.event_image);
		QR = (ImageView) findViewById(R.id.barcode);

		name = (TextView) findViewById(R.id.t_name);

		if (event != null) {
			imageLoader.displayImage(event.getAvatar().getLarge(), logo,
					roundesOptions);
		}
		
		// The image loads asynchronously, and the placeholder shows until it arrives.
		imageLoader.displayImage(ticket.getQrImgUrl(), QR,
				options);
		if (event != null) {
			eventName.setText(event.getName());
		}


		price.setText(ticket.getPriceFormatted());
		name.setText(ticket.getName());
		shortCode.setText(ticket.getShortCode());
		code.setText(ticket.getCode());
		attendeeName.setText(ticket.getBuyerName());
		attendeeEmail.setText(ticket.getBuyerEmail());

	}
	public void openEvent(View v){
		Intent i = new Intent(TicketDetailsActivity.this, EventDetailsActivity.class);
		// Hands over the event obtained in onCreate under the event_basic key.
		i.putExtra(getString(R.string.event_basic), event);
		startActivity(i);
	}
	}
