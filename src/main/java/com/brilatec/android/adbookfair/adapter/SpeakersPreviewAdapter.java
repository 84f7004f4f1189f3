/*
 * Binds speaker entries into card rows with a round photo, name, title, company and a star that
 * toggles a bookmark. A row tap opens the speaker's details screen. A star tap sends an add or
 * delete request and shows a spinner until it answers. The request's callback checks the holder's
 * bound speaker to decide whether to redraw the row or only update data. The flag is written to
 * both the list entry and the stored record for this event. Guests are sent to a login dialog
 * instead, and that bookmark action is recorded.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.SpeakerDetailsActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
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
 * The constructor's context is cast to Activity for row taps and guest dialogs, so it must be an
 * Activity.
 */
public class SpeakersPreviewAdapter extends ArrayAdapter<SpeakerV2> {

    private Context mContext;
    private int resource;
    /**
     * Held apart from the base adapter's copy so setItems can swap it; getCount and getItem read
     * this field.
     */
    private ArrayList<SpeakerV2> speakerList;
    /**
     * Icon font applied to the bookmark TextView, so the star strings render as glyphs.
     */
    private Typeface newFont;
    private String eventId;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions circleOptions;

    public SpeakersPreviewAdapter(Context context, int resource, ArrayList<SpeakerV2> speakerList, int speakerImageWidth, String eventId) {
        super(context, resource, speakerList);
        this.mContext = context;
        this.resource = resource;
        this.speakerList = speakerList;
        this.eventId = eventId;
        imageLoader = ImageLoader.getInstance();

        // The corner radius is half the image width, so a square image comes out as a circle; a
        // width of 120 gives radius 60. The placeholder profile image shows while loading, and
        // results are cached in memory and on disk.
        circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(speakerImageWidth / 2))
                .cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Loaded once here and shared by every ViewHolder, not once per row.
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
    }

    @Override
    public int getCount() {
        // Reads the swappable field, so a list passed to setItems is counted once
        // notifyDataSetChanged runs.
        return speakerList.size();
    }

    @Override
    public SpeakerV2 getItem(int position) {
        return speakerList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardView row;
        ViewHolder holder;
        // A fresh row gets a ViewHolder stored as its tag; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            row = (CardView) View.inflate(mContext, resource, null);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            row = (CardView) convertView;
            holder = (ViewHolder) row.getTag();
        }
        final ViewHolder viewHolder = holder;
        final SpeakerV2 speaker = getItem(position);
        // Recorded on every bind so a callback that returns later can tell if this holder now
        // shows another speaker.
        viewHolder.boundSpeaker = speaker;
        // A recycled row may have been left with its spinner showing by an earlier request, so
        // both views are reset.
        viewHolder.bookmark_progressBar.setVisibility(View.GONE);
        viewHolder.bookmark.setVisibility(View.VISIBLE);
        // A one-element array, because the anonymous callbacks below cannot assign a captured
        // local.
        final boolean[] isBookmarked = new boolean[1];
        imageLoader.displayImage(speaker.getLogoUrl(), viewHolder.speakerImage, circleOptions);
        viewHolder.name.setText(speaker.getName());
        viewHolder.title.setText(speaker.getTitle());
        viewHolder.company.setText(speaker.getCompany());

        // The star's look comes from the entry's stored flag: full star in the favorite colour, or
        // outline star in dark gray.
        if (speaker.isBookmarked()) {
            isBookmarked[0] = true;
            viewHolder.bookmark.setTextColor(mContext.getResources().getColor(R.color.favorite));
            viewHolder.bookmark.setText(mContext.getString(R.string.ic_full_star));
        } else {
            isBookmarked[0] = false;
            viewHolder.bookmark.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
            viewHolder.bookmark.setText(mContext.getString(R.string.ic_stroke_star));
        }
        // Listeners are replaced on each bind, so they always capture this bind's position and
        // speaker.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SpeakerDetailsActivity.class);
                i.putExtra(mContext.getString(R.string.event_id), eventId);
                // Only the event id and speaker id are passed; the details screen is started for a
                // result.
                i.putExtra("speaker", speaker.getId());
                ((Activity) mContext).startActivityForResult(i, 44402);
            }
        });
        viewHolder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only signed-in users reach the network path; guests go to
                // openGuestDialogActivity.
                if (!UserStatus.getInstance(mContext).isGuest()) {
                    // The star is hidden behind a spinner until the callback restores it.
                    viewHolder.bookmark_progressBar.setVisibility(View.VISIBLE);
                    viewHolder.bookmark.setVisibility(View.GONE);
                    // The direction of the toggle is read from the list entry at click time; the
                    // callbacks keep that entry in step with the Realm record.
                    if (!speakerList.get(position).isBookmarked()) {
                        // Each tracking call sits in its own try block so an analytics failure
                        // cannot stop the bookmark request.
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("Type", "Speaker");
                            params.put("Name", speakerList.get(position).getName());
                            params.put("Id", speakerList.get(position).getId());
                            TrackingUtils.trackEvent(mContext.getResources().getString(R.string.bookmark_track), params);
                        } catch (Exception _e) {
                        }
                        try {
                            MixpanelUtil mixpanel = new MixpanelUtil(mContext);
                            JSONObject j = new JSONObject();
                            j.put("Event ID", eventId);
                            j.put("Type", BookmarkType.SPEAKERPROFILE.getValue());
                            j.put("Object Name", speakerList.get(position).getName());
                            j.put("Object ID", speakerList.get(position).getId());
                            mixpanel.trackEvent("Favorite", j);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The add request is built from the entry at the clicked position, using
                        // the speaker-profile bookmark type.
                        BookmarksService task = new BookmarksService(mContext, BookmarkType.SPEAKERPROFILE.getValue(), speakerList.get(position).getId());
                        task.setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean success) {
                                // The callback only touches the holder while it still shows this
                                // speaker; otherwise only the data is updated.
                                if (viewHolder.boundSpeaker != speaker) {
                                    // The holder has been rebound, so only the data is updated.
                                    // notifyDataSetChanged redraws whichever row now shows this
                                    // speaker.
                                    if (success) {
                                        bookmarkSpeaker(speaker, true);
                                    }
                                    notifyDataSetChanged();
                                    return;
                                }
                                // The spinner is cleared whether or not the request worked. On
                                // failure the star keeps its earlier look, because nothing else
                                // changes.
                                viewHolder.bookmark_progressBar.setVisibility(View.GONE);
                                viewHolder.bookmark.setVisibility(View.VISIBLE);
                                if (success) {
                                    isBookmarked[0] = true;
                                    viewHolder.bookmark.setText(mContext.getResources().getText(R.string.ic_full_star));
                                    viewHolder.bookmark.setTextColor(mContext.getResources().getColor(R.color.favorite));
                                    bookmarkSpeaker(speaker, true);
                                }
                            }
                        });
                        task.execute();
                    } else {
                        // The delete path mirrors the add path, with the same rebound check, and
                        // clears the flag only on success.
                        DeleteBookmarkService task = new DeleteBookmarkService(mContext, BookmarkType.SPEAKERPROFILE.getValue(), speakerList.get(position).getId());
                        task.setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean success) {
                                if (viewHolder.boundSpeaker != speaker) {
                                    if (success) {
                                        bookmarkSpeaker(speaker, false);
                                    }
                                    notifyDataSetChanged();
                                    return;
                                }
                                viewHolder.bookmark_progressBar.setVisibility(View.GONE);
                                viewHolder.bookmark.setVisibility(View.VISIBLE);
                                if (success) {
                                    isBookmarked[0] = false;
                                    viewHolder.bookmark.setText(mContext.getResources().getText(R.string.ic_stroke_star));
                                    // On success the outline star is drawn in this colour, with
                                    // the flag cleared in memory and storage.
                                    viewHolder.bookmark.setTextColor(mContext.getResources().getColor(R.color.gray_body));
                                    bookmarkSpeaker(speaker, false);
                                }
                            }
                        });
                        task.execute();
                    }
                } else {
                    // The speaker id goes with the guest action so that action is recorded against
                    // this speaker.
                    openGuestDialogActivity(speaker.getId());
                }
            }
        });
        return row;
    }

    /**
     * Writes the bookmark flag to the given list entry and to the stored speaker matching both id
     * and this event; a null speaker changes nothing, and with no matching record storage is left
     * unchanged, though the transaction is still committed.
     */
    private void bookmarkSpeaker(SpeakerV2 spk, boolean isBookmarked) {
        // The lookup needs both id and event id, so a speaker with the same id under another event
        // is not touched.
        if (spk != null) {
            Realm realm = ((BrilatecApplication) mContext.getApplicationContext()).getRealmInstance();
            SpeakerV2 speaker = realm.where(SpeakerV2.class).equalTo("id", spk.getId()).equalTo("eventId",eventId).findFirst();
            // The query runs before the transaction opens; every write below sits between begin
            // and commit.
            realm.beginTransaction();
            // set inside the transaction, since the list entry may be the stored object itself
            spk.setBookmarked(isBookmarked);
            if (speaker != null) {
                speaker.setBookmarked(isBookmarked);
                // Event id is set again before copyToRealmOrUpdate writes the record back.
                speaker.setEventId(eventId);
                realm.copyToRealmOrUpdate(speaker);
            }
            realm.commitTransaction();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class.
        super.notifyDataSetChanged();
    }

    private void openGuestDialogActivity(String id) {
        // Opens the guest login dialog over the Activity, with the bookmark-speaker message.
        GuestManager.getInstance().openGuestLoginDialog((Activity) mContext, mContext.getString(R.string.bookmark_speaker), true);
        Guest.setAction(GuestActionsType.BOOK_MARK_SPEAKER.getValue(), id);
    }

    /**
     * Replaces the backing list without notifying; callers must call notifyDataSetChanged for the
     * change to show.
     */
    public void setItems(ArrayList<SpeakerV2> speakers) {
        speakerList = speakers;
    }

    /**
     * Inner, not static, because its constructor uses the adapter's icon font.
     */
    private class ViewHolder {

        private ImageView speakerImage;
        private TextView name;
        private TextView title;
        private TextView company;
        private TextView bookmark;
        private ProgressBar bookmark_progressBar;
        /**
         * The speaker this holder last displayed; getView sets it and callbacks compare it by
         * reference.
         */
        private SpeakerV2 boundSpeaker;

        public ViewHolder(View v) {
            speakerImage = (ImageView) v.findViewById(R.id.speaker_image);
            name = (TextView) v.findViewById(R.id.speaker_name);
            title = (TextView) v.findViewById(R.id.speaker_title);
            company = (TextView) v.findViewById(R.id.speaker_company);
            bookmark = (TextView) v.findViewById(R.id.speaker_bookmark_iv);
            bookmark.setTypeface(newFont);
            bookmark_progressBar = (ProgressBar) v.findViewById(R.id.bookmark_progressBar);
        }
    }
}
