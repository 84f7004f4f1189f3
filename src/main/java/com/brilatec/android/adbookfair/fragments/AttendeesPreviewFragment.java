/*
 * Fills a card with up to seven round attendee avatars and a title for one event, and opens the
 * attendee list when the card is tapped. On view creation it takes the event id and menu item from
 * saved state or from the arguments, and passes true to the listener. It then either redraws
 * attendees it already holds or starts a load chain. That chain reads attendees-with-image from
 * cache and then the network, and its callback goes on to the plain attendee load. Each loader
 * draws a list once it has seven or more entries, and passes true to the listener when the plain
 * list has fewer than seven.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AttendeesListActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.AttendeeWithImage;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventAttendeesServiceV2;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

public class AttendeesPreviewFragment extends TrackedFragment {

    public Activity activity;
    protected ConfigurationObject configurationObject;
    protected BaseMenuItem menuItem;
    int total;
    TextView rsvp_count;
    LinearLayout attendeesCard;
    ArrayList<AttendeeV2> attendees;
    ArrayList<AttendeeWithImage> attendeesWithImage;
    public String eventId;
    Typeface font;
    Resources res;
    LayoutInflater inflate;
    int width;
    ImageLoader imageLoader;
    DisplayImageOptions circleOptions;
    List<ImageView> attendeesImageViewArrayList;
    /**
     * These seven slot ids set the most avatars that can be shown. Their order is the order in
     * which list entries fill the slots.
     */
    int[] attendeesImageIds = {R.id.attendee_image_1, R.id.attendee_image_2, R.id.attendee_image_3, R.id.attendee_image_4, R.id.attendee_image_5, R.id.attendee_image_6, R.id.attendee_image_7};
    /**
     * The listener gets true before loading and when fewer than seven plain attendees come back.
     * It gets false just before avatars are drawn.
     */
    private AttendeesPreviewFragment.OnHideAttendeeCardListener onHideAttendeeCardListener;

    public AttendeesPreviewFragment() {
        super();
    }

    public ArrayList<AttendeeV2> getAttendees() {
        return attendees;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.event_details_attendee_preview_flow_fragment, container, false);

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        activity = getActivity();
        inflate = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.res = activity.getResources();
        font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        width = res.getDimensionPixelSize(R.dimen.attendee_preview);

        imageLoader = ImageLoader.getInstance();
        // A corner radius of half the thumbnail size turns each square image into a circle. For
        // example, a width of 80 px gives a radius of 40. The default profile drawable shows while
        // each image loads.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(width / 2))
                .cacheInMemory(true
                )
                .cacheOnDisc(true
                )
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        attendeesImageViewArrayList = new ArrayList<>();

        initView(view);
        Bundle args = getArguments();
        // Saved state takes priority over the arguments. The attendee list is only restored from
        // saved state; otherwise it stays null and updateAttendees starts a fresh load.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
            menuItem = Parcels.unwrap(savedInstanceState.getParcelable("KEY_ITEM_MENU"));
            attendees = (ArrayList<AttendeeV2>) savedInstanceState.getSerializable(activity.getString(R.string.const_attendees));
        } else if (args != null) {
            eventId = args.getString(activity.getString(R.string.event_id));
            menuItem = Parcels.unwrap(args.getParcelable("KEY_ITEM_MENU"));
        }
        // The listener only receives this call if setOnHideAttendeeCardListener ran before
        // onCreateView.
        if (onHideAttendeeCardListener != null)
            onHideAttendeeCardListener.onHideAttendeeCardListener(true);
        // A non-empty attendee list is redrawn directly, with no service call. Otherwise the
        // image-first load chain starts.
        updateAttendees();

        // The cached reads inside the loaders are synchronous, so they have already run by this
        // point. Only the network requests are still pending.
        new DeleteFromRealmById(activity).deleteObjectFromRealm(eventId, DeletedType.ATTENDEES);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This uses the same string-resource key that onCreateView reads back.
        savedInstanceState.putString(getString(R.string.event_id), eventId);
        savedInstanceState.putParcelable("KEY_ITEM_MENU", Parcels.wrap(menuItem));
    }

    void initView(View view) {
        attendeesCard = (LinearLayout) view.findViewById(R.id.attendees_card);
        rsvp_count = (TextView) view.findViewById(R.id.rsvp_count);
        // Slot views are added in attendeesImageIds order, so list index i maps to slot i.
        for (int i : attendeesImageIds)
            attendeesImageViewArrayList.add((ImageView) view.findViewById(i));
        attendeesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttendees();
            }
        });
    }

    /**
     * Every bottom tab is checked. If any tab's type equals "attendees", ignoring case, the host
     * is cast to HomeActivity and switched to its attendees tab, and no activity is launched.
     * Otherwise a list activity opens for this event with custom transition animations.
     */
    public void openAttendees() {
        BottomTabItem[] bottomTabItemArrayList = configurationObject.getBottomTabs();
        boolean pushAttendeesListActivity = true;
        for (BottomTabItem bottomTabItem : bottomTabItemArrayList) {
            if (bottomTabItem.getType().equalsIgnoreCase("attendees")) {
                ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getAttendeesTabIndex());
                pushAttendeesListActivity = false;
            }
        }
        if(pushAttendeesListActivity){
            Intent attendeesIntent = new Intent(activity, AttendeesListActivity.class);
            attendeesIntent.putExtra(getString(R.string.event_id), eventId);
            startActivity(attendeesIntent);
            activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    /**
     * This method reads the cache first, then refreshes from the network. In the network callback
     * the plain list is drawn only if no image list of seven exists yet and the plain list has at
     * least seven. For example, 12 plain and 3 with image draws the plain list. With 12 plain and
     * 9 with image, the first two tests fail and the image list is redrawn.
     */
    private void callAttendees() {

        if (isAdded()) {
            final GetEventAttendeesServiceV2 getattendeesservice = new GetEventAttendeesServiceV2(activity, eventId, 1);
            if (UserSession.isCacheEnabled(activity)) {
                // Caching is switched on before execute, so the network result is also stored.
                getattendeesservice.setAddToCache(true);
                attendees = getattendeesservice.getCachedResult();
                if ((attendeesWithImage == null || attendeesWithImage.size() < 7) && attendees != null && attendees.size() >= 7)
                    setAttendeesData();
                else if (attendees != null && attendees.size() < 7) {
                    if (onHideAttendeeCardListener != null)
                        onHideAttendeeCardListener.onHideAttendeeCardListener(true);
                }

            }
            // if network avaliable do network call :v
            if (isNetworkAvailable()) {
                getattendeesservice.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean result) {
                        // The callback can arrive after the fragment has detached. Without this
                        // check, activity and view access would run on a fragment that is no
                        // longer attached.
                        if (isAdded() && result) {

                            attendees = getattendeesservice
                                    .getAttendeesResult();
                            if ((attendeesWithImage == null || attendeesWithImage.size() < 7) && attendees != null && attendees.size() >= 7)
                                setAttendeesData();
                            else if (attendees != null && attendees.size() < 7) {
                                if (onHideAttendeeCardListener != null)
                                    onHideAttendeeCardListener.onHideAttendeeCardListener(true);
                            } else if (attendeesWithImage != null && attendeesWithImage.size() >= 7)
                                setAttendeesDataWithImages();


                        }
                    }
                });
                getattendeesservice.execute();
            }
        }
    }

    /**
     * This method loads attendees that have images first. The plain load in callAttendees starts
     * only from this network callback, so with no network only the cached image list is used.
     */
    private void callAttendeesWithImage() {

        if (isAdded()) {
            final GetEventAttendeesServiceV2 getattendeesservice = new GetEventAttendeesServiceV2(activity, eventId, 1);
            getattendeesservice.setWithImage(true);
            if (UserSession.isCacheEnabled(activity)) {
                getattendeesservice.setAddToCache(true);
                attendeesWithImage = getattendeesservice.getImagesCachedResult();
                if (attendeesWithImage != null && attendeesWithImage.size() >= 7)
                    setAttendeesDataWithImages();

            }
            // if network avaliable do network call :v
            if (isNetworkAvailable()) {
                getattendeesservice.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean result) {
                        if (isAdded()) {
                            if (result) {

                                attendeesWithImage = getattendeesservice
                                        .getAttendeesWithImage();
                                if (attendeesWithImage != null && attendeesWithImage.size() >= 7)
                                    setAttendeesDataWithImages();
                            }
                            // The plain load is chained even when the image request failed, so the
                            // card can still fill from plain attendees.
                            callAttendees();
                        }
                    }
                });
                getattendeesservice.execute();
            }
        }
    }


    /**
     * This method is public so the host can trigger a refresh. A held list of any size above zero
     * is drawn here without the seven-entry check that the loaders apply.
     */
    public void updateAttendees() {
        if (attendees != null && attendees.size() > 0)
            setAttendeesData();
        else callAttendeesWithImage();
    }

    /**
     * This method expects attendees to be non-null. The title count comes from UserSession's
     * stored total, not from the list size.
     */
    private void setAttendeesData() {
        if (onHideAttendeeCardListener != null)
            onHideAttendeeCardListener.onHideAttendeeCardListener(false);
        int count = attendees.size();
        total = UserSession.getAttendeesCount(activity, eventId);
        setAttendeeCardTitle();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // The break stops at the seventh avatar, because there are only seven slot views.
                // A list of 20 attendees draws indices 0 to 6.
                if (i == 7) {
                    break;
                }
                AttendeeV2 attendee = attendees.get(i);
                View view = attendeesImageViewArrayList.get(i);
                imageLoader.displayImage(attendee.getAvatar().getLarge(), (ImageView) view, circleOptions);
            }
        }
    }

    /**
     * A non-empty menu item name overrides the count. Otherwise a total of exactly 1 uses the
     * singular string, and every other total, including 0, uses the plural. The number is
     * formatted for the default locale, so 1234 shows as "1,234" in US English.
     */
    private void setAttendeeCardTitle() {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        Spanned title = null;
        if (menuItem != null && UtilFunctions.stringIsNotEmpty(menuItem.getName()))
            title = new SpannableString(menuItem.getName());
        else if (total == 1) {
            title = Html.fromHtml("<b>" + numberFormat.format(total) + "</b> <font color='#FFFFFF'>" + activity.getString(R.string.person_attending) + "</font>");
        } else {
            title = Html.fromHtml("<b>" + numberFormat.format(total) + "</b> <font color='#FFFFFF'>" + activity.getString(R.string.people_attending) + "</font>");
        }
        if (title != null)
            rsvp_count.setText(title);
        else
            rsvp_count.setVisibility(View.GONE);
    }

    /**
     * This mirrors setAttendeesData but for the list with images, and expects attendeesWithImage
     * to be non-null.
     */
    private void setAttendeesDataWithImages() {
        if (onHideAttendeeCardListener != null)
            onHideAttendeeCardListener.onHideAttendeeCardListener(false);
        int count = attendeesWithImage.size();
        total = UserSession.getAttendeesCount(activity, eventId);
        setAttendeeCardTitle();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (i == 7) {
                    break;
                }
                AttendeeWithImage attendee = attendeesWithImage.get(i);
                View view = attendeesImageViewArrayList.get(i);
                imageLoader.displayImage(attendee.getAvatar().getLarge(), (ImageView) view, circleOptions);
            }
        }
    }

    /**
     * onCreateView overwrites this value whenever saved state or arguments exist. So a value set
     * here only lasts when the fragment is created with neither.
     */
    public void setEventId(String id) {
        this.eventId = id;
    }

    public interface OnHideAttendeeCardListener {
        /**
         * The boolean is the value this fragment sends: true before loading or when there are too
         * few attendees, false when drawing.
         */
        void onHideAttendeeCardListener(boolean show);
    }

    /**
     * Set this before the view is created, or the initial call in onCreateView goes nowhere.
     */
    public void setOnHideAttendeeCardListener(AttendeesPreviewFragment.OnHideAttendeeCardListener
                                                      onHideAttendeeCardListener) {
        this.onHideAttendeeCardListener = onHideAttendeeCardListener;
    }


}
