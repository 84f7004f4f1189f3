/*
 * Shows the signed-in user's bookmarks of one type for an event in a swipe-to-refresh list, and
 * lets the user open, delete or locate each one. GetUserBookmarksService fetches the items; its
 * callback stores them in the list field for the type and attaches a fresh BookmarksAdapter. A row
 * click records its position in selectedPosition, which deleteBookmark and onActivityResult then
 * read. For a guest user, loading waits until GuestLoginObserver reports a login, and
 * onDestroyView unregisters the fragment again.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.activities.PartnerDetailsActivity;
import com.brilatec.android.adbookfair.activities.SpeakerDetailsActivity;
import com.brilatec.android.adbookfair.activities.SponsorDetailsActivity;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.activities.VenueWebViewActivity;
import com.brilatec.android.adbookfair.adapter.BookmarksAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.GetUserBookmarksService;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.IBookmark;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;

/**
 * Shows one kind of bookmark, chosen by the type string in its arguments, and keeps the loaded
 * items in the list for that type. The other lists stay null.
 */
public class BookmarksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IBookmark, OnGuestLoggedIn {

    /**
     * Type string taken from the arguments; every branch below compares against it to pick which
     * list and adapter setter to use.
     */
    private String bookmarkType;
    public static String BOOKMARK_TYPE_KEY = "bookmark";
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView bookmarksList;
    private BookmarksAdapter adapter;
    private String eventId;
    private ArrayList<Exhibitor> exhibitors;
    private ArrayList<AttendeeV2> attendees;
    private ArrayList<Partner> partners;
    private ArrayList<SpeakerV2> speakers;
    private ArrayList<SponsorV2> sponsors;
    /**
     * Adapter position of the last clicked row. The delete call and the return from a details
     * screen both use it as an index into the current type's list.
     */
    private int selectedPosition;
    View msgLayout;
    TextView iconTxt, emptyTxt;
    /**
     * Static, so one flag is shared by every instance. When onActivityResult finds it false, it
     * drops the selected row and sets it back to true.
     */
    public static boolean BOOKMARK_STATUS = true;

    /**
     * Puts the type in the arguments bundle, so it is kept when the system recreates the fragment.
     * onCreateView reads it back and needs it to be present.
     */
    public static BookmarksFragment newInstance(String type) {
        BookmarksFragment bookmarksFragment = new BookmarksFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BOOKMARK_TYPE_KEY, type);
        bookmarksFragment.setArguments(bundle);
        return bookmarksFragment;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so that a later guest login cannot start a load that touches views which no
        // longer exist.
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean success) {
        // Reloads even when success is false; getUserBookmarks then checks the network and the
        // service result itself.
        getUserBookmarks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark_list, container, false);
        bookmarkType = getArguments().getString(BOOKMARK_TYPE_KEY);
        // The event id comes from the host activity's intent, not from the fragment arguments.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        emptyTxt = (TextView) view.findViewById(R.id.Text);
        msgLayout = view.findViewById(R.id.msg_layout);
        iconTxt = (TextView) view.findViewById(R.id.icon);
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
        swipeLayout.setOnRefreshListener(this);
        bookmarksList = (RecyclerView) view.findViewById(R.id.list);
        bookmarksList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A guest only registers here and loads nothing until onGuestLoggedInDone runs; other
        // users load at once.
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
        } else {
            getUserBookmarks();
        }

        return view;
    }

    /**
     * Reloads the type's list; the callback replaces the list and the adapter together, so the rows on
     * screen and the list that clicks read stay the same until then.
     */
    @Override
    public void onRefresh() {
        getUserBookmarks();
    }

    @Override
    public void bookmark() {

    }

    @Override
    public void checkBookmarks() {

    }

    @Override
    public void deleteBookmark() {
        DeleteBookmarkService deleteBookmarkService = null;
        // Taken before the request starts, so the callback removes this object even if another
        // click changes selectedPosition meanwhile.
        final Object item = getSelectedItem(selectedPosition);
        if (bookmarkType.equals(BookmarkType.SPEAKERPROFILE.getValue())) {
            deleteBookmarkService = new DeleteBookmarkService(getActivity(), bookmarkType,
                    speakers.get(selectedPosition).getId());
        } else if (bookmarkType.equals(BookmarkType.ATTENDEE.getValue())) {
            deleteBookmarkService = new DeleteBookmarkService(getActivity(), bookmarkType,
                    attendees.get(selectedPosition).getAttendee_id());
        } else if (bookmarkType.equals(BookmarkType.EXHIBITOR.getValue())) {
            deleteBookmarkService = new DeleteBookmarkService(getActivity(), bookmarkType,
                    exhibitors.get(selectedPosition).getId());
        } else if (bookmarkType.equals(BookmarkType.SPONSOR.getValue())) {
            // Sponsor and partner ids are turned into a string by appending an empty string; the
            // other types pass their id directly.
            deleteBookmarkService = new DeleteBookmarkService(getActivity(), bookmarkType,
                    sponsors.get(selectedPosition).getId() + "");
        } else if (bookmarkType.equals(BookmarkType.PARTNER.getValue())) {
            deleteBookmarkService = new DeleteBookmarkService(getActivity(), bookmarkType,
                    partners.get(selectedPosition).getId() + "");
        }
        deleteBookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // The callback can arrive after the fragment is detached, when the adapter and
                // views must not be touched.
                if (!isAdded())
                    return;
                // On failure the list stays as it is, so the row stays on screen.
                if (result) {
                    if (bookmarkType.equals(BookmarkType.SPEAKERPROFILE.getValue())) {
                        speakers.remove(item);
                    } else if (bookmarkType.equals(BookmarkType.ATTENDEE.getValue())) {
                        attendees.remove(item);
                    } else if (bookmarkType.equals(BookmarkType.EXHIBITOR.getValue())) {
                        exhibitors.remove(item);
                    } else if (bookmarkType.equals(BookmarkType.SPONSOR.getValue())) {
                        sponsors.remove(item);
                    } else if (bookmarkType.equals(BookmarkType.PARTNER.getValue())) {
                        partners.remove(item);
                    }
                    adapter.notifyDataSetChanged();
                    // Deleting the last row shows the empty message, the same as a load that
                    // returns nothing.
                    if (adapter.getItemCount() == 0)
                        showNoResultsMsg();
                }
            }
        });
        // With no network the service is built but never run, and nothing is removed.
        if (isNetworkAvailable())
            deleteBookmarkService.execute();
        else noInternetMessage();
    }

    @Override
    public void getUserBookmarks() {
        if (isNetworkAvailable()) {
            // Posted rather than set at once, because onCreateView calls this method before the
            // layout has been attached and measured.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            final GetUserBookmarksService getUserBookmarksService = new GetUserBookmarksService(getActivity(), bookmarkType, 1,
                    eventId);

            getUserBookmarksService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean result) {
                    // Turned off before the result check, so the spinner stops on failure as well.
                    swipeLayout.setRefreshing(false);
                    if (!result)
                        return;

                    // Only when attached, because the new adapter needs getActivity and the views.
                    if (isAdded()) {
                        adapter = new BookmarksAdapter(getActivity(), bookmarkType, onItemClickListener);
                        if (bookmarkType.equals(BookmarkType.SPEAKERPROFILE.getValue())) {
                            speakers = getUserBookmarksService.getSpeakers();
                            adapter.setSpeakers(speakers);
                        } else if (bookmarkType.equals(BookmarkType.EXHIBITOR.getValue())) {
                            exhibitors = getUserBookmarksService.getExhibitors();
                            adapter.setExhibitors(exhibitors);
                        } else if (bookmarkType.equals(BookmarkType.SPONSOR.getValue())) {
                            sponsors = getUserBookmarksService.getSponsors();
                            adapter.setSponsors(sponsors);
                        } else if (bookmarkType.equals(BookmarkType.PARTNER.getValue())) {
                            partners = getUserBookmarksService.getPartners();
                            adapter.setPartners(partners);
                        } else {
                            attendees = getUserBookmarksService.getAttendees();
                            adapter.setAttendees(attendees);
                        }

                        // The new adapter is always attached. An empty result also shows the
                        // no-results message, and rows hide it.
                        bookmarksList.setAdapter(adapter);
                        if (adapter.getItemCount() > 0)
                            msgLayout.setVisibility(View.GONE);
                        else if (isAdded())
                            showNoResultsMsg();
                    }
                }
            });

            getUserBookmarksService.execute();
        } else {
            noInternetMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result code. Removal is by index, so selectedPosition
        // must still point at the row that was opened.
        if (!BOOKMARK_STATUS) {
            if (bookmarkType.equals(BookmarkType.SPEAKERPROFILE.getValue())) {
                speakers.remove(selectedPosition);
            } else if (bookmarkType.equals(BookmarkType.ATTENDEE.getValue())) {
                attendees.remove(selectedPosition);
            } else if (bookmarkType.equals(BookmarkType.EXHIBITOR.getValue())) {
                exhibitors.remove(selectedPosition);
            } else if (bookmarkType.equals(BookmarkType.SPONSOR.getValue())) {
                sponsors.remove(selectedPosition);
            } else if (bookmarkType.equals(BookmarkType.PARTNER.getValue())) {
                partners.remove(selectedPosition);
            }
            BOOKMARK_STATUS = true;
            // Only the adapter is notified. The message layout is not updated here, even when the
            // list becomes empty.
            adapter.notifyDataSetChanged();
        }
    }

    BookmarksAdapter.OnItemClickListener onItemClickListener = new BookmarksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                // The bookmark icon deletes, the navigate view opens the venue map, and any other
                // view opens the details screen for the row's type.
                if (view.getId() == R.id.bookmark_status) {
                    deleteBookmark();
                } else if (view.getId() == R.id.navigate) {
                    // Always looks up the position in the exhibitor list, whatever the current
                    // type is.
                    navigate(exhibitors.get(position).getTMap());
                } else {
                    Intent intent = new Intent();
                    // Compares against literal type names. If none matches, the empty Intent from
                    // above is passed on unchanged.
                    switch (bookmarkType) {
                        case "SpeakerProfile":
                            intent = new Intent(getActivity(), SpeakerDetailsActivity.class);
                            intent.putExtra(getActivity().getString(R.string.event_id), eventId);
                            intent.putExtra("speaker", (speakers.get(position)).getId());
                            break;
                        case "Attendee":
                            intent = new Intent(getActivity(), UserEventCardActivity.class);
                            AttendeeV2 attendee = attendees.get(position);
                            Log.d("attendeeid", "attendee id is: " + attendee.getAttendee_id());
                            intent.putExtra(getString(R.string.user), attendee.getUser_id());
                            intent.putExtra("attendee_id", attendee.getAttendee_id());
                            intent.putExtra(getString(R.string.event_id), eventId);
                            break;
                        case "Exhibitor":
                            intent = new Intent(getActivity(), ExhibitorDetailsActivity.class);
                            intent.putExtra(getActivity().getString(R.string.event_id), eventId);
                            intent.putExtra("exhibitor-id", (exhibitors.get(position)).getId());
                            break;
                        case "Partner":
                            intent = new Intent(getActivity(), PartnerDetailsActivity.class);
                            intent.putExtra(getActivity().getString(R.string.event_id), eventId);
                            intent.putExtra(getActivity().getString(R.string.const_partners), partners.get(position).getId());
                            break;
                        case "Sponsor":
                            intent = new Intent(getActivity(), SponsorDetailsActivity.class);
                            intent.putExtra(getActivity().getString(R.string.event_id), eventId);
                            intent.putExtra(getActivity().getString(R.string.const_sponsors),
                                    sponsors.get(position).getId());
                            // Sponsors also pass their level id, besides the shared event id and
                            // the item id.
                            intent.putExtra("sponsor_level_id", sponsors.get(position).getSponsor_level_id());
                            break;
                        default:
                            break;
                    }
                    // Request code 1, so onActivityResult runs on return and can drop the row if
                    // its bookmark was removed on that screen.
                    startActivityForResult(intent, 1);
                }
            }
        };

    /**
     * Opens the map page in a web view and passes the event id and the map id as extras.
     */
    protected void navigate(String TMap_id) {
        Intent intent = new Intent(getActivity(), VenueWebViewActivity.class);
        intent.putExtra("linkUrl", "http://tmaps-embed.s3-website-eu-west-1.amazonaws.com");
        intent.putExtra(getActivity().getString(R.string.event_id), eventId);
        intent.putExtra("id", TMap_id);
        // Started from the activity, so this fragment's onActivityResult is not called on return.
        getActivity().startActivity(intent);
    }

    protected boolean isNetworkAvailable() {
        return UtilFunctions.isNetworkAvailable(getActivity());
    }

    protected void noInternetMessage() {
        UtilFunctions.noInternetMessage(getActivity());
    }

    /**
     * Shows the message layout with the no-bookmarks text and hides the icon view inside it.
     */
    private void showNoResultsMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.no_bookmarks_results_msg));
        iconTxt.setVisibility(View.GONE);
    }

    /**
     * Returns null for a type matching none of the five names. An index outside the list throws,
     * as ArrayList.get does.
     */
    private Object getSelectedItem(int position) {
        if (bookmarkType.equals(BookmarkType.SPEAKERPROFILE.getValue())) return speakers.get(position);
        if (bookmarkType.equals(BookmarkType.ATTENDEE.getValue())) return attendees.get(position);
        if (bookmarkType.equals(BookmarkType.EXHIBITOR.getValue())) return exhibitors.get(position);
        if (bookmarkType.equals(BookmarkType.SPONSOR.getValue())) return sponsors.get(position);
        if (bookmarkType.equals(BookmarkType.PARTNER.getValue())) return partners.get(position);
        return null;
    }
}
