/*
 * Fragment that lists an event's speakers, lets the user narrow the list by tag and search it by
 * keyword, and keeps a strip of recently searched speakers. Each load goes through
 * GetEventSpeakersServiceV2: when the cache is enabled the cached list is shown first, then a
 * network call replaces it from the service callback. The fields speakers, speakersSearchList,
 * query, allTags and selectedTags are shared by the load, search, filter and guest-login paths,
 * and the adapter is pointed at one list or the other. Calls run in order: onCreate reads the host
 * intent, onViewCreated builds image and font settings, and loadFragment wires the views before
 * the first fetch.
 */
package com.brilatec.android.adbookfair.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.SpeakerDetailsActivity;
import com.brilatec.android.adbookfair.activities.SpeakersListActivity;
import com.brilatec.android.adbookfair.activities.SpeakersTagFilterActivity;
import com.brilatec.android.adbookfair.adapter.SpeakersAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.ConfigurationObserver;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSpeakersServiceV2;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.FloatingSearchView;
import com.facebook.FacebookSdk;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.parceler.Parcels;

public class SpeakersListFragment extends TrackedFragment implements OnGuestLoggedIn
{
	/**
	 * Request code for the speaker details screen; when it comes back to onActivityResult, the
	 * list is refreshed from the cache whatever the result code.
	 */
	public static int SPEAKER_DETAILS_ACTION = 6532;
	/**
	 * Request code used by openSpeakersTags and matched in onActivityResult to take back the
	 * chosen tags.
	 */
	static public int SPEAKERS_TAGS_REQUEST = 652;

	protected ConfigurationObject configurationObject;
	protected SpeakersAdapter adapter;
	protected String eventId;
	protected View msgLayout;
	protected TextView emptyTxt;
	private BaseMenuItem cardItem;
	protected SwipeRefreshLayout swipeLayout;
	protected ListView listview;
	/**
	 * Full list for the current tag choice; searchSpeakers and the callbacks replace this
	 * reference rather than change its contents.
	 */
	protected ArrayList<SpeakerV2> speakers = new ArrayList<SpeakerV2>();
	/**
	 * Results for a non-empty keyword, kept apart so that clearing the search can show speakers
	 * again without a network call.
	 */
	protected ArrayList<SpeakerV2> speakersSearchList = new ArrayList<SpeakerV2>();
	/**
	 * Tags the list is narrowed to; loadFragment fills it with every configured tag, and an empty
	 * choice from the filter screen falls back to allTags.
	 */
	ArrayList<String> selectedTags = new ArrayList<>();
	ArrayList<String> allTags = new ArrayList<>();
	protected String query = "";
	private boolean isRecentSearchVisible = false;
	RelativeLayout recentSearchRelativeLayout;
	HorizontalScrollView recentSearchHorizontalScrollView;
	LinearLayout recentSearchLinearLayout;
	private DisplayImageOptions circleOptions;
	TextView recentSearchClearAll;
	private Typeface font;
	boolean isFilter;
	private FloatingSearchView searchView;
	String currentQuery;
	private TextView filterIcon;
	private Typeface newFont;
	private ImageLoader imageLoader;
	private boolean isSpeakerLoaded;
	/**
	 * Shows the filter popup at most once: the flag is set before the popup opens, so later runs
	 * skip it while the flag reads true. The isAdded check guards against the delayed post firing
	 * after the fragment is detached.
	 */
	private Runnable showFilterHint = new Runnable() {
		@Override
		public void run() {
			if (!isAdded()) return;
			if (!UserSession.isAttendeesFilterHintShown(FacebookSdk.getApplicationContext())) {
				UserSession.setAttendeesFilterHintShown(FacebookSdk.getApplicationContext(), true);
				UtilFunctions.showPopupHint((AppCompatActivity) getActivity(), filterIcon, getResources().getString(R.string.speakers_filter_title),
						getResources().getString(R.string.speakers_filter_hint), getResources().getColor(R.color.theme2), getResources().getColor(R.color.transparent), 1);
			}
		}
	};

	/**
	 * True by default; only an embedded instance (false) listens for configuration changes between
	 * onStart and onStop.
	 */
	private boolean isStandalone = true;
	private ConfigurationObserver configurationObserver = new ConfigurationObserver() {
		@Override
		public void onConfigurationUpdated() {
			loadFragment();
		}
	};

	/**
	 * Factory that puts the standalone flag into the arguments, which onCreate reads back under
	 * the same key.
	 */
	public static SpeakersListFragment newInstance(boolean isStandalone) {

		Bundle args = new Bundle();
		SpeakersListFragment fragment = new SpeakersListFragment();
		args.putBoolean("KEY_IS_STANDALONE", isStandalone);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Event id and menu item come from the host activity's intent, not from the fragment
		// arguments.
		eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
		cardItem = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("KEY_ITEM_MENU"));
		if (getArguments() != null) {
			isStandalone = getArguments().getBoolean("KEY_IS_STANDALONE");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_speakers_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The image size is halved into the corner radius, which makes the thumbnails round; a 48
		// px image gets a 24 px radius.
		int imageRadius = getActivity().getResources().getDimensionPixelSize(R.dimen.attendees_listing_image_size);

		newFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");

		imageLoader = ImageLoader.getInstance();
		circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(imageRadius / 2)).cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.default_profile)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

		// Called last, because loadFragment and initView use the fonts, loader and options set up
		// above.
		loadFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, so configuration updates reload the list only while the fragment is
		// started.
		if (!isStandalone) AppConfiguration.getInstance().registerObserver(configurationObserver);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!isStandalone) AppConfiguration.getInstance().unregisterObserver(configurationObserver);
	}

	/**
	 * Reads the tag filter settings for this menu item from the active configuration, builds the
	 * views and adapter, and fetches speakers only while the list is still empty.
	 */
	protected void loadFragment() {

		configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
		if (cardItem != null) {
			// The values entry is keyed by the menu item's value id, and its "filter" flag decides
			// whether the filter icon is shown. Each element of "tags" is an object with a "name";
			// for example [{"name":"Keynote"},{"name":"Panel"}] gives allTags and selectedTags
			// both equal to [Keynote, Panel].
			JsonObject valuesMap = configurationObject.getValues().getAsJsonObject(cardItem.getValueId());
			if (valuesMap != null) {
				isFilter = valuesMap.get("filter").getAsBoolean();
				JsonArray types = valuesMap.getAsJsonArray("tags");
				for (int i = 0; i < types.size(); i++) {
					String name = types.get(i).getAsJsonObject().get("name").getAsString();
					allTags.add(name);
					selectedTags.add(name);  // fill selectedTag initially with all the tags
				}
			}
		}

		// initView runs before the adapter is set, because it is the step that looks up listview.
		initView();
		if (getActivity() != null && speakers != null)
			adapter = new SpeakersAdapter(getActivity(), speakers, eventId);
		listview.setAdapter(adapter);

		// With tags configured the first load is tag filtered; otherwise the plain list is
		// fetched.
		if (speakers.isEmpty()) {
			if (!selectedTags.isEmpty()) {
				CallGetEventSpeakersByTags(selectedTags);
			} else {
				callSpeakers();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (!isAdded()) {
			return;
		}

		// Analytics and the deletion run once per instance, the first time the page becomes
		// visible with a non-empty event id. isSpeakerLoaded guards the repeat.
		if (isVisibleToUser && !isSpeakerLoaded && UtilFunctions.stringIsNotEmpty(eventId)) {
            /*Tracking */
			try {
				Map<String, String> param = new HashMap<>();
				param.put("Event_Id", eventId);
				TrackingUtils.trackEvent(getString(R.string.event_speaker_list), param);

				MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
				JSONObject eventAttributes = new JSONObject();
				eventAttributes.put("Event ID", eventId);

				mixpanelUtil.trackEvent("Speakers List View", eventAttributes);

			} catch (Exception e) {

			}

			new DeleteFromRealmById(getActivity()).deleteObjectFromRealm(eventId, DeletedType.SPEAKERPROFILES);

			isSpeakerLoaded = true;
		}
		// Guests register for the login callback so that onGuestLoggedInDone can reload the list
		// and replay a pending bookmark; onDestroy removes the registration.
		if (UserStatus.getInstance(getActivity()).isGuest()) {
			GuestLoginObserver.getInstance().add(this);
		}
		new DeleteFromRealmById(getActivity()).deleteObjectFromRealm(eventId, DeletedType.SPEAKERPROFILES);
	}

	protected void initView() {

		// Nothing to wire before the view exists.
		if (getView() == null) {
			return;
		}

		searchView = (FloatingSearchView) getView().findViewById(R.id.activity_speakers_list_search_view);

		if (getActivity() instanceof SpeakersListActivity) {
			searchView.setLeftActionMode(3);
		}

		filterIcon = (TextView) getView().findViewById(R.id.filter_icon);
		filterIcon.setTypeface(newFont);
		if(isFilter) {
			filterIcon.setVisibility(View.VISIBLE);
			// The hint is posted 3000 ms after the view is wired, and only when filtering is
			// enabled for this item.
			new Handler().postDelayed(showFilterHint, 3000);
		}else{
			filterIcon.setVisibility(View.GONE);
		}
		filterIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openSpeakersTags();
			}
		});

		emptyTxt = (TextView) getView().findViewById(R.id.text);
		msgLayout = getView().findViewById(R.id.no_results_text);

		font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_view);
		// Pull to refresh is disabled; this layout serves only as the loading spinner driven by
		// startLoading and stopLoading.
		swipeLayout.setEnabled(false);
		swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
		listview = (ListView) getView().findViewById(R.id.list);

		recentSearchRelativeLayout = (RelativeLayout) getView().findViewById(R.id.activity_speakers_list_cache_relative_layout);
		recentSearchHorizontalScrollView = (HorizontalScrollView) getView().findViewById(R.id.activity_speakers_list_cache_hsv);
		recentSearchLinearLayout = (LinearLayout) getView().findViewById(R.id.activity_speakers_list_cache_linear_layout);
		recentSearchClearAll = (TextView) getView().findViewById(R.id.activity_speakers_list_cache_clear_search_tv);

		setTitle(getString(R.string.search_hint_format, getString(R.string.speakers)));
		EditText editText = (EditText) searchView.findViewById(R.id.search_bar_text);
		// setTextAppearance(int) and getColor(int, Theme) exist only from API 23, so older devices
		// use the deprecated overloads.
		if (Build.VERSION.SDK_INT >= 23) {
			editText.setTextAppearance(R.style.textview_14_medium);
		} else {
			editText.setTextAppearance(getActivity(), R.style.textview_14_medium);
		}
		if(Build.VERSION.SDK_INT >= 23){
			editText.setHintTextColor(getResources().getColor(R.color.hint_color, getActivity().getTheme()));
		}else{
			editText.setHintTextColor(getResources().getColor(R.color.hint_color));
		}

		searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
			@Override
			public void onActionMenuItemSelected(MenuItem item) {
				// Copies the text typed so far into query before searching; searchSpeakers sets it
				// again from its argument.
				query = currentQuery;
				switch (item.getItemId()) {
					case R.id.action_search:
						searchSpeakers(currentQuery);
						break;
					default:
						break;
				}
			}
		});

		searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
			@Override
			public void onSearchTextChanged(String oldQuery, String newQuery) {
				currentQuery = newQuery;
				// Emptying the search box restores the full speakers list locally, with no network
				// call, and hides any "no results" message.
				if (UtilFunctions.stringIsEmpty(newQuery)) {
					query = "";
					if (adapter != null) {
						adapter.setKeyword(query);
						adapter.setAllTags(allTags);
						adapter.setItems(speakers);
						adapter.notifyDataSetChanged();
					}
					hideMsg();
					swipeLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
			@Override
			public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
			}

			@Override
			public void onSearchAction(String query) {
				searchSpeakers(query);
			}
		});

		searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
			@Override
			public void onFocus() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						searchView.setClearBtnColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
					}
				}, 500);
				// If any speakers are marked as searched for this event, the recent strip is
				// rebuilt and shown in place of the list until focus clears.
				if (getCachedSearchResult().size() != 0) {
					setRecentSearch(getCachedSearchResult());
					if (!isRecentSearchVisible) {
						isRecentSearchVisible = true;
						recentSearchRelativeLayout.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFocusCleared() {
				searchView.setClearBtnColor(ContextCompat.getColor(getActivity(), R.color.white));
				if (isRecentSearchVisible) {
					isRecentSearchVisible = false;
					recentSearchRelativeLayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
			}
		});

		searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
			@Override
			public void onHomeClicked() {
				getActivity().onBackPressed();
			}
		});

		recentSearchClearAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unmarks every searched speaker of this event inside one Realm transaction. The
				// loop walks from the end, so if the live results drop each row once isSearched is
				// false, the indexes still to be visited are unaffected.
				BrilatecApplication app = (BrilatecApplication) getActivity().getApplicationContext();
				Realm realmInstance = app.getRealmInstance();
				realmInstance.beginTransaction();
				final RealmResults<SpeakerV2> results =
						realmInstance.where(SpeakerV2.class).equalTo("isSearched", true).equalTo("eventId", eventId).findAll();
				for (int i = results.size() - 1; i >= 0; i--) {
					SpeakerV2 speaker = results.get(i);
					speaker.setSearched(false);
					speaker.setEventId(eventId);
					realmInstance.copyToRealmOrUpdate(speaker);
				}
				realmInstance.commitTransaction();
				if (isRecentSearchVisible) {
					isRecentSearchVisible = false;
					recentSearchRelativeLayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void setTitle(String title) {
		searchView.setSearchHint(title);
	}

	public String getEventId() {
		return eventId;
	}

	/**
	 * Shows cached speakers at once when caching is on, then fetches from the network and replaces
	 * the list in the callback. Offline, only the cached list and the no-internet message are
	 * shown.
	 */
	protected void callSpeakers() {

        /* Read from Cache */
		GetEventSpeakersServiceV2 getSpeakersService = new GetEventSpeakersServiceV2(getActivity(), eventId, 1);
		// The sort order is passed only when the configuration names one.
		if (!UtilFunctions.stringIsEmpty(configurationObject.getFeatures().getSort().getSpeakers())) {
			getSpeakersService.setSpeakersSortBy(configurationObject.getFeatures().getSort().getSpeakers());
		}
		if (UserSession.isCacheEnabled(getActivity())) {
			getSpeakersService.setAddToCache(true);
			speakers = getSpeakersService.getCachedResult();
			if (speakers != null && speakers.size() > 0) {
				if (adapter != null) {
					adapter.setKeyword(query);
					adapter.setItems(speakers);
					adapter.setAllTags(allTags);
					adapter.notifyDataSetChanged();
				}
			}

		}
		if (isNetworkAvailable()) {
			startLoading();
			swipeLayout.setVisibility(View.VISIBLE);
			getSpeakersService.setTaskCallbackListener(new TaskCallBack() {

				@Override
				public void TaskCallBack(boolean success) {
					stopLoading();
					if (success) {
						// query is read when the callback runs, so a keyword typed during the load
						// sends the result to the search list instead of the main one.
						if (UtilFunctions.stringIsNotEmpty(query)) {
							speakersSearchList = getSpeakersService.getSpeakersResult();
							if (adapter != null) {
								adapter.setSearchPage(1);
								adapter.setKeyword(query);
								adapter.setAllTags(allTags);
								adapter.setItems(speakersSearchList);
								adapter.notifyDataSetChanged();
							}
							if (speakersSearchList.size() == 0) {
								showNoResultsMsg();
							}
						} else {
							// An empty response leaves the cached list in place instead of
							// blanking the screen.
							if (getSpeakersService.getSpeakersResult().size() > 0) {
								speakers = getSpeakersService.getSpeakersResult();
								if (adapter != null) {
									adapter.setSearchPage(1);
									adapter.setKeyword(query);
									adapter.setItems(speakers);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			});

			getSpeakersService.execute();
		} else {
			noInternetMessage();
		}
	}

	@SuppressLint("InflateParams")
	private void setRecentSearch(List<SpeakerV2> result) {
		// Rebuilt from scratch each time, so repeated focus does not stack duplicate entries.
		recentSearchLinearLayout.removeAllViews();
		LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		for (int i = 0; i < result.size(); i++) {
			final SpeakerV2 speaker = result.get(i);
			LinearLayout userLinearLayout = (LinearLayout) inflater.inflate(R.layout.speaker_recent_history_item_list, null);
			final ImageView userLogo = (ImageView) userLinearLayout.findViewById(R.id.user_logo);
			TextView userNameTxt = (TextView) userLinearLayout.findViewById(R.id.user_name);
			imageLoader.displayImage(speaker.getLogoUrl(), userLogo, circleOptions);
			userNameTxt.setText(speaker.getName());
			userLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opened with startActivity, not startActivityForResult, so returning from
					// this screen does not reach onActivityResult.
					Intent intent = new Intent(getActivity(), SpeakerDetailsActivity.class);
					intent.putExtra(getActivity().getString(R.string.event_id), eventId);
					intent.putExtra("speaker", speaker.getId());
					getActivity().startActivity(intent);
				}
			});
			recentSearchLinearLayout.addView(userLinearLayout);
		}
	}

	/**
	 * Return a list of cached speakers.
	 */
	private ArrayList<SpeakerV2> getCachedSearchResult() {
		// Copies the Realm query results into a plain ArrayList, which is empty when no speaker of
		// this event is marked as searched.
		BrilatecApplication app = (BrilatecApplication) getActivity().getApplicationContext();
		final RealmResults<SpeakerV2> results =
				app.getRealmInstance().where(SpeakerV2.class).equalTo("isSearched", true).equalTo("eventId", eventId).findAll();
		ArrayList<SpeakerV2> totalResult = new ArrayList<>();
		if (results.size() > 0) {
			totalResult.addAll(results);
		}
		return totalResult;
	}

	public void startLoading() {

		hideMsg();
		swipeLayout.setVisibility(View.VISIBLE);
		// setRefreshing is posted to the view's queue, so the spinner is started after any pending
		// layout pass, which matters when this runs during view setup.
		swipeLayout.post(new Runnable() {

			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});

	}

	public void stopLoading() {

		swipeLayout.setRefreshing(false);
	}

	private void hideMsg() {
		msgLayout.setVisibility(View.GONE);

	}

	protected void showNoResultsMsg() {
		msgLayout.setVisibility(View.VISIBLE);
		emptyTxt.setText(getString(R.string.no_search_results_msg));
	}

	/**
	 * Reloads the list from the cache only, with no network call, and does nothing while caching
	 * is off. The speakers field is left unchanged; only the adapter gets the cached list.
	 */
	public void updateData() {

		GetEventSpeakersServiceV2 getSpeakersService = new GetEventSpeakersServiceV2(getActivity(), eventId, 1);
		getSpeakersService.setSpeakersSortBy(configurationObject.getFeatures().getSort().getSpeakers());
		if (UserSession.isCacheEnabled(getActivity())) {
			getSpeakersService.setAddToCache(true);
			ArrayList<SpeakerV2> speakersResult = getSpeakersService.getCachedResult();
			adapter.setItems(speakersResult);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Tracks the search, stores the keyword and starts a network search; the search only runs when
	 * the adapter exists.
	 */
	protected void searchSpeakers(String query) {
		try {
			MixpanelUtil mixpanel = new MixpanelUtil(getActivity());
			JSONObject searchEventProp = new JSONObject();
			searchEventProp.put("Event ID", eventId);
			searchEventProp.put("Type", "Speakers");
			searchEventProp.put("Keyword", query);
			mixpanel.trackEvent("Search", searchEventProp);
		} catch (Exception e) {

		}
		this.query = query;
		if (adapter != null) {
			speakersSearchList = new ArrayList<>();
			startLoading();
			swipeLayout.setVisibility(View.VISIBLE);
			GetEventSpeakersServiceV2 getSpeakersService;
			// When tags are configured, the search covers all of them, not only the current
			// selection.
			if (!allTags.isEmpty()) {
				getSpeakersService = new GetEventSpeakersServiceV2(getActivity(), eventId, 1, allTags, this.query);
				getSpeakersService.setFilterByTags(true);
			} else {
				getSpeakersService = new GetEventSpeakersServiceV2(getActivity(), eventId, 1, this.query);
			}
			getSpeakersService.setSpeakersSortBy(configurationObject.getFeatures().getSort().getSpeakers());
			getSpeakersService.setTaskCallbackListener(new TaskCallBack() {

				@Override
				public void TaskCallBack(boolean success) {
					stopLoading();
					if (success) {
						// The field is read when the callback runs, not when the search starts, so
						// a result for a query cleared in the meantime is dropped.
						if (UtilFunctions.stringIsNotEmpty(SpeakersListFragment.this.query)) {
							speakersSearchList = getSpeakersService.getSpeakersResult();
							if (adapter != null) {
								adapter.setSearchPage(1);
								adapter.setKeyword(SpeakersListFragment.this.query);
								adapter.setAllTags(allTags);
								adapter.setItems(speakersSearchList);
								adapter.notifyDataSetChanged();
							}
							if (speakersSearchList.size() == 0) {
								showNoResultsMsg();
							}
						} else if (UtilFunctions.stringIsEmpty(query)) {
							if (getSpeakersService.getSpeakersResult().size() > 0) {
								speakers = getSpeakersService.getSpeakersResult();
								if (adapter != null) {
									adapter.setItems(speakers);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			});

			if (isNetworkAvailable()) {
				getSpeakersService.execute();
			} else {
				noInternetMessage();
			}
			// The keyboard is closed whether or not the request could be sent.
			closeKeyboard();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SPEAKER_DETAILS_ACTION)
			updateData();

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SPEAKERS_TAGS_REQUEST) {
				if (data != null) {
					// An empty selection from the filter screen means every tag; in that case
					// selectedTags becomes the allTags list itself.
					selectedTags = data.getStringArrayListExtra("selected_tags").isEmpty() ? allTags : data.getStringArrayListExtra("selected_tags");
					CallGetEventSpeakersByTags(selectedTags);
				}
			}
		}
	}


	//Set Intent to Filter
	private void openSpeakersTags() {
		// Both the full tag list and the current selection are passed, so the filter screen can
		// show what is checked now.
		Intent i = new Intent(getActivity(), SpeakersTagFilterActivity.class);
		i.putExtra(getString(R.string.event_id), eventId);
		i.putExtra("tags", allTags);
		i.putExtra("selected_tags", selectedTags);
		startActivityForResult(i, SPEAKERS_TAGS_REQUEST);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		GuestLoginObserver.getInstance().remove(this);
	}

	@Override
	public void onGuestLoggedInDone(boolean success) {
		// Reloads the list, then replays the first pending guest action if it bookmarks a speaker.
		// The speaker is looked up in speakers as it stands when this runs, and the pending
		// actions are cleared only when that speaker is found.
		if (!isAdded()) return;
		reloadSpeakers();

		Log.d("Guest", "GuestLoggedIn SpeakersPreview");

		List<GuestAction> actions = Guest.getActions();
		if (!actions.isEmpty()) {
			if (actions.get(0).getType().equals(GuestActionsType.BOOK_MARK_SPEAKER.getValue())) {
				String speakerId = actions.get(0).getObjectId();
				if (getSpeakerPositionById(speakerId) > -1) {
					addBookmark(getSpeakerPositionById(speakerId));
					Guest.clearActions();
				}
			}
		}
	}

	/**
	 * Linear scan that returns the index of the first speaker with this id, or -1 when none
	 * matches.
	 */
	private int getSpeakerPositionById(String speakerId) {
		for (int i = 0; i < speakers.size(); i++) {
			if (speakers.get(i).getId().equals(speakerId)) return i;
		}
		return -1;
	}

	/**
	 * position must be a valid index into speakers; the list is reloaded only after the bookmark
	 * succeeds.
	 */
	private void addBookmark(int position) {
		BookmarksService bookmarksService = new BookmarksService(getActivity(), BookmarkType.SPEAKERPROFILE.getValue(), speakers.get(position).getId());
		bookmarksService.setTaskCallbackListener(new TaskCallBack() {

			@Override
			public void TaskCallBack(boolean success) {
				if (success) {
					reloadSpeakers();
				}
			}
		});
		bookmarksService.execute();
	}

	/**
	 * Makes the same choice as loadFragment: the tag-filtered load when any tags are selected, the
	 * plain load otherwise.
	 */
	private void reloadSpeakers() {
		if (!selectedTags.isEmpty()) {
			CallGetEventSpeakersByTags(selectedTags);
		} else {
			callSpeakers();
		}
	}

	/**
	 * The parameter shadows the field of the same name; the adapter receives the list that was
	 * passed in. The cached result is shown even when it is empty, unlike in callSpeakers.
	 */
	private void CallGetEventSpeakersByTags(final ArrayList<String> selectedTags) {

		/* Read from Cache */
		final GetEventSpeakersServiceV2 getSpeakersService = new GetEventSpeakersServiceV2(getActivity(), eventId, 1, selectedTags);
		getSpeakersService.setSpeakersSortBy(configurationObject.getFeatures().getSort().getSpeakers());
		if (UserSession.isCacheEnabled(getActivity())) {
			getSpeakersService.setAddToCache(true);
			getSpeakersService.setFilterByTags(true);
			speakers = getSpeakersService.getCachedResult();
			if (adapter != null) {
				adapter.setItems(speakers);
				adapter.setSearchByTags(selectedTags);
				adapter.notifyDataSetChanged();
			}

		}
		if (isNetworkAvailable()) {
			startLoading();
			swipeLayout.setVisibility(View.VISIBLE);
			getSpeakersService.setTaskCallbackListener(new TaskCallBack() {

				@Override
				public void TaskCallBack(boolean success) {
					stopLoading();
					if (success) {
						if (UtilFunctions.stringIsNotEmpty(query)) {
							speakersSearchList = getSpeakersService.getSpeakersResult();
							if (adapter != null) {
								adapter.setSearchPage(1);
								adapter.setSearchByTags(selectedTags);
								adapter.setItems(speakersSearchList);
								adapter.notifyDataSetChanged();
							}
							if (speakersSearchList.size() == 0) {
								showNoResultsMsg();
							}
						} else {
							speakers = getSpeakersService.getSpeakersResult();
							if (adapter != null) {
								adapter.setItems(speakers);
								adapter.setSearchByTags(selectedTags);
								adapter.notifyDataSetChanged();
							}

						}
					}
				}
			});

			// Both flags are set again just before execute, so the network call filters by tags
			// and writes to the cache even when caching was off and the cache block above was
			// skipped.
			getSpeakersService.setFilterByTags(true);
			getSpeakersService.setAddToCache(true);
			getSpeakersService.execute();
		} else {
			noInternetMessage();
		}
	}
}
