/*
 * Binds a list of Realm-backed agenda sessions to recycled card rows, grouping neighbouring
 * sessions that share a start date so that only the first row of each group shows the time.
 * getView fills each row from its AgendaSession: title, times, track dot, bookmark state, sponsor
 * and a strip of speaker avatars read from cached SpeakerPreview records. It also sets the row's
 * click handlers. Tapping the speaker area runs getSessionSpeakers, which updates the
 * sessionIsExpanded map keyed by session id, redraws the list, and fills the row's expand area
 * from cached or fetched speakers through setSpeakersData. Bookmark taps run BookmarksService or
 * DeleteBookmarkService; on success the flag is written back to Realm and an AgendaBookmarkEvent
 * is published.
 */
package com.brilatec.android.adbookfair.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.SessionDetailsTabActivity;
import com.brilatec.android.adbookfair.activities.SpeakerDetailsActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.SpeakerPreview;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.GetSessionSpeakersService;
import com.brilatec.android.adbookfair.rxbus.AgendaBookmarkEvent;
import com.brilatec.android.adbookfair.rxbus.RxBus;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.OnAgendaSessionListener;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a BaseAdapter, the hosting list asks getCount, getItemViewType and getView for each visible
 * position, and every one of those indexes straight into items.
 */
public class AgendaAdapter extends BaseAdapter {

    /**
     * Request code passed to startActivityForResult when a row opens the session details screen,
     * so the hosting activity's onActivityResult sees 2 for that return.
     */
    private int REQUEST_DETAILS = 2;
    /**
     * Sessions in display order. Grouping compares only adjacent entries' start dates, so two
     * sessions with the same start date that are not next to each other form separate blocks.
     */
    private ArrayList<AgendaSession> items;
    private ArrayList<AgendaTrack> agendaTracks;
    /**
     * Held as an Activity rather than a plain Context because row clicks need
     * startActivityForResult.
     */
    private Activity context;

    private LayoutInflater mInflater;
    /**
     * Icon font loaded once in the constructor; icon TextViews get it so that their
     * string-resource glyphs draw as icons.
     */
    private Typeface newFont;

    private String eventId;

    /**
     * Used for sponsor logos: cached in memory and on disk, with a rounded placeholder shown while
     * loading.
     */
    private DisplayImageOptions roundOptions;
    /**
     * Used for speaker avatars: the corner radius is width / 2, so a square image of that size is
     * drawn as a circle.
     */
    private DisplayImageOptions circleOptions;
    /**
     * Pixel size of the padding_48 dimension; only half of it is used, as the avatar corner
     * radius.
     */
    int width;
    private ImageLoader imageLoader;

    /**
     * Bottom card margin used when the next session starts at a different time, which opens a gap
     * between time blocks.
     */
    private final int cardViewPaddingTimeVisible;
    /**
     * Bottom card margin used on the first row of a block when the next session shares its start
     * date, so that the block's cards sit tight together.
     */
    private final int cardViewPaddingTimeTemp;

    private OnAgendaSessionListener onAgendaSessionListener;
    /**
     * Maps session id to whether its speaker list is expanded. An id missing from the map reads as
     * collapsed, and loadSpeakerImages then hides the avatar strip as well.
     */
    private LinkedHashMap<String, Boolean> sessionIsExpanded;
    /**
     * Last speaker list fetched or read from cache; it is shared by all rows and overwritten by
     * each getSessionSpeakers call.
     */
    private ArrayList<SpeakerV2> speakers;


    /**
     * First session found live while binding rows; it is set once and never reset here.
     */
    private AgendaSession firstLiveSession = null;

    /**
     * items must be non-null because the constructor iterates it, while agendaTracks may be null
     * since getView checks it before use.
     */
    public AgendaAdapter(Activity context, ArrayList<AgendaSession> items, String eventId, ArrayList<AgendaTrack> agendaTracks) {
        this.context = context;
        this.eventId = eventId;
        this.items = items;
        this.agendaTracks = agendaTracks;

        // Read as raw pixels so the RoundedBitmapDisplayer radius below matches the avatar size on
        // this device's density.
        width = context.getResources().getDimensionPixelSize(R.dimen.padding_48);
        // RGB_565 stores 2 bytes per pixel instead of 4, halving memory for cached avatars;
        // EXACTLY_STRETCHED scales each image to the target view size.
        circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(width / 2))
                .cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        // Inflater used for the row layout; speaker rows and placeholders use LayoutInflater.from
        // instead.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cardViewPaddingTimeVisible = context.getResources().getDimensionPixelSize(R.dimen.padding_2) ;
        cardViewPaddingTimeTemp = context.getResources().getDimensionPixelSize(R.dimen.padding_negative_4) ;

        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");

        roundOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // LinkedHashMap keeps insertion order. Every valid session starts collapsed; invalid ones
        // get no key, so they count as collapsed but never show the avatar strip.
        sessionIsExpanded = new LinkedHashMap<String, Boolean>();
        for (AgendaSession agendaSession : items) {
            if (agendaSession.isValid()){
                sessionIsExpanded.put(agendaSession.getId(), false);
            }
        }


    }

    /**
     * Rows are inflated with a null parent, hence the lint suppression; the list supplies the
     * row's layout params when it attaches the row.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 0 marks the first session of a start-time block and 1 a session that shares the previous
        // row's start date; the branches below lay the row out differently for each.
        int type = getItemViewType(position);
        final AgendaSession model = items.get(position);
        final ViewHolder holder;
        View rowView = convertView;



        // A null convertView means no recycled row is available, so a new one is inflated and its
        // ViewHolder stored as the tag; otherwise the cached holder is reused and every field
        // below must be reset.
        if (convertView == null)
        {
            rowView = mInflater.inflate(R.layout.agenda_adapter_layout, null);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);

        }else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Fonts are reapplied on every bind, even for recycled rows, before any validity check.
        holder.likeIcon.setTypeface(newFont);
        holder.hallIcon.setTypeface(newFont);
        holder.iconTime.setTypeface(newFont);

        // Every accessor on a Realm object that has been deleted throws, so each read in this
        // method is guarded by isValid.
        if (model.isValid()){
            holder.title.setText(model.getName());
            holder.startEndTime.setText(model.getStartTimeFormatted() + " - " + model.getEndTimeFormatted());
        }
        holder.speakerIcon.setTypeface(newFont);
        holder.arrowIcon.setTypeface(newFont);

        // Builds the speaker count, arrow state and avatar strip from cached previews before the
        // early return below.
        if (model.isValid()) {
            loadSpeakerImages(holder, position);
        }

        // Rows whose Realm object is no longer valid keep only the icon fonts,
        // since every accessor on a deleted object would throw.
        if(!model.isValid()){
            return rowView ;
        }
        // Only the first track id sets the dot colour, and it is matched against agendaTracks by
        // id. The loop does not stop at a match, so with repeated ids the last matching track's
        // colour is applied.
        if ( model.isValid() && agendaTracks != null && model.getTrackIds()!= null &&  model.getTrackIds().size() > 0 && model.getTrackIds().get(0).getValue() != null){
            for (AgendaTrack m : agendaTracks) {
                if (m.getId().equals(model.getTrackIds().get(0).getValue())) {
                   buildTrackView(holder.track, m.getColorCode());

                }
            }
        }else{
            holder.track.setVisibility(View.INVISIBLE);
        }


        if (model.isValid()) {
            // The interest line shows only from five bookmarks up. For example, a count of 5 shows
            // a bold "5" followed by the people_interested string; a count of 4 hides the line.
            if (model.getBookmark_count() > 4){
                holder.likesLayout.setVisibility(View.VISIBLE);
                NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                holder.likeCount.setText(Html.fromHtml("<b>" + nf.format(model.getBookmark_count()) + context.getString(R.string.people_interested)));
            }else{
                holder.likesLayout.setVisibility(View.GONE);
            }
        }

        if (model.isValid()) {
            // A blank location hides the whole location row, icon included, rather than leaving an
            // empty label.
            if (UtilFunctions.stringIsNotEmpty(model.getLocation())) {
                holder.hall.setText(model.getLocation());
                holder.locLayout.setVisibility(View.VISIBLE);
            } else {
                holder.locLayout.setVisibility(View.GONE);
            }
        }


        if (model.isValid()) {
            // The glyph and colour are recomputed each bind so that a recycled row never keeps
            // another session's bookmark state.
            if (model.isBookmarked()) {
                holder.bookmarkIcon.setText(context.getResources().getString(R.string.ic_bookmark_success));
                holder.bookmarkIcon.setTextColor(context.getResources().getColor(R.color.brilatec_color));
            } else {
                holder.bookmarkIcon.setText(context.getResources().getString(R.string.ic_bookmark_add));
                holder.bookmarkIcon.setTextColor(context.getResources().getColor(R.color.gray));
            }
        }

        if (model.isValid()) {

            // The first live session met during binding is remembered; later live rows only show
            // their badge.
            if(model.isSessionLive()){
                holder.live.setVisibility(View.VISIBLE);
                if (firstLiveSession == null){
                    firstLiveSession = model;
                }
            }else{
                holder.live.setVisibility(View.GONE);
            }

            // Type 0 rows head a block: they show the start time and the sep view, and hide the
            // separatorItem image.
            if (type == 0) {
                if (!(position == items.size() - 1)) {
                    AgendaSession nextSessionInList = items.get(position + 1);
                    if (nextSessionInList.isValid()) {
                        // If the next session has the same start date, it is a type 1 row of the
                        // same block and this card takes the tight margin; if not, the block ends
                        // here and the gap margin applies. The last row skips this, as it has no
                        // neighbour.
                        if (model.getStartDate().equals(nextSessionInList.getStartDate())) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.agendaSessionContainerCardView
                                    .getLayoutParams();

                            // Only the bottom margin changes; the params object belongs to the
                            // card and is reapplied with setLayoutParams so that the layout is
                            // requested again.
                            params.setMargins(0, 0, 0, cardViewPaddingTimeTemp);

                            holder.agendaSessionContainerCardView.setLayoutParams(params);
                        }  else {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.agendaSessionContainerCardView
                                    .getLayoutParams();

                            params.setMargins(0, 0, 0, cardViewPaddingTimeVisible);

                            holder.agendaSessionContainerCardView.setLayoutParams(params);
                        }
                    }
                }


                holder.separatorItem.setVisibility(View.GONE);
                holder.sep.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);

                if (model.isValid()) {
                    holder.time.setText(model.getStartTimeFormatted());
                }

            } else {
                // Type 1 rows continue a block: inside a block the margin is zero, and the last
                // card of the block gets the gap margin before the next time.
                if (!(position == items.size() - 1)) {
                    AgendaSession nextSessionInList = items.get(position + 1);
                    if (nextSessionInList.isValid()) {
                        if (model.isValid()) {
                            if (model.getStartDate().equals(nextSessionInList.getStartDate())) {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.agendaSessionContainerCardView
                                        .getLayoutParams();

                                params.setMargins(0, 0, 0, 0);

                                holder.agendaSessionContainerCardView.setLayoutParams(params);
                            } else {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.agendaSessionContainerCardView
                                        .getLayoutParams();

                                params.setMargins(0, 0, 0, cardViewPaddingTimeVisible);

                                holder.agendaSessionContainerCardView.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Continuation rows swap the time label and sep for the separatorItem image, so
                // the start time appears once per block.
                holder.separatorItem.setVisibility(View.VISIBLE);
                holder.sep.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
            }

            // Only the final row of the list shows the bottom separator.
            if (position == items.size() - 1) {
                holder.bottomSeparatorContainer.setVisibility(View.VISIBLE);

            } else {
                holder.bottomSeparatorContainer.setVisibility(View.GONE);

            }

            // The top separator is hidden on the first row and on every continuation row, so it
            // appears only above each later block heading.
            if ( position == 0 || type ==1) {
                holder.topSeparatorContainer.setVisibility(View.GONE);

            }
            else {
                holder.topSeparatorContainer.setVisibility(View.VISIBLE);

            }

            if (model.isValid()){
                // extraFields holds JSON text. A "sponsor" object shows its "text" as the caption
                // and its "logo" URL as the image; any other content hides the sponsor block.
                if (UtilFunctions.stringIsNotEmpty(model.getExtraFields())){
                    try {
                        JSONObject data = new JSONObject(model.getExtraFields());

                        if (data.has("sponsor")) {

                            JSONObject sponsor = data.optJSONObject("sponsor");

                            holder.sponsorByTitle.setText(sponsor.optString("text"));

                            imageLoader.displayImage(sponsor.optString("logo"), holder.sponsorViewIcon, roundOptions);
                            holder.sponsorByContainer.setVisibility(View.VISIBLE);
                        } else {
                            holder.sponsorByContainer.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged and treated as having no sponsor.
                        e.printStackTrace();
                        holder.sponsorByContainer.setVisibility(View.GONE);

                    }
                }else{
                    holder.sponsorByContainer.setVisibility(View.GONE);
                }
            }


            final ViewHolder finalHolder = holder;


            // Listeners are set again on every bind so that they capture this position's model
            // rather than a recycled row's old one.
            holder.bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests cannot bookmark: a login dialog opens and the pending action is
                    // recorded with the session id instead.
                    if (UserStatus.getInstance(context).isGuest()) {
                        openGuestDialogActivity(model.getId());
                    } else {
                        // Adding a bookmark is tracked for analytics before the request; removing
                        // one below sends no tracking.
                        if (!model.isBookmarked()) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Session", model.getName());
                            params.put("Event_Id", eventId);
                            params.put("Loc", "Agenda_List");
                            TrackingUtils.trackEvent(context.getString(R.string.event_session_bookmark),params);

                            // Any exception while building or sending the MixpanelUtil event is
                            // discarded, so an analytics failure never stops the bookmark request
                            // that follows.
                            try {
                                MixpanelUtil mixpanel = new MixpanelUtil(context);
                                JSONObject props = new JSONObject();
                                props.put("Event ID", eventId);
                                props.put("Session ID", model.getId());
                                props.put("Session Name", model.getName());
                                props.put("Location", "Agenda List");
                                mixpanel.trackEvent("Session Bookmark", props);
                                mixpanel.increment("Session Bookmarks", 1);
                                mixpanel.increment("Session Bookmarks " + eventId, 1);
                            } catch (Exception ignored) {
                            }

                            // The icon is swapped for a spinner until the service callback
                            // restores it, whichever way the request ends.
                            finalHolder.bookmarkProgressBar.setVisibility(View.VISIBLE);
                            finalHolder.bookmarkIcon.setVisibility(View.GONE);
                            BookmarksService service = new BookmarksService(context,
                                    BookmarkType.SESSION.getValue(), model.getId());
                            service.setTaskCallbackListener(new TaskCallBack() {
                                @Override
                                public void TaskCallBack(boolean result) {

                                    finalHolder.bookmarkProgressBar.setVisibility(View.GONE);
                                    finalHolder.bookmarkIcon.setVisibility(View.VISIBLE);
                                    // The session may have been deleted while the request was
                                    // running, so it is checked again before the write. On failure
                                    // the icon keeps its previous glyph.
                                    if (result && model.isValid()) {

                                        BrilatecApplication brilatecApplication = (BrilatecApplication) context.getApplicationContext();
                                        Realm realm = brilatecApplication.getRealmInstance();
                                        // Realm objects may only be changed inside a write
                                        // transaction; begin and commit bracket the flag change
                                        // and the upsert.
                                        realm.beginTransaction();
                                        model.setBookmarked(true);
                                        model.setHasRecommended(model.isHasRecommended());
                                        realm.copyToRealmOrUpdate(model);
                                        realm.commitTransaction();
                                        // Refreshes the default Realm so that its queries see the
                                        // commit just made.
                                        Realm.getDefaultInstance().refresh();
                                        finalHolder.bookmarkIcon.setText(context.getResources().getString(R.string.ic_bookmark_success));
                                        finalHolder.bookmarkIcon.setTextColor(context.getResources().getColor(R.color.brilatec_color));
                                        // Publishes an AgendaBookmarkEvent on RxBus so that
                                        // subscribers can react to the changed bookmark.
                                        RxBus.INSTANCE.publish(new AgendaBookmarkEvent());

                                    }
                                }
                            });
                            service.execute();
                        } else {
                            // Same flow as adding, but through DeleteBookmarkService, and success
                            // clears the flag and restores the grey add glyph.
                            finalHolder.bookmarkProgressBar.setVisibility(View.VISIBLE);
                            finalHolder.bookmarkIcon.setVisibility(View.GONE);
                            DeleteBookmarkService service = new DeleteBookmarkService(context,
                                    BookmarkType.SESSION.getValue(), model.getId());
                            service.setTaskCallbackListener(new TaskCallBack() {
                                @Override
                                public void TaskCallBack(boolean result) {

                                    finalHolder.bookmarkProgressBar.setVisibility(View.GONE);
                                    finalHolder.bookmarkIcon.setVisibility(View.VISIBLE);
                                    if (result && model.isValid()) {

                                        BrilatecApplication brilatecApplication = (BrilatecApplication) context.getApplicationContext();
                                        Realm realm = brilatecApplication.getRealmInstance();
                                        realm.beginTransaction();
                                        model.setBookmarked(false);
                                        model.setHasRecommended(model.isHasRecommended());
                                        realm.copyToRealmOrUpdate(model);
                                        realm.commitTransaction();
                                        Realm.getDefaultInstance().refresh();
                                        finalHolder.bookmarkIcon.setText(context.getResources().getString(R.string.ic_bookmark_add));
                                        finalHolder.bookmarkIcon.setTextColor(context.getResources().getColor(R.color.gray));
                                        RxBus.INSTANCE.publish(new AgendaBookmarkEvent());

                                    }
                                }
                            });
                            service.execute();
                        }
                    }

                }

            });

            // Opens session details for a result, passing the session id, name, first track id
            // when there is one, and the event id.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.isValid()) {
                        Intent intent = new Intent(context,
                                SessionDetailsTabActivity.class);
                        intent.putExtra(context.getString(R.string.const_session), model.getId());
                        intent.putExtra(context.getString(R.string.session_name), model.getName());
                        if (model.getTrackIds() != null && model.getTrackIds().size()>0) {
                            intent.putExtra("trackid", model.getTrackIds().get(0).getValue());
                        }
                        intent.putExtra(context.getString(R.string.event_id), eventId);
                        context.startActivityForResult(intent, REQUEST_DETAILS);
                    }
                }
            });

            // The arrow, the count label and the avatar strip all run the same expand or collapse
            // action for this position.
            holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSessionSpeakers(finalHolder,position);
                }
            });
            holder.speakersCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSessionSpeakers(finalHolder,position);
                }
            });
            holder.speakerImagesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSessionSpeakers(finalHolder,position);
                }
            });

        }

        return rowView;
    }

    /**
     * Shows the guest login dialog and then records BOOK_MARK_SESSION with the session id through
     * Guest.setAction.
     */
    private void openGuestDialogActivity(String sessionId) {
        GuestManager.getInstance().openGuestLoginDialog(context, context.getString(R.string.bookmark_session), true);
        Guest.setAction(GuestActionsType.BOOK_MARK_SESSION.getValue(),
                sessionId);
    }

    /**
     * Replaces the track view's background with a LayerDrawable of two ovals: a 10 px oval in the
     * track colour with 10 px padding, and a 20 px white oval. The sizes are raw pixels, not
     * scaled for density.
     */
    private void buildTrackView(View track, String colorString) {
        track.setVisibility(View.VISIBLE);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicHeight(20);
        circle.setIntrinsicWidth(20);
        circle.setBounds(new Rect(0, 0, 20, 20));
        circle.getPaint().setColor(0xffffffff);

        ShapeDrawable circle2 = new ShapeDrawable(new OvalShape());
        circle2.setIntrinsicHeight(10);
        circle2.setIntrinsicWidth(10);
        circle2.setBounds(new Rect(0, 0, 10, 10));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an empty colour code, and getView does not catch it.
        circle2.getPaint().setColor(Color.parseColor(colorString));
        circle2.setPadding(10, 10, 10 , 10);

        // background for first shape -> the color
        Drawable[] layers = new Drawable[2];
        layers[0] = circle2;
        // background for second shape -> a white 'circle'
        layers[1] = circle;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        track.setBackgroundDrawable(layerDrawable);
    }

    /**
     * Position 0 is always type 0. A later row is type 1 only when it and the row before it are
     * both valid and have equal start dates. For example, with start dates 9:00, 9:00, 10:00 the
     * types are 0, 1, 0.
     */
    @Override
    public int getItemViewType(final int position) {
        if (position > 0) {
            AgendaSession model = items.get(position);
            AgendaSession previousModel = items.get(position - 1);
            if (model.isValid() && previousModel.isValid()) {
                if (model.getStartDate().equals(previousModel.getStartDate())) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Must cover every value getItemViewType returns, which here is 0 or 1, or the list's recycler
     * would index out of range.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns -1 instead of 0 when items is null.
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : -1;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged and without adding entries to
     * sessionIsExpanded, so the caller must refresh the list. New session ids then read as
     * collapsed and show no avatar strip.
     */
    public void setItems(ArrayList<AgendaSession> items) {
        this.items = items;
    }

    /**
     * Holds every view lookup for one row so that recycled rows skip findViewById. It is an inner
     * class, so it can read the adapter's newFont.
     */
    class ViewHolder {
        int position;
        LinearLayout locLayout, likesLayout;
        RelativeLayout topSeparatorContainer, bottomSeparatorContainer;
        CardView agendaSessionContainerCardView;
        TextView time;
        TextView title;
        View track;
        TextView hall, hallIcon;
        TextView likeCount, likeIcon;
        LinearLayout sponsorByContainer;
        TextView sponsorByTitle;
        View topSeparatorView, sep;
        ImageView sponsorViewIcon;
        ImageView separatorItem;

        TextView speakersCount, speakerIcon, arrowIcon;
        ImageView speakerImage1, speakerImage2, speakerImage3, speakerImage4, speakerImage5;
        LinearLayout speakerImagesLayout, plusLayout, speakersExpandView;
        TextView startEndTime, iconTime, live, plusSpeaker6Image;

        //shimmer
        ShimmerFrameLayout shimmerFrameLayout;
        LinearLayout placeholderLayout;
        RelativeLayout speakersCountLayout;
        FrameLayout speakerImage1Layout,speakerImage2Layout,speakerImage3Layout,speakerImage4Layout,speakerImage5Layout;
        TextView speakerTxt1, speakerTxt2, speakerTxt3, speakerTxt4, speakerTxt5;
        TextView bookmarkIcon;
        ProgressBar bookmarkProgressBar;


        public ViewHolder(View view) {


            locLayout = (LinearLayout) view.findViewById(R.id.loc_layout);
            likesLayout = (LinearLayout) view.findViewById(R.id.likes_layout);
            topSeparatorContainer = (RelativeLayout) view
                    .findViewById(R.id.agenda_session_item_list_top_sep_container);
            topSeparatorView = view.findViewById(R.id.agenda_session_item_list_top_sep_view);
            agendaSessionContainerCardView = (CardView) view.findViewById(R.id.agenda_session_item_list_card_view);
            sponsorByContainer = (LinearLayout) view.findViewById(R.id.sponsor_by_container);
            time = (TextView) view.findViewById(R.id.time);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);

            track = view.findViewById(R.id.track);

            hall = (TextView) view.findViewById(R.id.hall);
            hallIcon = (TextView) view.findViewById(R.id.icon_hall);
            likeIcon = (TextView) view.findViewById(R.id.icon_likes);
            startEndTime = (TextView) view.findViewById(R.id.start_end_time);
            iconTime = (TextView) view.findViewById(R.id.icon_time);
            bookmarkIcon = (TextView) view.findViewById(R.id.icon_bookmark);
            sponsorByTitle = (TextView) view.findViewById(R.id.sponsor_by_text_view);
            bookmarkProgressBar = (ProgressBar)view.findViewById(R.id.bookmark_progressBar);
            bookmarkIcon.setTypeface(newFont);
            separatorItem = (ImageView) view.findViewById(R.id.agenda_session_item_separator);

            // From KITKAT on, a LightingColorFilter multiplies by black, which zeroes every
            // channel, and then adds dark_gray, so the spinner turns solid dark_gray. Older
            // versions tint it with MULTIPLY instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bookmarkProgressBar.getIndeterminateDrawable()
                        .setColorFilter(new LightingColorFilter( Color.BLACK, view.getResources()
                                .getColor(R.color.dark_gray)) );
            }else{
                bookmarkProgressBar.getIndeterminateDrawable().setColorFilter(view.getResources()
                        .getColor(R.color.dark_gray), PorterDuff.Mode.MULTIPLY);
            }


            sponsorViewIcon = (ImageView) view.findViewById(R.id.sponsor_by_image_view);

            sep = view.findViewById(R.id.sep);


            //speakers section
            speakerImagesLayout = (LinearLayout) view.findViewById(R.id.speakers_images);
            arrowIcon = (TextView) view.findViewById(R.id.icon_arrow);
            speakerIcon = (TextView) view.findViewById(R.id.icon_speaker);
            speakersCount = (TextView) view.findViewById(R.id.speakers_count);
            speakerImage1 = (ImageView) view.findViewById(R.id.speaker1_image);
            speakerImage2 = (ImageView) view.findViewById(R.id.speaker2_image);
            speakerImage3 = (ImageView) view.findViewById(R.id.speaker3_image);
            speakerImage4 = (ImageView) view.findViewById(R.id.speaker4_image);
            speakerImage5 = (ImageView) view.findViewById(R.id.speaker5_image);
            plusLayout = (LinearLayout) view.findViewById(R.id.speaker6_image);
            speakersExpandView = (LinearLayout) view.findViewById(R.id.speakers_expand_view);
            plusSpeaker6Image = (TextView) view.findViewById(R.id.tv_speaker_image6);
            speakersCountLayout = (RelativeLayout) view.findViewById(R.id.speaker_layout);
            speakerImage1Layout = (FrameLayout) view.findViewById(R.id.speaker1_layout);
            speakerTxt1 = (TextView) view.findViewById(R.id.tv_speaker_1);
            speakerImage2Layout = (FrameLayout) view.findViewById(R.id.speaker2_layout);
            speakerTxt2 = (TextView) view.findViewById(R.id.tv_speaker_2);
            speakerImage3Layout = (FrameLayout) view.findViewById(R.id.speaker3_layout);
            speakerTxt3 = (TextView) view.findViewById(R.id.tv_speaker_3);
            speakerImage4Layout = (FrameLayout) view.findViewById(R.id.speaker4_layout);
            speakerTxt4 = (TextView) view.findViewById(R.id.tv_speaker_4);
            speakerImage5Layout = (FrameLayout) view.findViewById(R.id.speaker5_layout);
            speakerTxt5 = (TextView) view.findViewById(R.id.tv_speaker_5);
            shimmerFrameLayout = (ShimmerFrameLayout) view.findViewById(R.id.speaker_shimmer_view_container);
            placeholderLayout = (LinearLayout) view.findViewById(R.id.placeholder_shimmer_layout);

            likeCount = (TextView) view.findViewById(R.id.like_count);
            live = (TextView) view.findViewById(R.id.live_text);

            bottomSeparatorContainer = (RelativeLayout) view
                    .findViewById(R.id.agenda_session_item_list_bottom_sep_container);



        }

    }

    public void setOnAgendaSessionListener(OnAgendaSessionListener onAgendaSessionListener){
        this.onAgendaSessionListener = onAgendaSessionListener;
    }

    /**
     * Toggles the speaker panel for one position, redraws the list, and then loads the speakers
     * into this holder's expand area. This happens on open, and also on collapse at position 0,
     * where there is no early return.
     */
    private void getSessionSpeakers(final ViewHolder holder, final int position) {

        //mixpanel
        if ((sessionIsExpanded.get(items.get(position).getId())!= null && !sessionIsExpanded.get(items.get(position).getId()))){
            try {
                MixpanelUtil mixpanel = new MixpanelUtil(context);
                JSONObject props = new JSONObject();
                props.put("Event ID", eventId);
                props.put("Session ID", ((AgendaSession) getItem(position)).getId());
                props.put("Session Name", ((AgendaSession) getItem(position)).getName());
                mixpanel.trackEvent("Speakers Preview Expand", props);

            } catch (Exception ignored) {
            }
        }

            // Inside a block (type 1), an open panel is simply closed with no fetch. Otherwise
            // this one opens and every session with a different start date is closed, so other
            // panels in the same block keep their state.
            if(isTheSameBlock(position)){
                // Here and below, a session id missing from the map counts as collapsed.
                if(Boolean.TRUE.equals(sessionIsExpanded.get(items.get(position).getId()))){
                    sessionIsExpanded.put(items.get(position).getId(), false);
                    notifyDataSetChanged();
                    return;
                }
                sessionIsExpanded.put(items.get(position).getId(), true);
                for(int  i = 0; i < items.size(); i++){
                    if (!items.get(position).getStartDate().equals(items.get(i).getStartDate())){
                        sessionIsExpanded.put(items.get(i).getId(), false);
                    }
                }
                notifyDataSetChanged();
            }else
            if (position > 0) {
                if(Boolean.TRUE.equals(sessionIsExpanded.get(items.get(position).getId()))){
                    for(int  i = 0; i < items.size(); i++){
                        sessionIsExpanded.put(items.get(i).getId(), false);
                    }
                    sessionIsExpanded.put(items.get(position).getId(), false);
                    notifyDataSetChanged();
                    return;
                }

                for(int  i = 0; i < items.size(); i++){
                    sessionIsExpanded.put(items.get(i).getId(), false);
                }

                sessionIsExpanded.put(items.get(position).getId(), true);
                notifyDataSetChanged();
            } else {
                if(Boolean.TRUE.equals(sessionIsExpanded.get(items.get(position).getId()))){
                    sessionIsExpanded.put(items.get(position).getId(), false);
                }else{
                    sessionIsExpanded.put(items.get(position).getId(), true);
                }
                notifyDataSetChanged();
            }

        // The expected speaker count decides both whether the cache is complete and how many
        // shimmer placeholders to draw.
        int speakerCount = items.get(position).getSpeakersCount();
        final GetSessionSpeakersService speakers = new GetSessionSpeakersService(context, items.get(position).getId(), eventId);
        // With caching on, a cached list whose size equals the session's speaker count is shown at
        // once. Otherwise one shimmer placeholder per expected speaker is shown; for example, 3
        // speakers give 3 placeholder rows. The service still runs afterwards in both cases.
        if (UserSession.isCacheEnabled(context)){
            speakers.setAddToCache(true);

            AgendaAdapter.this.speakers = speakers.getCachedResult();
            if(AgendaAdapter.this.speakers != null && AgendaAdapter.this.speakers.size() > 0 && AgendaAdapter.this.speakers.size() == items.get(position).getSpeakersCount()){
                holder.shimmerFrameLayout.setVisibility(View.GONE);
                holder.placeholderLayout.removeAllViews();
                setSpeakersData(holder,AgendaAdapter.this.speakers);
            }else {
                holder.shimmerFrameLayout.setVisibility(View.VISIBLE);
                holder.speakersExpandView.removeAllViews();
                holder.placeholderLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(context);
                for (int i = 0; i < speakerCount ; i++){
                    View addView;
                    addView = inflater.inflate(R.layout.shimmer_place_holder,null);

                    holder.placeholderLayout.addView(addView);

                }
                holder.shimmerFrameLayout.startShimmerAnimation();
            }

        }

        // Runs when the fetch ends. The placeholders and shimmer are cleared either way, and rows
        // are rebuilt only for a successful, non-empty result.
        speakers.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {

                if (context != null) {
                    holder.placeholderLayout.removeAllViews();
                    holder.shimmerFrameLayout.stopShimmerAnimation();
                    holder.shimmerFrameLayout.setVisibility(View.GONE);

                    if (result) {
                        AgendaAdapter.this.speakers = speakers.getSessionSpeakersResult();

                        if (AgendaAdapter.this.speakers != null && AgendaAdapter.this.speakers.size() > 0) {
                            setSpeakersData(holder, AgendaAdapter.this.speakers);

                        }
                    }
                }

            }

        });

        speakers.execute();
    }

    /**
     * Splits a name on single spaces. The first word becomes the first name and the second the
     * last name, and any later words are dropped. For example, "Ada Lovelace King" gives "Ada" and
     * "Lovelace"; a single word leaves the last name null.
     */
    private SpeakerIdentity getSpeakerIdentity(String speakerName){
        SpeakerIdentity speakerIdentity = new SpeakerIdentity();
        String[] splitSpeakerName = speakerName.split(" ");
        if(splitSpeakerName.length > 1){
            speakerIdentity.setFirstName(splitSpeakerName[0]);
            speakerIdentity.setLastName(splitSpeakerName[1]);
        }else{
            speakerIdentity.setFirstName(speakerName);
        }

        return speakerIdentity;
    }

    /**
     * Holds the two name parts used to build initials for speakers without a usable photo.
     */
    class SpeakerIdentity{

        private String firstName;
        private String lastName;

        String getFirstName() {
            return firstName;
        }

        void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        String getLastName() {
            return lastName;
        }

        void setLastName(String lastName) {
            this.lastName = lastName;
        }
    }
    /**
     * Rebuilds the expand area from scratch with one speaker_expand_item row per speaker, so
     * repeated calls never stack duplicate rows.
     */
    @SuppressLint("InflateParams")
    private void setSpeakersData(final ViewHolder holder, ArrayList<SpeakerV2> speakers) {

        holder.speakersExpandView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for(int i = 0; i < speakers.size(); i++ ){
            final SpeakerIdentity speakerIdentity = getSpeakerIdentity(speakers.get(i).getName());
            View addview = inflater.inflate(R.layout.speaker_expand_item,null);
            ImageView speakerImage = (ImageView) addview.findViewById(R.id.speaker_image);
            TextView speakerTV = (TextView)addview.findViewById(R.id.tv_speaker);
            TextView userName = (TextView)addview.findViewById(R.id.user_name);
            TextView userTitle = (TextView)addview.findViewById(R.id.title);
            TextView userCompany = (TextView)addview.findViewById(R.id.company);

            final SpeakerV2 speakerV2 = speakers.get(i);

            // An empty logo URL, or one containing "default.png", shows initials instead of an
            // image. For example, "Ada Lovelace" shows "AL", and a single name "Ada" shows "A".
            if (speakerV2.getLogoUrl().isEmpty() || speakerV2.getLogoUrl().contains("default.png")) {
                speakerTV.setVisibility(View.VISIBLE);
                speakerTV.setText("" + (speakerIdentity.getFirstName().isEmpty()?"":speakerIdentity.getFirstName().charAt(0)) +
                        ((speakerIdentity.getLastName() != null && !speakerIdentity.getLastName().isEmpty())?speakerIdentity.getLastName().charAt(0):""));

            } else {
                if (UtilFunctions.stringIsNotEmpty(speakerV2.getLogoUrl())) {
                    imageLoader.displayImage(speakerV2.getLogoUrl(), speakerImage, circleOptions);
                    speakerTV.setVisibility(View.GONE);

                }
            }

            userName.setText(speakerV2.getName());
            userTitle.setText(speakerV2.getTitle());
            userCompany.setText(speakerV2.getCompany());

            holder.speakersExpandView.addView(addview);

            // Each speaker row opens the speaker details screen with that speaker's id, the event
            // id and the "agenda-speakers" location tag.
            addview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SpeakerDetailsActivity.class);
                    intent.putExtra("location", "agenda-speakers");
                    intent.putExtra(context.getString(R.string.event_id), eventId);
                    intent.putExtra("speaker", speakerV2.getId());
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * True when the row continues a start-time block, that is, when getItemViewType is 1.
     */
    private boolean isTheSameBlock(int position){
        if(getItemViewType(position) == 1){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Queries Realm for SpeakerPreview records of the given session, removes duplicates by "id"
     * and copies the results into an ArrayList. It runs on every bind of a valid row.
     */
    public ArrayList<SpeakerPreview> getCachedSpeakersPreview(String currentItemId) {

        BrilatecApplication brilatecApplication = (BrilatecApplication) context.getApplicationContext();
        Realm realm = brilatecApplication.getRealmInstance();
        RealmResults<SpeakerPreview> speakerPreviewResult = realm.where(SpeakerPreview.class)
                .equalTo("sessionId", currentItemId).distinct("id");
        ArrayList<SpeakerPreview> speakerPreviewList = new ArrayList<>(speakerPreviewResult);

        return speakerPreviewList;
    }

    /**
     * Sets the speaker count label, the arrow glyph, the visibility of the expand area versus the
     * avatar strip, and up to five avatars, all from sessionIsExpanded and the cached previews.
     */
    private void loadSpeakerImages(ViewHolder holder, int position){

        List<SpeakerPreview> speakerPreviewList = getCachedSpeakersPreview(items.get(position).getId());
        int speakersCount = items.get(position).getSpeakersCount();


        if (speakersCount > 0){
            holder.speakersCountLayout.setVisibility(View.VISIBLE);
            // A count of exactly 1 gets the literal " Speaker" suffix; any other positive count
            // uses the speakers string resource.
            if (speakersCount ==1){
                holder.speakersCount.setText(speakersCount + " Speaker");
            }else{
                holder.speakersCount.setText(speakersCount + " " + context.getString(R.string.speakers));
            }
        }else {

            holder.speakersCountLayout.setVisibility(View.GONE);
        }

        // The expand area is shown only when the session has speakers and its map entry is true;
        // the arrow points up to match.
        if( (items.get(position).getSpeakersCount() > 0 && sessionIsExpanded != null && sessionIsExpanded.size() > 0 && sessionIsExpanded.containsKey(items.get(position).getId()))  && sessionIsExpanded.get(items.get(position).getId())){
            holder.speakersExpandView.setVisibility(View.VISIBLE);
            holder.arrowIcon.setText(context.getString(R.string.ic_arrow_up));
        }else {

            holder.speakersExpandView.setVisibility(View.GONE);
            holder.arrowIcon.setText(context.getString(R.string.ic_arrow_down));
        }

        // The avatar strip needs the sessionSpeakers feature enabled, at least one speaker, and a
        // map entry that is explicitly false, so it and the expand area are never shown together.
        if(AppConfiguration.getInstance().getActiveConfiguration().getFeatures().getEnabled().isSessionSpeakers() &&  items.get(position).getSpeakersCount() > 0 && sessionIsExpanded != null && sessionIsExpanded.containsKey(items.get(position).getId()) && sessionIsExpanded.get(items.get(position).getId()) == false){
            holder.speakerImagesLayout.setVisibility(View.VISIBLE);
        }else {
            holder.speakerImagesLayout.setVisibility(View.GONE);
        }
        // All five slots and the plus badge are hidden first, so a recycled row shows only the
        // slots this session fills; previews beyond the fifth are ignored.
        if(speakerPreviewList != null && speakerPreviewList.size() > 0) {
            int pluesSpeakers = speakersCount - 4;
            holder.speakerImage1Layout.setVisibility(View.GONE);
            holder.speakerImage2Layout.setVisibility(View.GONE);
            holder.speakerImage3Layout.setVisibility(View.GONE);
            holder.speakerImage4Layout.setVisibility(View.GONE);
            holder.speakerImage5Layout.setVisibility(View.GONE);
            holder.plusLayout.setVisibility(View.GONE);


            for (int i = 0; i < speakerPreviewList.size(); i++) {

                SpeakerIdentity speakerIdentity = getSpeakerIdentity(speakerPreviewList.get(i).getName());
                Log.e("SpeakerImage", UtilFunctions.stringIsNotEmpty(speakerPreviewList.get(0).getLogoUrl()) ? speakerPreviewList.get(i).getLogoUrl() : "emptyyy");
                if (i == 0) {


                    holder.speakerImage1Layout.setVisibility(View.VISIBLE);
                    if (speakerPreviewList.get(0).getLogoUrl().isEmpty() || speakerPreviewList.get(0).getLogoUrl().contains("default.png")) {
                        holder.speakerTxt1.setVisibility(View.VISIBLE);
                        holder.speakerTxt1.setText("" + (speakerIdentity.getFirstName().isEmpty()?"":speakerIdentity.getFirstName().charAt(0)) +
                                ((speakerIdentity.getLastName() != null && !speakerIdentity.getLastName().isEmpty())?speakerIdentity.getLastName().charAt(0):""));

                    } else {

                        if (UtilFunctions.stringIsNotEmpty(speakerPreviewList.get(0).getLogoUrl())) {
                            imageLoader.displayImage(speakerPreviewList.get(0).getLogoUrl(), holder.speakerImage1, circleOptions);
                            holder.speakerTxt1.setVisibility(View.GONE);


                        }
                    }

                } else if (i == 1) {

                    holder.speakerImage2Layout.setVisibility(View.VISIBLE);
                    if (speakerPreviewList.get(1).getLogoUrl().isEmpty() || speakerPreviewList.get(1).getLogoUrl().contains("default.png")) {
                        holder.speakerTxt2.setVisibility(View.VISIBLE);
                        holder.speakerTxt2.setText("" + (speakerIdentity.getFirstName().isEmpty()?"":speakerIdentity.getFirstName().charAt(0)) +
                                ((speakerIdentity.getLastName() != null && !speakerIdentity.getLastName().isEmpty())?speakerIdentity.getLastName().charAt(0):""));
                    }else{
                        if (UtilFunctions.stringIsNotEmpty(speakerPreviewList.get(1).getLogoUrl())) {
                            imageLoader.displayImage(speakerPreviewList.get(1).getLogoUrl(), holder.speakerImage2, circleOptions);
                            holder.speakerTxt2.setVisibility(View.GONE);

                        }
                    }

                } else if (i == 2) {
                    holder.speakerImage3Layout.setVisibility(View.VISIBLE);
                    if (speakerPreviewList.get(2).getLogoUrl().isEmpty() || speakerPreviewList.get(2).getLogoUrl().contains("default.png")) {
                        holder.speakerTxt3.setVisibility(View.VISIBLE);
                        holder.speakerTxt3.setText("" + (speakerIdentity.getFirstName().isEmpty()?"":speakerIdentity.getFirstName().charAt(0)) +
                                ((speakerIdentity.getLastName() != null && !speakerIdentity.getLastName().isEmpty())?speakerIdentity.getLastName().charAt(0):""));
                    }else{
                        if (UtilFunctions.stringIsNotEmpty(speakerPreviewList.get(2).getLogoUrl())) {
                            imageLoader.displayImage(speakerPreviewList.get(2).getLogoUrl(), holder.speakerImage3, circleOptions);
                            holder.speakerTxt3.setVisibility(View.GONE);

                        }
                    }

                } else if (i == 3) {

                    holder.speakerImage4Layout.setVisibility(View.VISIBLE);
                    if (speakerPreviewList.get(3).getLogoUrl().isEmpty() || speakerPreviewList.get(3).getLogoUrl().contains("default.png")) {
                        holder.speakerTxt4.setVisibility(View.VISIBLE);
                        holder.speakerTxt4.setText("" + (speakerIdentity.getFirstName().isEmpty()?"":speakerIdentity.getFirstName().charAt(0)) +
                                ((speakerIdentity.getLastName() != null && !speakerIdentity.getLastName().isEmpty())?speakerIdentity.getLastName().charAt(0):""));
                    }else{
                        if (UtilFunctions.stringIsNotEmpty(speakerPreviewList.get(3).getLogoUrl())) {
                            imageLoader.displayImage(speakerPreviewList.get(3).getLogoUrl(), holder.speakerImage4, circleOptions);
                            holder.speakerTxt4.setVisibility(View.GONE);

                        }
                    }

                } else if (i == 4) {

                    holder.speakerImage5Layout.setVisibility(View.VISIBLE);
                    if (speakerPreviewList.get(4).getLogoUrl().isEmpty() || speakerPreviewList.get(4).getLogoUrl().contains("default.png")) {
                        holder.speakerTxt5.setVisibility(View.VISIBLE);
                        holder.speakerTxt5.setText("" + (speakerIdentity.getFirstName().isEmpty()?"":speakerIdentity.getFirstName().charAt(0)) +
                                ((speakerIdentity.getLastName() != null && !speakerIdentity.getLastName().isEmpty())?speakerIdentity.getLastName().charAt(0):""));
                    }else{
                        if (UtilFunctions.stringIsNotEmpty(speakerPreviewList.get(4).getLogoUrl())) {
                            imageLoader.displayImage(speakerPreviewList.get(4).getLogoUrl(), holder.speakerImage5, circleOptions);
                            holder.speakerTxt5.setVisibility(View.GONE);

                        }
                    }

                }
            }

            // Above five speakers, the fifth slot gives way to a badge of speakersCount - 4. For
            // example, 7 speakers show four avatars and "3+"; exactly 5 speakers show all five
            // avatars and no badge.
            if (speakersCount > 5){
                holder.speakerImage5Layout.setVisibility(View.GONE);
                holder.plusLayout.setVisibility(View.VISIBLE);
                holder.plusSpeaker6Image.setVisibility(View.VISIBLE);
                holder.plusSpeaker6Image.setText(pluesSpeakers + "" + "+");
            }
        }
    }

}
