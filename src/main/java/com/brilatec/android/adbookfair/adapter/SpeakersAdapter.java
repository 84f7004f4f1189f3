/*
 * Shows an event's speakers as rows with photo, name, title, company and a bookmark star. It pages
 * more speakers from the server when the last row is drawn, filters rows locally by each speaker's
 * searchable text, and toggles bookmarks through the bookmark services. Bookmark flags and
 * searched marks are also written to the Realm copy of the speaker. getView, the filter and the
 * paging callback all share the items and originalItems lists, and the page counters and isRunning
 * flag are shared by rendering and paging. setItems clears the filter snapshot, so the next filter
 * run starts from the new list.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.SpeakerDetailsActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.fragments.SpeakersListFragment;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSpeakersServiceV2;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * getCount and getView read this.items rather than the list held by the superclass, so when the
 * filter or setItems swaps this.items, the rows change without touching the list passed to super.
 */
public class SpeakersAdapter extends ArrayAdapter<SpeakerV2> {
	/**
	 * more covers plain and tag paging, searchMore covers keyword search; loading stops once the
	 * flag for the current mode is false.
	 */
	protected boolean more = true, searchMore = true;
	/**
	 * Allows only one paging request at a time. It is set just before execute and cleared in the
	 * callback, whatever the outcome.
	 */
	protected boolean isRunning = false;
	/**
	 * Each counter holds the last page requested for its mode. getMoreSpeaker pre-increments it,
	 * so the first load from a counter of 1 asks for page 2.
	 */
	protected int page = 1, searchPage = 1;
	/**
	 * The pixel size of the speaker image. Half of it is the corner radius, which makes the bitmap
	 * round.
	 */
	int width;
	Context context;
	DisplayImageOptions circleOptions;
	ImageLoader imageLoader;
	/**
	 * Filled lazily from items on the first filter run and kept as the unfiltered source for later
	 * filters until setItems replaces the list.
	 */
	protected ArrayList<SpeakerV2> originalItems;
	protected ArrayList<SpeakerV2> items;
	/**
	 * A non-empty keyword switches paging to search mode and makes a row click mark the speaker as
	 * searched in Realm.
	 */
	protected String eventId, keyword;
    /**
     * Used for tag paging only while keyword is empty.
     */
    ArrayList<String> mSearchByTags;
    /**
     * Starts empty, so the isEmpty check in getMoreSpeaker has a list to read before setAllTags is
     * called. When a keyword is set and this list is non-empty, search requests are also filtered
     * by these tags.
     */
    ArrayList<String> allTags = new ArrayList<String>();
	private LayoutInflater mInflater;
	Typeface newFont;

	public SpeakersAdapter(Context context, ArrayList<SpeakerV2> items, String eventId) {
		super(context, 0, items);
		this.eventId = eventId;
		this.context = context;
		width = context.getResources().getDimensionPixelSize(R.dimen.attendees_listing_image_size);
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk and show the default profile picture while
		// loading. RGB_565 keeps each bitmap at two bytes per pixel.
		circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(width / 2))
				.cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.default_profile)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.items = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bookmark TextView draws its star glyphs from string resources in this icon font.
		newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
	}

	/**
	 * Setting originalItems to null makes the next filter run snapshot the new list instead of
	 * filtering the old one.
	 */
	public void setItems(ArrayList<SpeakerV2> items) {
		this.items = items;
		this.originalItems = null;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSearchPage(int searchPage) {
		this.searchPage = searchPage;
		// a new search starts at page 1 and may page again
		if (searchPage == 1)
			searchMore = true;
	}

	public void setSearchByTags(ArrayList<String> mSearchByTags){
		this.mSearchByTags = mSearchByTags;
	}

	public void setAllTags(ArrayList<String> allTags){
		this.allTags = allTags;
	}

	@Override
	public @NonNull View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.speakers_viewflow_layout, null);
			holder = new ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SpeakerV2 speaker = items.get(position);
		initViewData(holder, speaker);
		convertView.setOnClickListener(onItemClicked(holder, speaker));
		holder.bookmark.setOnClickListener(onActionClicked(holder, speaker));
		// With 20 items, only position 19 passes true, which shows the spinner and may send the
		// next page request.
		getMoreSpeaker(holder, position == getCount() - 1);
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Runs once per inflated row, looking up every child view and styling the star and spinner.
	 * After this, getView only rebinds data.
	 */
	protected void initView(View convertView, ViewHolder holder) {
		holder.userName = (TextView) convertView.findViewById(R.id.user_name);
		holder.userImage = (ImageView) convertView.findViewById(R.id.user_image);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.company = (TextView) convertView.findViewById(R.id.company);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
		holder.bookmark = (TextView) convertView.findViewById(R.id.speaker_bookmark_iv);
		holder.bookmark_progressBar = (ProgressBar) convertView.findViewById(R.id.bookmark_progressBar);
		holder.bookmark.setTypeface(newFont);

		// From API 19 the spinner is tinted with a lighting filter that adds the theme colour over
		// black. Older versions multiply the theme colour into the drawable instead.
		if (Build.VERSION.SDK_INT >= 19)
			holder.progressBar.getIndeterminateDrawable().setColorFilter(
					new LightingColorFilter(Color.BLACK, context.getResources().getColor(R.color.theme1)));
		else
			holder.progressBar.getIndeterminateDrawable().setColorFilter(
					context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Every field is set on each bind, including GONE for an empty title or company, so a recycled
	 * row never keeps values from the speaker it showed before.
	 */
	protected void initViewData(ViewHolder holder, SpeakerV2 speaker) {
		holder.userName.setText(speaker.getName());
		imageLoader.displayImage(speaker.getLogoUrl(), holder.userImage, circleOptions);
		if (UtilFunctions.stringIsNotEmpty(speaker.getTitle())) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(speaker.getTitle());
		} else
			holder.title.setVisibility(View.GONE);

		if (UtilFunctions.stringIsNotEmpty(speaker.getCompany())) {
			holder.company.setVisibility(View.VISIBLE);
			holder.company.setText(speaker.getCompany());
		} else
			holder.company.setVisibility(View.GONE);

		// A full star in the favourite colour marks a bookmarked speaker, and an outlined gray
		// star marks one that is not.
		if (speaker.isBookmarked()) {
			holder.bookmark.setTextColor(context.getResources().getColor(R.color.favorite));
			holder.bookmark.setText(context.getString(R.string.ic_full_star));
		} else {
			holder.bookmark.setTextColor(context.getResources().getColor(R.color.dark_gray));
			holder.bookmark.setText(context.getString(R.string.ic_stroke_star));
		}
	}

	protected void getMoreSpeaker(final ViewHolder holder, boolean isLast) {
		if (isLast) {
			// Once the paging flag for the current mode is false the spinner stays hidden and no
			// request is sent.
			if (UtilFunctions.stringIsEmpty(keyword) ? !more : !searchMore) {
				holder.progressBar.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				if (!isRunning) {
					// Captured when the request is sent, so a failure rolls back the counter of
					// the mode that made the request.
					final boolean searchRequest = UtilFunctions.stringIsNotEmpty(keyword);
					final GetEventSpeakersServiceV2 getEventSpeakersServiceV2;
					// There are four request shapes. A keyword with allTags set gives search plus
					// tag filter. A keyword alone gives search. Tags without a keyword give tag
					// paging. Otherwise the request is plain paging.
					if (UtilFunctions.stringIsNotEmpty(keyword)) {
						if (!allTags.isEmpty()){
							getEventSpeakersServiceV2 = new GetEventSpeakersServiceV2(context, eventId, ++searchPage,
									allTags, keyword);
							getEventSpeakersServiceV2.setFilterByTags(true);
						} else {
							getEventSpeakersServiceV2 = new GetEventSpeakersServiceV2(context, eventId, ++searchPage,
									keyword);
						}
					} else if (mSearchByTags != null && !mSearchByTags.isEmpty()) {
						getEventSpeakersServiceV2 = new GetEventSpeakersServiceV2(context, eventId, ++page,
								mSearchByTags);
						getEventSpeakersServiceV2.setFilterByTags(true);
					} else {
						getEventSpeakersServiceV2 = new GetEventSpeakersServiceV2(context, eventId, ++page);
					}
					// The sort order comes from the active app configuration and is applied to all
					// four request shapes.
					getEventSpeakersServiceV2.setSpeakersSortBy(AppConfiguration.getInstance().getActiveConfiguration().getFeatures().getSort().getSpeakers());

					if (UserSession.isCacheEnabled(context)){
						getEventSpeakersServiceV2.setAddToCache(true);
					}
					getEventSpeakersServiceV2.setTaskCallbackListener(new TaskCallBack() {
						@Override
						public void TaskCallBack(boolean success) {
							// Paging state is cleared before the result is checked, so a failed
							// request never leaves isRunning stuck at true.
							holder.progressBar.setVisibility(View.GONE);
							isRunning = false;
							// A failure undoes the pre-increment. If a page 3 request fails, page
							// goes back to 2, so the next scroll to the end asks for page 3 again.
							// The counter never drops below 1.
							if (!success) {
								if (searchRequest)
									searchPage = Math.max(1, searchPage - 1);
								else
									page = Math.max(1, page - 1);
							}
							if (success) {
								ArrayList<SpeakerV2> result = getEventSpeakersServiceV2.getSpeakersResult();
								// A null or empty page ends paging for the mode chosen by the
								// keyword at callback time. The spinner then stays hidden on later
								// binds.
								if (result != null && result.size() > 0) {
									// Appends to items and, when a filter has swapped items out,
									// to originalItems too so clearing the filter keeps them.
									items.addAll(result);
									// After a filter with an empty constraint, items and
									// originalItems are the same list, so adding twice would
									// duplicate the rows. With a filtered list, for example 3 of
									// 40 speakers, the new page goes to both lists. The new rows
									// then show unfiltered after the filtered ones until the
									// filter runs again.
									if (originalItems != null && originalItems != items)
										originalItems.addAll(result);
									notifyDataSetChanged();
								} else {
									if (UtilFunctions.stringIsEmpty(keyword))
										more = false;
									else
										searchMore = false;
								}

							}
						}
					});
					// Set before execute, so a bind of the last row before the callback runs sends
					// no second request.
					isRunning = true;
					getEventSpeakersServiceV2.execute();
				}

			}
		} else {
			// A recycled row may have been the last one earlier, so its spinner is hidden
			// explicitly.
			holder.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Guests are sent to the login dialog. For signed-in users, the star is swapped for a spinner
	 * while the request runs. The current isBookmarked flag decides between adding and deleting
	 * the bookmark.
	 */
	protected View.OnClickListener onActionClicked(final ViewHolder holder, final SpeakerV2 speaker) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserStatus.getInstance(context).isGuest()) {
					openGuestDialogActivity(speaker.getId());
				} else {
					holder.bookmark.setVisibility(View.GONE);
					holder.bookmark_progressBar.setVisibility(View.VISIBLE);
					if (!speaker.isBookmarked()) {// add to bookmark
						// Both tracking calls swallow their exceptions, so an analytics failure
						// never stops the bookmark request that follows.
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("Type", "Speaker");
							map.put("Name", speaker.getName());
							map.put("Id", speaker.getId());
							TrackingUtils.trackEvent(context.getResources().getString(R.string.bookmark_track), map);
						} catch (Exception e) {
						}
						try {
							MixpanelUtil mixpanelUtil = new MixpanelUtil(context);
							JSONObject userValues = new JSONObject();

							userValues.put("Event ID", eventId);
							userValues.put("Type", "Speaker");
							userValues.put("Object Name", speaker.getName());
							userValues.put("Object ID", speaker.getId());
							mixpanelUtil.trackEvent("Favorite", userValues);
						} catch (Exception e) {
						}

						BookmarksService bookmarksService = new BookmarksService(context,
								BookmarkType.SPEAKERPROFILE.getValue(), speaker.getId());
						bookmarksService.setTaskCallbackListener(new TaskCallBack() {

							@Override
							public void TaskCallBack(boolean success) {
								// Only a successful call changes the star, the stored bookmark
								// flag and the activity result. The star and spinner visibility is
								// restored whether the call succeeds or fails.
								if (success) {
									holder.bookmark.setText(context.getResources().getText(R.string.ic_full_star));
									holder.bookmark
											.setTextColor(context.getResources().getColor(R.color.favorite));
									// RESULT_OK tells the activity's caller that a bookmark
									// changed, including when this list was opened for a result.
									bookmarkSpeaker(speaker,true);
									((Activity) context).setResult(Activity.RESULT_OK);
								}
                                holder.bookmark.setVisibility(View.VISIBLE);
                                holder.bookmark_progressBar.setVisibility(View.GONE);
							}
						});
						bookmarksService.execute();
					} else {// remove from bookmark
						DeleteBookmarkService deleteBookmarkService = new DeleteBookmarkService(context,
								BookmarkType.SPEAKERPROFILE.getValue(), speaker.getId());
						deleteBookmarkService.setTaskCallbackListener(new TaskCallBack() {
							@Override
							public void TaskCallBack(boolean success) {
								// Mirrors the add path: on success the outlined star returns and
								// the flag is cleared in the list and in Realm.
								if (success) {
									holder.bookmark.setText(context.getResources().getText(R.string.ic_stroke_star));
									holder.bookmark.setTextColor(context.getResources().getColor(
											R.color.dark_gray));
									bookmarkSpeaker(speaker,false);
                                    ((Activity) context).setResult(Activity.RESULT_OK);
								}
                                holder.bookmark.setVisibility(View.VISIBLE);
                                holder.bookmark_progressBar.setVisibility(View.GONE);
							}
						});
						deleteBookmarkService.execute();
					}
				}

			}
		};
	}

	protected View.OnClickListener onItemClicked(final ViewHolder holder, final SpeakerV2 speaker) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The speaker is marked as searched only when it was opened from a keyword search.
				if (UtilFunctions.stringIsNotEmpty(keyword))
					cacheSpeaker(speaker);
				Intent speakerDetailsActivityIntent = new Intent(context, SpeakerDetailsActivity.class);
				speakerDetailsActivityIntent.putExtra(context.getString(R.string.event_id), eventId);
				// The details screen gets the event id and the speaker id. It is started for a
				// result with the list fragment's request code, so its result can reach the list's
				// host.
				speakerDetailsActivityIntent.putExtra("speaker", speaker.getId());
				((Activity) context).startActivityForResult(speakerDetailsActivityIntent,
						SpeakersListFragment.SPEAKER_DETAILS_ACTION);
			}
		};
	}

	/**
	 * Holds one row's child views, so recycled rows skip findViewById. The constructor is
	 * protected, so code outside this package or subclasses cannot create one.
	 */
	public static class ViewHolder {
		 public TextView userName;
		 public ImageView userImage;
		 public TextView title;
		 public TextView company;
		 public TextView bookmark;
		 public ProgressBar progressBar,bookmark_progressBar;

		 protected ViewHolder() {
		 }
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				items = (ArrayList<SpeakerV2>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<SpeakerV2> FilteredArrayNames = new ArrayList<SpeakerV2>();
				// The first run copies items into a new list. Later runs filter that snapshot, so
				// a narrower query never filters an already narrowed list.
				if (originalItems == null)
					originalItems = new ArrayList<SpeakerV2>(items);

				// match the constraint against each speaker's searchable text
				if (constraint == null || constraint.length() == 0) {
					results.count = originalItems.size();
					results.values = originalItems;
				} else {
					// Matching is a case-insensitive substring test on the lowercased searchable
					// text. For example, "ANN" becomes "ann" and matches "Joanna". An empty or
					// null constraint returns the whole snapshot.
					String constraintString = constraint.toString().toLowerCase();
					Log.i("constraint", "" + constraintString);
					int length = originalItems.size();
					int i = 0;
					while (i < length) {
						SpeakerV2 speaker = originalItems.get(i);
						String searchableTxt = speaker.getSearchableText().toLowerCase();
						if (searchableTxt.contains(constraintString)) {
							FilteredArrayNames.add(originalItems.get(i));
						}
						i++;
					}
					results.count = FilteredArrayNames.size();
					results.values = FilteredArrayNames;
				}
				Log.d("SpeakerListAdapter", "filter: perform filtering");
				return results;
			}
		};
		return filter;
	}

	/**
	 * Looks up the stored speaker by both id and event id and sets its searched flag. If there is
	 * no stored match, the transaction commits with no change.
	 */
	private void cacheSpeaker(SpeakerV2 speaker) {
		BrilatecApplication brilatecApplication = (BrilatecApplication) context.getApplicationContext();
		Realm realm = brilatecApplication.getRealmInstance();
		SpeakerV2 speaker1 = realm.where(SpeakerV2.class).equalTo("id", speaker.getId()).equalTo("eventId", eventId).findFirst();
		realm.beginTransaction();
		if (speaker1 != null) {
			speaker1.setSearched(true);
			speaker1.setEventId(eventId);
			realm.copyToRealmOrUpdate(speaker1);
		}
		realm.commitTransaction();
	}

	private void bookmarkSpeaker(SpeakerV2 speaker, boolean b) {
		Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
		// Same lookup as cacheSpeaker; the list entry always gets the new bookmark flag, and an
		// existing stored speaker gets it too.
		SpeakerV2 speaker1 = realm.where(SpeakerV2.class).equalTo("id", speaker.getId()).equalTo("eventId",eventId).findFirst();
		realm.beginTransaction();
		// set inside the transaction, since the list entry may be the stored object itself
		speaker.setBookmarked(b);
		if (speaker1 != null) {
			speaker1.setBookmarked(b);
			speaker1.setEventId(eventId);
			realm.copyToRealmOrUpdate(speaker1);
		}
		realm.commitTransaction();
	}

	/**
	 * Opens the guest login dialog for the bookmark action and records the bookmark action type
	 * and speaker id through Guest.setAction.
	 */
	private void openGuestDialogActivity(String speakerId) {
		GuestManager.getInstance().openGuestLoginDialog((Activity)context,context.getString(R.string.bookmark_speaker),true);
		Guest.setAction(GuestActionsType.BOOK_MARK_SPEAKER.getValue(),speakerId);

	}

}
