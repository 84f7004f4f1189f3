/*
 * Builds the rows of an event's feed preview list, using one layout for poll posts and another for
 * all other posts. getItemViewType and getViewTypeCount tell the list which layout each position
 * needs, so a recycled row always has matching views. getView creates a ViewHolder once per new
 * row, then binds the author, time, replies and reactions, and either the poll options or the post
 * body and first image. The constructor loads the poll-results setting, fonts and image-loader
 * options that every later getView call reuses. Tapping the author's name or avatar opens a
 * profile, and tapping a post image opens a full image screen.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.PostImageActivity;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.data.PollOption;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.UserV2;
import com.brilatec.android.adbookfair.fragments.TimelinePreviewFragment;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFeedPreviewAdapter extends ArrayAdapter<FeedPost> {
	private LayoutInflater inflater;

	private Context context;
	private Resources res;
	private ImageLoader imageLoader;
	private DisplayImageOptions circleOptions, roundedOptions, Options;
	/**
	 * The same list handed to the superclass, so getView, getCount and getItemViewType index the
	 * same positions the superclass reports.
	 */
	private ArrayList<FeedPost> items;
	int width;

	private Typeface newFont;
	private Typeface emojiFont;

	private String eventId;
	private String eventName;
	private String eventLogo;
	JSONObject featuresObject, configObject;
/**
 * Scratch state shared across rows rather than stored per post; getView overwrites it every time
 * it binds a poll row.
 */
boolean isAnswered;
	/**
	 * True when the active configuration disables poll results; an unanswered poll then shows
	 * option names only, with no percentages or bars.
	 */
	boolean hide_poll_results = false;

	public EventFeedPreviewAdapter(Context context, ArrayList<FeedPost> items,
			String eventId, String eventName, String eventLogo) {
		super(context, 0, items);

		res = context.getResources();
		width = this.res
				.getDimensionPixelSize(R.dimen.user_listing_image_size);
		this.context = context;

		this.eventId = eventId;
		this.eventName = eventName;
		this.eventLogo = eventLogo;
		this.items = items;
		// Read once here and kept in a field, so every row this adapter binds uses the setting
		// that was active when it was built.
		hide_poll_results = !AppConfiguration.getInstance()
				.getActiveConfiguration().getFeatures().getEnabled()
				.isPollResults();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If either asset fails to load, the error is only logged and that font field stays null;
		// the later setTypeface calls then receive null.
		try {
			newFont = Typeface.createFromAsset(context.getAssets(),
					"Brilatec-Icons.ttf");

            emojiFont = Typeface.createFromAsset(context.getAssets(),
                    "emojione-android.ttf");
		} catch (Exception e) {
			Log.e("EventFeedPreviewAdapter",
					"Could not get typeface because " + e.getMessage());
		}
		imageLoader = ImageLoader.getInstance();
		// A corner radius of half the avatar size turns the square image into a circle, e.g. a 96
		// px size gives a 48 px radius.
		circleOptions = new DisplayImageOptions.Builder()
				.displayer(
						new RoundedBitmapDisplayer(this.res
								.getDimensionPixelSize(R.dimen.user_listing_image_size) / 2))
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.default_profile)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Same caching and scaling as circleOptions, but with the small padding_2 corner radius
		// and a rounded placeholder.
		roundedOptions = new DisplayImageOptions.Builder()
				.displayer(
						new RoundedBitmapDisplayer(this.res
								.getDimensionPixelSize(R.dimen.padding_2)))
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.rounded_background)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// No displayer or scale type is set, so post images use the loader's default display;
		// getView uses these options for a non-poll post's first image.
		Options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.rounded_background)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Caches the child views of a row so findViewById runs only when the row is inflated; fields
	 * that belong to the other row type stay null, e.g. pollOptions is set only on poll rows.
	 */
	static class ViewHolder {
		TextView titleCompany;
		ImageView userImage;
		TextView displayName;
		TextView feedTime;
		TextView feedText;
		ImageView postPollImage;
		TextView replyCounter;
		ProgressBar progressBar;
		TextView replyIcon;
		ImageView separator;
		LinearLayout reactionsContainer;
		TextView reactionsCount;
		LinearLayout pollOptions;
		TextView questionText;
		TextView viewAllPollOptions;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		final FeedPost feedItem = items.get(position);
		int rowType = getItemViewType(position);

		if (rowView == null) {
			holder = new ViewHolder();

			// Type 1 is every non-poll post (text, image, check-in); type 0, below, is a poll.
			if (rowType == 1) {
				rowView = inflater.inflate(R.layout.home_event_post_item_list,
						null);
				holder.feedText = (TextView) rowView
						.findViewById(R.id.post_text);

				holder.postPollImage = (ImageView) rowView
						.findViewById(R.id.post_poll_image);
			} else if (rowType == 0) {
				rowView = inflater.inflate(R.layout.home_event_poll_item_list,
						null);
				holder.pollOptions = ((LinearLayout) rowView
						.findViewById(R.id.options));
				holder.questionText = (TextView) rowView
						.findViewById(R.id.questionText);
				holder.viewAllPollOptions = (TextView) rowView
						.findViewById(R.id.view_all);

			}

			// getItemViewType returns only 0 or 1, so one of the branches above has always
			// inflated a row by this point.
			if (rowView != null) {

				holder.progressBar = (ProgressBar) rowView
						.findViewById(R.id.progressBar1);
				// A LightingColorFilter with black as the multiplier clears each pixel's colour
				// and then adds theme1, so the spinner is drawn entirely in the theme colour while
				// its alpha is kept.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					holder.progressBar.getIndeterminateDrawable()
							.setColorFilter(
									new LightingColorFilter(Color.BLACK,
											context.getResources().getColor(
													R.color.theme1)));
				} else {
					// Older versions multiply the drawable's colours by theme1 instead.
					holder.progressBar.getIndeterminateDrawable()
							.setColorFilter(
									context.getResources().getColor(
											R.color.theme1),
									android.graphics.PorterDuff.Mode.MULTIPLY);
				}
				holder.titleCompany = (TextView) rowView
						.findViewById(R.id.title_company);
				holder.userImage = (ImageView) rowView
						.findViewById(R.id.post_user_image);
				holder.displayName = (TextView) rowView
						.findViewById(R.id.display_name);
				holder.reactionsContainer = (LinearLayout) rowView
						.findViewById(R.id.reactions_container);

				holder.reactionsCount = (TextView) rowView
						.findViewById(R.id.reactions_counter);
				holder.replyCounter = (TextView) rowView
						.findViewById(R.id.reply_counter);
				holder.replyIcon = (TextView) rowView
						.findViewById(R.id.reply_icon);
				// The icon font does not change from post to post, so it is applied once, when the
				// row is created.
				holder.replyIcon.setTypeface(newFont);
				holder.feedTime = (TextView) rowView.findViewById(R.id.time);
				holder.separator = (ImageView) rowView
						.findViewById(R.id.separator);
				rowView.setTag(holder);

			}
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Binding happens only when both the post and its author are present.
		if (feedItem != null) {
			final UserV2 user = feedItem.getAuthor();

			final String feedType = feedItem.getType();
			if (user != null) {
				// The last row hides its separator; every other row turns it back on, because a
				// recycled row may have been last.
				if (position == items.size() - 1) {
					holder.separator.setVisibility(View.GONE);
				} else {
					holder.separator.setVisibility(View.VISIBLE);
				}
				// The view is made visible first because the final branch below may have hidden it
				// on a recycled row; e.g. title "Editor" with an empty company shows just
				// "Editor".
				holder.titleCompany.setVisibility(View.VISIBLE);
				if (UtilFunctions.stringIsNotEmpty(user.getTitle())
						&& UtilFunctions.stringIsNotEmpty(user.getCompany())) {
					holder.titleCompany.setText(user.getTitle() + " at "
							+ user.getCompany());
				} else if (UtilFunctions.stringIsNotEmpty(user.getTitle())
						&& UtilFunctions.stringIsEmpty(user.getCompany())) {
					holder.titleCompany.setText(user.getTitle());
				} else if (UtilFunctions.stringIsEmpty(user.getTitle())
						&& UtilFunctions.stringIsNotEmpty(user.getCompany())) {
					holder.titleCompany.setText(user.getCompany());
				} else {
					holder.titleCompany.setVisibility(View.GONE);
				}
				holder.feedTime.setText(DateUtils.getRelativeTimeSpanString(feedItem
						.getCreated_at()));
				// The count and its icon appear only when there are replies, e.g. 3 comments shows
				// "3" and 0 hides both.
				if (feedItem.getTotal_comments() > 0) {
					holder.replyCounter.setVisibility(View.VISIBLE);
					holder.replyIcon.setVisibility(View.VISIBLE);
					holder.replyCounter.setText(String.valueOf(feedItem
							.getTotal_comments()));
				} else {
					holder.replyCounter.setVisibility(View.GONE);
					holder.replyIcon.setVisibility(View.GONE);
				}

				// A recycled row still holds the previous post's reaction icons, so they are
				// removed before new ones are added.
				holder.reactionsContainer.removeAllViews();
				int totalReactions = 0;
				ArrayList<FeedReaction> reactions = feedItem.getReactions();
				// Most used reactions first
				Collections.sort(reactions, new Comparator<FeedReaction>() {
					@Override
					public int compare(FeedReaction lhs, FeedReaction rhs) {
                        // Comparing rhs to lhs gives descending order, e.g. counts 2, 5, 3 sort to
                        // 5, 3, 2.
                        return Integer.valueOf(rhs.getReaction_count()).compareTo(Integer.valueOf(lhs.getReaction_count()));


					}
				});
				// The counter shows the sum of all reaction counts, e.g. 5 + 3 + 2 gives "10".
				for (int i = 0; i < reactions.size(); i++) {
					totalReactions += (reactions.get(i).getReaction_count());
				}
				if (totalReactions > 0) {
					holder.reactionsCount.setText(totalReactions + "");
				}
				for (int i = 0; i < reactions.size(); i++) {
					FeedReaction reaction=feedItem.getReactions().get(i);

					View reactionView = inflater.inflate(R.layout.reaction_item_icon,
							null);
					TextView reactionIcon = (TextView) reactionView
							.findViewById(R.id.reaction_item_icon);
					reactionIcon.setTypeface(emojiFont);
                    // A code that convertEmoji cannot parse gives an empty string and adds no
                    // icon, so fewer icons than reactions can appear.
                    if(UtilFunctions.stringIsNotEmpty(convertEmoji(reaction.getReaction_unicode()))) {
                        reactionIcon.setText(convertEmoji(reactions.get(i)
                                .getReaction_unicode()));
                        holder.reactionsContainer.addView(reactionIcon);
                    }
				}

				// Shows default_profile while the avatar loads, then the image cut to a circle.
				imageLoader.displayImage(user.getAvatar().getLarge(),
						holder.userImage, circleOptions);
				holder.displayName.setText(user.getName());
				// The listeners are replaced on every bind so they capture this row's author; a
				// guest's tap does nothing.
				holder.displayName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UserStatus.getInstance(context).isGuest()) {
							openUserProfile(user.getId()); // pass a user id
						}
					}
				});
				holder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UserStatus.getInstance(context).isGuest()) {
							openUserProfile(user.getId());// pass a user id
						}
					}
				});
				// Poll rows rebuild their option views from scratch each time, because the
				// container may hold a recycled row's options.
				if (feedType.equals(PostTypeV2.POLL.getValue())) {
					holder.pollOptions.removeAllViews();

					if (feedItem.getOptions() != null) {
						// The loops below read from this new list rather than calling getOptions
						// again.
						ArrayList<PollOption> pollOptions = new ArrayList<>(
								feedItem.getOptions());
						int pollOptionsSize = pollOptions.size();
						// isAnswered is a field, so it is reset here and each poll row is shown as
						// answered only when one of its own options is chosen.
						isAnswered = false;
						for (int j = 0; j < pollOptions.size(); j++) {
							if (pollOptions.get(j).isChosen()) {
								isAnswered = true;
								break;
							}
						}
						// The preview shows at most two options
						if (pollOptionsSize > 2) {
							// e.g. five options show the first two plus the view-all link; two or
							// fewer hide the link.
							pollOptionsSize = 2;
							holder.viewAllPollOptions.setVisibility(View.VISIBLE);
						} else {
							holder.viewAllPollOptions.setVisibility(View.GONE);
						}
						// Each shown option gets its own freshly inflated poll_option_layout,
						// added to the container at the end of the loop.
						for (int i = 0; i < pollOptionsSize; i++) {
							final PollOption option = pollOptions.get(i);
							View optionView = inflater.inflate(
									R.layout.poll_option_layout, null);
							TextView optionHits = (TextView) optionView
									.findViewById(R.id.option_hits);
							// Answered poll: shows each option's percentage and result bar, and
							// the success icon in the theme colour next to the option the user
							// chose.
							if (isAnswered) {
								optionHits.setText(option.getPercentage() + "%");

								((TextView) optionView
										.findViewById(R.id.option_name))
										.setText(option.getName());
								View pollResultBar = optionView
										.findViewById(R.id.poll_result_bar);
								// A percentage of zero leaves the bar's layout params as they were
								// inflated.
								if (option.getPercentage() > 0) {
									// The percentage becomes the bar's layout weight with zero
									// width, e.g. 40 gives weight 0.4.
									float percent = (float) option
											.getPercentage() / 100;
									LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(
											0,
											ViewGroup.LayoutParams.MATCH_PARENT,
											percent);

									pollResultBar
											.setLayoutParams(resultParams);
								}

								TextView optionIcon = (TextView) optionView
										.findViewById(R.id.option_icon);

								if (option.isChosen()) {
									optionIcon.setTypeface(newFont);

									optionIcon
											.setText(res
													.getString(R.string.ic_bookmark_success));
									optionIcon.setTextColor(res
											.getColor(R.color.theme1));
								} else {
									optionIcon.setTypeface(newFont);

									optionIcon.setText("");
								}
							} else if (hide_poll_results) {
								optionHits.setText("");
								((TextView) optionView
										.findViewById(R.id.option_name))
										.setText(option.getName());
								View pollResultBar = optionView
										.findViewById(R.id.poll_result_bar);
								if (option.getPercentage() > 0) {
									float percent = (float) 0;
									LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(
											0,
											ViewGroup.LayoutParams.MATCH_PARENT,
											percent);

									pollResultBar
											.setLayoutParams(resultParams);
								}

								TextView optionIcon = (TextView) optionView
										.findViewById(R.id.option_icon);

								optionIcon.setTypeface(newFont);

								optionIcon
										.setText("");

							} else {
								optionHits.setText(option.getPercentage() + "%");

								((TextView) optionView
										.findViewById(R.id.option_name))
										.setText(option.getName());
								View pollResultBar = optionView
										.findViewById(R.id.poll_result_bar);
								if (option.getPercentage() > 0) {
									float percent = (float) option
											.getPercentage() / 100;
									LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(
											0,
											ViewGroup.LayoutParams.MATCH_PARENT,
											percent);

									pollResultBar
											.setLayoutParams(resultParams);
								}

								TextView optionIcon = (TextView) optionView
										.findViewById(R.id.option_icon);

								if (option.isChosen()) {
									optionIcon.setTypeface(newFont);

									optionIcon
											.setText(res
													.getString(R.string.ic_bookmark_success));
									optionIcon.setTextColor(res
											.getColor(R.color.theme1));
								} else {
									optionIcon.setTypeface(newFont);

									optionIcon.setText("");
								}
							}
							// This block runs after the branches above and shows the percentage,
							// bar and chosen icon, unless results are hidden for an unanswered
							// poll.
							if (isAnswered || !hide_poll_results) {
							optionHits.setText(option.getPercentage() + "%");

							((TextView) optionView.findViewById(R.id.option_name))
									.setText(option.getName());
							View pollResultBar = optionView
									.findViewById(R.id.poll_result_bar);
							if (option.getPercentage() > 0) {
								float percent = (float) option.getPercentage() / 100;
								LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(
										0, ViewGroup.LayoutParams.MATCH_PARENT,
										percent);

								pollResultBar.setLayoutParams(resultParams);
							}

							TextView optionIcon = (TextView) optionView
									.findViewById(R.id.option_icon);

							if (option.isChosen()) {
								optionIcon.setTypeface(newFont);

								optionIcon.setText(res
										.getString(R.string.ic_bookmark_success));
								optionIcon.setTextColor(res
										.getColor(R.color.theme1));
							} else {
								optionIcon.setTypeface(newFont);

								optionIcon.setText("");
							}
							}
							// Added in loop order, so the preview keeps the options' original
							// order.
							holder.pollOptions.addView(optionView);
						}
					}
					// The question line is hidden when the poll has no question text.
					if (UtilFunctions.stringIsNotEmpty(feedItem.getQuestion())) {
						holder.questionText.setVisibility(View.VISIBLE);

						holder.questionText.setText(feedItem.getQuestion());

					} else {
						holder.questionText.setVisibility(View.GONE);

					}

				} else {
					// Only the first image is shown; when a post has none, the image view is
					// hidden so a recycled row does not keep an old picture.
					if (feedItem.getImages().size() > 0) {
						holder.postPollImage.setVisibility(View.VISIBLE);
						imageLoader.displayImage(feedItem.getImages().get(0)
								.getLarge(), holder.postPollImage, Options);
						holder.postPollImage
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												PostImageActivity.class);
										// Ids, the event and the user name are keyed with string
										// resources, and the other extras with literal keys; the
										// receiving screen must read the same keys.
										intent.putExtra(
												context.getString(R.string.event_id),
												eventId);
										intent.putExtra(
												context.getString(R.string.post_id),
												feedItem.getId());
										intent.putExtra("image", feedItem
												.getImages().get(0).getLarge());
										intent.putExtra(
												context.getString(R.string.user_name),
												feedItem.getAuthor().getName());
										intent.putExtra("user_image", feedItem
												.getAuthor().getAvatar()
												.getLarge());
										intent.putExtra("post_type",
												feedItem.getType());
										intent.putExtra("post_time",
												feedItem.getCreated_at());
										intent.putExtra("title", feedItem
												.getAuthor().getTitle());
										intent.putExtra("company", feedItem
												.getAuthor().getCompany());
										intent.putExtra("comments_count",
												feedItem.getTotal_comments());
										intent.putExtra("reaction-list",
												feedItem.getReactions());
										// Tells the image screen it was opened from a list row.
										intent.putExtra("from_listing", true);
										intent.putExtra("feed_type", feedType);

										context.startActivity(intent);
									}
								});
					} else {
						holder.postPollImage.setVisibility(View.GONE);
					}

					if (feedType.equals(PostTypeV2.CHECKIN.getValue())) {
						// A check-in shows its body, or a default text when the body is empty.
						if (UtilFunctions.stringIsEmpty(feedItem.getBody())) {
							holder.feedText.setText(context.getResources()
									.getString(R.string.checked_in));
						} else {
							holder.feedText.setText(feedItem.getBody());
						}
						holder.feedText.setVisibility(View.VISIBLE);
					} else if (UtilFunctions.stringIsNotEmpty(feedItem.getBody())) {
						holder.feedText.setText(feedItem.getBody());
						holder.feedText.setVisibility(View.VISIBLE);
					} else {
						holder.feedText.setVisibility(View.GONE);
					}

				}
			}

		}
		return rowView;
	}

	/**
	 * Opens the profile card for the given user within this adapter's event, with both ids keyed
	 * by string resources.
	 */
	private void openUserProfile(String userId) {
		Intent intent = new Intent(context, UserEventCardActivity.class);
		intent.putExtra(res.getString(R.string.event_id), eventId);
		intent.putExtra(res.getString(R.string.user), userId);
		context.startActivity(intent);
	}

	/**
	 * Returns true only for a guest user, after opening the guest login dialog and storing a JSON
	 * action that names TimelinePreviewFragment, OpenProfile and the user id under guestActionKey;
	 * for any other user it returns false and does nothing else.
	 */
	private boolean isGuest(String userId, String type, String guestActionKey) {
		boolean isGuest = false;
		if (UserStatus.getInstance(context).isGuest()) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", TimelinePreviewFragment.class.getSimpleName());
				obj.put("value", "OpenProfile");

				obj.put("user_id", userId);

			} catch (JSONException e) {
				// A JSON failure only prints the stack trace; the dialog still opens, with
				// whatever fields were added before the failure.
				e.printStackTrace();
			}
			openGuestDialog(obj.toString(), type, guestActionKey);
			isGuest = true;
		}
		return isGuest;
	}

	/**
	 * context must be an Activity, because it is cast to one to show the login dialog.
	 */
	private void openGuestDialog(String value, String type,
			String guestActionKey) {
		GuestManager.getInstance().openGuestLoginDialog((Activity) context,
				type, true);
		Guest.setAction(guestActionKey, value);
	}

	// Turns a code such as "U+1F600" into the emoji it names
	private String convertEmoji(String code) {
		String returnedEmoji = "";
		try {
			// substring(2) drops the two-character prefix and parses the rest as hex, e.g.
			// "U+2764" gives 0x2764; an unparsable code leaves the empty string, which the caller
			// treats as no emoji.
			int convertEmojiToInt = Integer.parseInt(code.substring(2), 16);
			returnedEmoji = getEmojiByUnicode(convertEmojiToInt);
		} catch (NumberFormatException e) {
		}

		return returnedEmoji;
	}

	private String getEmojiByUnicode(int unicode) {
		// Character.toChars returns a surrogate pair for code points above 0xFFFF, such as
		// 0x1F600, so the String can be two chars long.
		return new String(Character.toChars(unicode));
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, matching the only values getItemViewType returns, so the list keeps a
		// separate recycle pool for each.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for poll posts and 1 for everything else; getView picks the layout by these
		// numbers.
		if (items.get(position).getType().equals(PostTypeV2.POLL.getValue()))
			return 0;
		return 1;
	}

	@Override
	public int getCount() {
		// The count comes from the same list that getView indexes.
		return items.size();
	}
}
