/*
 * Shows a one-day weather preview card: today's date, the first forecast day's icon, high/low
 * temperature, humidity and wind. onCreateView loads the icon fonts and card item, binds the views
 * and calls updateWeather; because the list starts empty, that always leads to callWeatherData.
 * callWeatherData reads the city and day count from the active configuration and may show cached
 * data first. It then runs GetDayWeatherService, whose callback stores the result in dayWeathers
 * and redraws through setWeatherData. A tap on the message area retries the request, and "see
 * more" opens WeatherActivity.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.WeatherActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.DayWeather;
import com.brilatec.android.adbookfair.data.Weather;
import com.brilatec.android.adbookfair.retrofitservices.GetDayWeatherService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.google.gson.JsonObject;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

public class WeatherPreviewFragment extends TrackedFragment {

	private TextView weatherDayTextView;
	private TextView weatherIconTextView;
	private TextView weatherDegreeHighTextView;
	private TextView weatherDegreeLowTextView;
	private TextView weatherHumidityTextView;
	private TextView weatherWindTextView;
	private View weatherMsgLayout;
	private TextView weatherMsgIcon;
	private TextView weatherMsgText;
	private ProgressBar weatherProgressBar;
	private LinearLayout weatherContainer;
	private TextView seeMore;

	private Typeface font;
	private Typeface weatherFont;

	private List<DayWeather> dayWeathers;

	private Activity activity;

	protected String eventId;
	private BaseMenuItem cardItem;

	/**
	 * Defaults used when the card item has no configuration object; callWeatherData overwrites
	 * them from that object on each request.
	 */
	int daysNumber = 4;
	String cityName = "cairo";

	/**
	 * JSON field names read from the card item's configuration object.
	 */
	private static final String TAG_DAYS_NUMBER = "days";
	private static final String TAG_CITY_NAME = "city_name";


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weather_fragment_preview_layout,container,false);
		activity = getActivity();
		
		// Requires fragment arguments; the unwrapped item may be null, which callWeatherData
		// tolerates by keeping the default city and day count.
		cardItem = Parcels.unwrap(getArguments().getParcelable("KEY_ITEM_MENU"));
		
		font 		= 	Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
		//This Font is a local font provided in Assets.
		weatherFont = 	Typeface.createFromAsset(activity.getAssets(), "weathericons-regular-webfont.ttf");
		// A fresh empty list makes the following updateWeather call always fall through to
		// callWeatherData.
		dayWeathers = new ArrayList<>();

		initView(view);
		updateWeather();
		return view;
	}

	private void initView(View view) {

		
		NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());

		weatherDayTextView 			= 	(TextView) 			view.findViewById(R.id.current_day);
		weatherContainer 			= 	(LinearLayout)		view.findViewById(R.id.weather_container_layout);
		weatherIconTextView 		= 	(TextView) 			view.findViewById(R.id.weather_icon);
		weatherDegreeHighTextView 	= 	(TextView) 			view.findViewById(R.id.weather_degree_high);
		weatherDegreeLowTextView 	= 	(TextView) 			view.findViewById(R.id.weather_degree_low);
		weatherHumidityTextView 	= 	(TextView) 			view.findViewById(R.id.weather_humidity);
		weatherWindTextView 		= 	(TextView) 			view.findViewById(R.id.weather_wind);
		weatherMsgLayout 			= 	view.findViewById(R.id.weather_msg_layout);
		weatherMsgIcon 				= 	(TextView) 			view.findViewById(R.id.weather_msg_icon);
		weatherMsgText 				= 	(TextView) 			view.findViewById(R.id.weather_msg_text);
		weatherProgressBar 			= 	(ProgressBar)		view.findViewById(R.id.weather_progressbar);
		seeMore 					= 	(TextView)			view.findViewById(R.id.weathers_seemore);

		View seperator 				= 	view.findViewById(R.id.sep);
		seperator.setVisibility(View.GONE);
		weatherProgressBar.setVisibility(View.VISIBLE);
		// On API 19 and above, a LightingColorFilter with a black multiplier zeroes the drawable's
		// own colours and adds the theme colour, giving a solid theme tint. Older versions
		// multiply the drawable by the theme colour instead.
		if (Build.VERSION.SDK_INT >= 19)
			weatherProgressBar.getIndeterminateDrawable().
					setColorFilter(new LightingColorFilter(Color.BLACK,activity.getResources().getColor(R.color.theme1))
					);
		else
			weatherProgressBar.getIndeterminateDrawable().
					setColorFilter(activity.getResources().getColor(R.color.theme1), android.graphics.PorterDuff.Mode.MULTIPLY);


		/**
		 * instruct font type to icons
		 */
		weatherMsgIcon.setTypeface(font);
		weatherIconTextView.setTypeface(weatherFont);
		// The message area doubles as a retry button after weatherProblemMsg shows it.
		weatherMsgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				callWeatherData();
			}
		});

		/**
		 * current date UI definition
		 */
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
		String todayName = sdf.format(cal.getTime()); // Thursday
		SimpleDateFormat sdf2 = new SimpleDateFormat("d", Locale.getDefault());
		sdf2.format(cal.getTime());
		SimpleDateFormat sdf3 = new SimpleDateFormat("MMM", Locale.getDefault());
		String todayMonth = sdf3.format(cal.getTime()); // August
		SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy", Locale.getDefault());
		String todayYear = sdf4.format(cal.getTime()); // 2015

		// Builds the date line as HTML so the label and the date get different colours. The day of
		// month goes through the locale NumberFormat, so its digits match the locale's numerals
		// like the temperatures do.
		String st = "<font color='#202020'>"+getString(R.string.today) + ": </font>" + "<font color='#999999'>"+todayName+", "+formatter.format(cal.getTime().getDate())+"<sup><small></small></sup> "+todayMonth+" "+todayYear + "</font>";
		Spanned currentTime = Html.fromHtml(st);
		weatherDayTextView.setText(currentTime);


		seeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWeatherActivity();
			}
		});

	}

	private void updateWeather() {

		// Reuses already loaded data instead of making another request.
		if (dayWeathers != null&& dayWeathers.size() > 0) {
			setWeatherData();
		}
		else
		{
			callWeatherData();
		}
	}
	private void setWeatherData() {

		// Does nothing for a null or empty list, such as an empty cache result, so the views keep
		// their loading state.
		if (dayWeathers != null && dayWeathers.size() > 0) {

			NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
			weatherContainer.setVisibility(View.VISIBLE);
			weatherProgressBar.setVisibility(View.GONE);
			seeMore.setVisibility(View.VISIBLE);
			// Only the first forecast day and the first Weather entry of that day feed the card.
			int temp = 0;
			DayWeather DayWeather = dayWeathers.get(temp);
			if (dayWeathers.get(temp).getWeather() != null) {
				Weather weather = dayWeathers.get(temp).getWeather().get(temp);
				// The condition id arrives as a string; a non-numeric value makes parseInt throw
				// NumberFormatException.
				weatherIconTextView.setText(setWeatherIcon(Integer.parseInt(weather.getId())));
			}
			// Values are rounded before formatting, so a maximum of 24.6 shows as "25°".
			String max = formatter.format(Math.round(DayWeather.getTemp().getMax()));
			weatherDegreeHighTextView.setText(max + "°");
			String min = formatter.format(Math.round(DayWeather.getTemp().getMin()));
			weatherDegreeLowTextView.setText("/ " + min + "°");
			String humid = formatter.format(Math.round(DayWeather.getHumidity()));
			weatherHumidityTextView.setText(Html.fromHtml("<font color='#999999'>"+getResources().getString(R.string.humidity) + "</font>" + "<font color='#202020'> " + humid + " %</font>"));
			String speed = formatter.format(Math.round(DayWeather.getSpeed()));
			weatherWindTextView.setText(Html.fromHtml("<font color='#999999'>" + getResources().getString(R.string.wind) + "</font>" + "<font color='#202020'> " + speed + " " + getString(R.string.wind_unit) + " </font>"));

		}
	}

	private void callWeatherData() {
        // Bails out when the fragment is detached, since the method may run from a click or a
        // lifecycle call after the activity is gone.
        if(!isAdded())
            return;

		if (null!=cardItem){
		JsonObject okatemp = AppConfiguration.getInstance().getActiveConfiguration().getValues().getAsJsonObject(cardItem.getValueId());
		if (okatemp != null) {
			cityName = okatemp.get(TAG_CITY_NAME).getAsString();
			daysNumber = okatemp.get(TAG_DAYS_NUMBER).getAsInt();
		}
		}

		final GetDayWeatherService getDayWeatherService = new GetDayWeatherService(getActivity());
		getDayWeatherService.setCityName(cityName);
		getDayWeatherService.setDaysNumber(daysNumber);
		//try to get the items from cache and show it as temporary weather, then make the network call.
		if (UserSession.isCacheEnabled(getActivity())) {
			getDayWeatherService.setAddToCache(true);
			dayWeathers = getDayWeatherService.getCachedResult();
			setWeatherData();
		}

		getDayWeatherService.setTaskCallbackListener(new TaskCallBack() {

			@Override
			public void TaskCallBack(
					boolean success) {
                // The request finishes asynchronously, so the fragment may have been detached by
                // then.
                if(!isAdded())
                    return;
				if (success) {
					dayWeathers = getDayWeatherService.getWeatherResult();
					setWeatherData();
				} else {
					weatherProblemMsg();
				}
			}
		});
		if (isNetworkAvailable()){
			getDayWeatherService.execute();
		}
		else {
			weatherProgressBar.setVisibility(View.GONE);
		}
	}

	private void weatherProblemMsg() {
		weatherMsgLayout.setVisibility(View.VISIBLE);
		weatherMsgIcon.setText(getString(R.string.icon_frown));
		weatherMsgText.setText(getString(R.string.problem_msg_tap));
	}


	/**
	 * Maps a numeric condition id to an icon glyph string by its hundreds group. For example, 502
	 * gives group 5 (rainy) and 801 gives group 8 (cloudy), while exactly 800 is sunny. Groups 1,
	 * 4 and 9 or higher, and negative ids, return an empty string.
	 */
	private String setWeatherIcon(int id) {

		int detailed = id;
		int small = id /100 ;
		String icon = "";
		if (detailed == 800) {
			icon = getString(R.string.weather_sunny);
		} else {
			switch (small) {
				case 2:
					icon = getString(R.string.weather_thunder);
					break;
				case 3:
					icon = getString(R.string.weather_drizzle);
					break;
				case 7:
					icon = getString(R.string.weather_foggy);
					break;
				case 8:
					icon = getString(R.string.weather_cloudy);
					break;
				case 6:
					icon = getString(R.string.weather_snowy);
					break;
				case 5:
					icon = getString(R.string.weather_rainy);
					break;
			}
		}
		return icon;
	}

    void openWeatherActivity(){
        Intent intent = new Intent(activity, WeatherActivity.class);
        startActivity(intent);
        // Replaces the default activity transition with the app's own open and close animations.
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

}
