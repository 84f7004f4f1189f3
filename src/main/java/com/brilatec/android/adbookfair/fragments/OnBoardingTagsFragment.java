/*
 * Lets the logged-in attendee of one event pick networking tags, then saves the choice and asks
 * the host activity to move on. When the view is created it reads the host intent, resolves the
 * attendee (cached by session id, or fetched by user id) and loads the attendee tag group from
 * cache or server. Both loads fill or read selectedTags and end in handleSelectedTags, which
 * rebuilds the tag view. Whichever load finishes last draws the marked tags. Apply sends
 * selectedTags to the update service; on success the returned tags are written to Realm and the
 * next screen opens.
 */
package com.brilatec.android.adbookfair.fragments;

import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.OnBoardingTagsActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AttendeeTag;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.Tag;
import com.brilatec.android.adbookfair.data.TagGroupName;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesByUserIdServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetTagsService;
import com.brilatec.android.adbookfair.retrofitservices.UpdateAttendeeTagsService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.widget.AttendeeTagView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingTagsFragment extends Fragment {

    private View view;

    protected TextView skipTextView, applytxt;
    public AttendeeTagView tagView;
    RelativeLayout applyLayout;
    ProgressBar loader;
    public String eventId;
    List<Tag> tags;
    /**
     * Ids of the chosen tags. They are seeded from the attendee's network tags, changed by the tag
     * view listener and sent as-is when saving.
     */
    public ArrayList<String> selectedTags;
    private boolean isEditTagsActive;
    /**
     * Comes from the session or from the by-user-id callback, and is the id the update service
     * saves to.
     */
    private String attendeeId;
    AttendeeV2 attendee;


    /**
     * Casts the host, so this fragment only works inside OnBoardingTagsActivity. Skip passes false
     * and a successful save passes true.
     */
    protected void openNextActivity(boolean isEditing) {
        ((OnBoardingTagsActivity) getActivity()).startNextActivity(isEditing);
    }

    /**
     * No arguments bundle is set; every input is read later from the host activity's intent and
     * the session.
     */
    public static OnBoardingTagsFragment newInstance() {
        OnBoardingTagsFragment onBoardingInterestFragment = new OnBoardingTagsFragment();
        return onBoardingInterestFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.onboarding_tags_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        skipTextView = (TextView) toolbar.findViewById(R.id.skip_text_view);
        tagView = (AttendeeTagView) view.findViewById(R.id.tags);

        applytxt = (TextView) view.findViewById(R.id.apply_textview);
        applyLayout = (RelativeLayout) view.findViewById(R.id.apply_layout);
        selectedTags = new ArrayList<>();

        loader = (ProgressBar) view.findViewById(R.id.tags_loader);

        // On API 19+ the multiply colour has zero RGB, so each channel becomes 0 plus the add
        // colour and the spinner is tinted exactly color_6. Older versions multiply the drawable
        // by color_6 instead.
        if (Build.VERSION.SDK_INT >= 19)
            loader.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, getResources().getColor(R.color.color_6)));
        else
            loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_6), PorterDuff.Mode.MULTIPLY);


        // The edit_option extra picks edit mode (save label, no skip, theme colours) over
        // first-run onboarding.
        isEditTagsActive = getActivity().getIntent().getBooleanExtra("edit_option", false);

        if (isEditTagsActive) {
            applytxt.setText(R.string.save_changes);
            skipTextView.setVisibility(View.GONE);

            applytxt.setTextColor(getResources().getColor(R.color.theme3));
            applyLayout.setBackgroundColor(getResources().getColor(R.color.theme2));
        } else {
            applytxt.setText(getString(R.string.continue_txt));
        }

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextActivity(false);
            }
        });

        // Read before anything else because the session lookup and every service below are keyed
        // by this event id.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));

        // A stored attendee id for this event allows a cache read; without one the attendee is
        // fetched by the logged-in user.
        attendeeId = UserSession.getUserLoggedAttendeeId(getActivity(), eventId);
        if (attendeeId != null) {
            getAttendeeById(attendeeId);
        } else {
            getAttendeeByUserId();
        }

        // Runs after the attendee lookup. On the cached path, handleSelectedTags has already run
        // while tags was still null and did nothing, so the drawing here is what shows those
        // selections.
        getNetworkingTags();

        // Keeps selectedTags in step with taps. remove drops only the first equal id string.
        tagView.setOnTagSelectListener(new AttendeeTagView.OnTagSelectListener() {
            @Override
            public void onTagSelected(Tag tag, int position, boolean isSelected) {
                if (isSelected) {
                    selectedTags.add(tag.getId());
                } else {
                    selectedTags.remove(tag.getId());
                }
            }
        });

        handleApplyLayoutClick();

        ((TextView) view.findViewById(R.id.edit_interests_msg)).setVisibility(View.VISIBLE);
    }


    /**
     * Uses the cached tag list when it has entries, and otherwise fetches and caches it. The
     * cached result is used as a list with no null check. The callback is ignored when the
     * fragment is detached or the fetch failed, so the view then stays empty.
     */
    private void getNetworkingTags() {

        final GetTagsService getNetworkingTags = new GetTagsService(getActivity(), eventId, TagGroupName.ATTENDEE.getValue());

        tags = getNetworkingTags.getCachedResult();

        // Nothing cached yet: fetch from the server and cache the result
        if (tags.size() == 0) {

            getNetworkingTags.setAddToCache(true);

            getNetworkingTags.execute();

            getNetworkingTags.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean isCompletedSuccessfully) {
                    if (isAdded() && isCompletedSuccessfully) {
                        tags = getNetworkingTags.getTags();
                        handleSelectedTags();
                    }
                }
            });
        } else
            handleSelectedTags();
    }

    /**
     * Does nothing while tags is null or empty, so an early call waits for the tag load. The view
     * is emptied first so repeated calls rebuild rather than append.
     */
    private void handleSelectedTags() {

        if (tags != null && tags.size() > 0) {
            if (tagView.getTags().size() > 0) {
                tagView.setmTags(new ArrayList<Tag>());
            }
            for (int i = 0; i < tags.size(); i++) {
                for (int j = 0; j < selectedTags.size(); j++) {
                    // Ids match case-insensitively. For example, tag id "B" with selectedTags
                    // ["b"] is marked selected. Flags are only ever set to true here, never
                    // cleared.
                    if (tags.get(i).getId().equalsIgnoreCase(selectedTags.get(j))) {
                        tags.get(i).setSelected(true);
                        break;
                    }
                }
                tagView.add(tags.get(i));
            }
            // drawTags builds the tag views; invalidate and requestLayout make the changed set
            // redraw and resize.
            tagView.drawTags();
            tagView.invalidate();
            tagView.requestLayout();
        }
    }

    private void getAttendeeById(String attendee_id) {

        GetAttendeesServiceV2 getAttendeesService = new GetAttendeesServiceV2(getActivity(), eventId, attendee_id);

        // The cached attendee is read only when caching is on. If caching is off, or nothing is
        // cached, the attendee is fetched by the logged-in user instead.
        if (UserSession.isCacheEnabled(getActivity())) {
            getAttendeesService.setAddToCache(true);

            attendee = getAttendeesService.getCachedResult();

            if (attendee != null) {

                if (attendee != null) {
                    // Seeds the selection from the cached attendee's tags before the view is
                    // drawn.
                    List<AttendeeTag> attendeeTags = attendee.getNetworkTags();
                    for (int i = 0; i < attendeeTags.size(); i++) {
                        selectedTags.add(attendeeTags.get(i).getId());
                    }
                }
                handleSelectedTags();
            }
        }

        if (attendee == null) {
            getAttendeeByUserId();
        }

    }

    /**
     * Only the text view gets the listener, not the surrounding layout. The loader stays visible
     * until the update callback hides it.
     */
    public void handleApplyLayoutClick() {
        applytxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loader.setVisibility(View.VISIBLE);
                updateAttendeeNetworkingTags();
            }
        });
    }


    private void updateAttendeeNetworkingTags() {

        // selectedTags is passed as it stands at the moment of the tap.
        final UpdateAttendeeTagsService updateAttendeeTagsService = new UpdateAttendeeTagsService(getActivity(), attendeeId, selectedTags, TagGroupName.ATTENDEE.getValue());

        updateAttendeeTagsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean isCompletedSuccessfully) {

                // The loader is hidden on failure too; the user stays on this screen and can tap
                // again.
                if (isAdded()) {
                    loader.setVisibility(View.GONE);

                    if (isCompletedSuccessfully) {

                        Realm realm = ((BrilatecApplication) getActivity().getApplicationContext()).getRealmInstance();
                        if (attendee != null) {
                            // The setter and the upsert share one write transaction, so the
                            // locally stored attendee gets the tags the server returned. This step
                            // is skipped when no attendee was loaded.
                            realm.beginTransaction();
                            attendee.setNetworkTags(updateAttendeeTagsService.getResult());
                            realm.copyToRealmOrUpdate(attendee);
                            realm.commitTransaction();
                        }

                        // Opens the next screen with true after any successful save, in either
                        // mode.
                        openNextActivity(true);
                    }
                }
            }
        });

        updateAttendeeTagsService.execute();
    }


    /**
     * Used when no attendee id is stored for the event, or the cached attendee could not be read.
     * Caching follows the session setting.
     */
    protected void getAttendeeByUserId() {
        User user = ((BrilatecApplication) getActivity().getApplication()).getLoggedInUser();

        final GetAttendeesByUserIdServiceV2 getAttendeesByUserIdService = new GetAttendeesByUserIdServiceV2(getActivity(), user.getId(), eventId);

        if (UserSession.isCacheEnabled(getActivity()))
            getAttendeesByUserIdService.setAddToCache(true);

        getAttendeesByUserIdService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean isCompletedSuccessfully) {
                if (isAdded() && isCompletedSuccessfully) {

                    attendee = getAttendeesByUserIdService.getAttendeeResult();

                    if (attendee != null) {
                        // Storing the id lets later openings for this event take the by-id cache
                        // path. The field is set too, so a save targets this attendee.
                        UserSession.setUserLoggedAttendeeId(getActivity(), eventId, getAttendeesByUserIdService.getAttendeeResult().getAttendee_id());
                        attendeeId = attendee.getAttendee_id();

                        if (attendee != null) {
                            List<AttendeeTag> attendeeTags = attendee.getNetworkTags();
                            for (int i = 0; i < attendeeTags.size(); i++) {
                                selectedTags.add(attendeeTags.get(i).getId());
                            }
                        }
                        // Draws at once if the tags are already loaded; otherwise the tag callback
                        // draws later using these ids.
                        handleSelectedTags();
                    }
                }
            }
        });

        getAttendeesByUserIdService.execute();

    }

}
