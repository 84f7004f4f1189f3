/*
 * Shows one kind of bookmarked item (speakers, attendees, exhibitors, sponsors or partners) in a
 * RecyclerView, chosen by the bookmark type string given to the constructor. getItemCount and
 * onBindViewHolder read only the list that matches that type, so the caller must set that list
 * through its setter before the RecyclerView first asks for the count. Each row shows a name, up
 * to two detail lines and a rounded image loaded through the shared ImageLoader. Clicks on the row
 * card and on the bookmark icon both go to the single OnItemClickListener, along with the row
 * position.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder> {
    /**
     * Only the list matching bookmarkType is ever read, so the other four may stay null.
     */
    private ArrayList<SpeakerV2> speakers;
    private ArrayList<AttendeeV2> attendees;
    private ArrayList<Exhibitor> exhibitors;
    private ArrayList<SponsorV2> sponsors;
    private ArrayList<Partner> partners;

    private ImageLoader imageLoader;
    private DisplayImageOptions circleOptions;
    /**
     * Compared with BookmarkType values using equals. A value that matches none of them makes
     * getItemCount use attendees, while onBindViewHolder binds no text or image.
     */
    private String bookmarkType;
    private OnItemClickListener onItemClickListener;
    private final Typeface newFont;

    public BookmarksAdapter(Context context, String bookmarktype, OnItemClickListener onItemClickListener) {
        bookmarkType = bookmarktype;
        this.onItemClickListener = onItemClickListener;

        // The corner radius is half the padding_70 dimension in pixels, so a 140 px dimension
        // gives a radius of 70.
        int cornervalue = context.getResources().getDimensionPixelSize(R.dimen.padding_70) / 2;
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and show default_profile while loading. RGB_565
        // uses two bytes per pixel instead of four.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(cornervalue))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The icon font is loaded once per adapter, not on every bind, and is applied to the
        // bookmark status view in onBindViewHolder.
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
    }

    /**
     * The setters only store the reference and never notify the adapter, so the caller must call a
     * notify method after changing the data.
     */
    public void setSpeakers(ArrayList<SpeakerV2> speakers) {
        this.speakers = speakers;
    }

    public void setAttendees(ArrayList<AttendeeV2> attendees) {
        this.attendees = attendees;
    }

    public void setSponsors(ArrayList<SponsorV2> sponsors) {
        this.sponsors = sponsors;
    }

    public void setPartners(ArrayList<Partner> partners) {
        this.partners = partners;
    }

    public void setExhibitors(ArrayList<Exhibitor> exhibitors) {
        this.exhibitors = exhibitors;
    }

    @Override
    public BookmarksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_bookmark_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each branch reads the list for its type at the same position that getItemCount counted.
        // Rows are recycled, so every view a branch uses gets its visibility set again here.
        if (bookmarkType.equals(BookmarkType.SPEAKERPROFILE.getValue())) {
            holder.tvName.setText(speakers.get(position).getName());
            checkEmptyFields(speakers.get(position).getTitle(), holder.tvTitle);
            checkEmptyFields(speakers.get(position).getCompany(), holder.tvCompany);

            String logoUrl = speakers.get(position).getLogoUrl();
            imageLoader.displayImage(logoUrl, holder.ivProfilePic, circleOptions);
        } else if (bookmarkType.equals(BookmarkType.ATTENDEE.getValue())) {
            holder.tvName.setText(attendees.get(position).getFull_name());
            checkEmptyFields(attendees.get(position).getTitle(), holder.tvTitle);
            checkEmptyFields(attendees.get(position).getCompany(), holder.tvCompany);
            String logoUrl = attendees.get(position).getLogoUrl();
            imageLoader.displayImage(logoUrl, holder.ivProfilePic, circleOptions);
        } else if (bookmarkType.equals(BookmarkType.EXHIBITOR.getValue())) {
            holder.tvName.setText(exhibitors.get(position).getName());
            // checkEmptyFields on the next line sets the same text again, or hides the view when
            // the booth number is empty.
            holder.tvTitle.setText(exhibitors.get(position).getBoothNumber());
            checkEmptyFields(exhibitors.get(position).getBoothNumber(), holder.tvTitle);
            holder.tvCompany.setVisibility(View.GONE);

            String logoUrl = exhibitors.get(position).getLogoUrl();
            imageLoader.displayImage(logoUrl, holder.ivProfilePic, circleOptions);
        } else if (bookmarkType.equals(BookmarkType.SPONSOR.getValue())) {
            holder.tvName.setText(sponsors.get(position).getName());
            holder.tvTitle.setText(sponsors.get(position).getAbout());
            checkEmptyFields(sponsors.get(position).getAbout(), holder.tvTitle);
            // The title is hidden for sponsors whatever the about text is, because GONE is set
            // after checkEmptyFields has set it visible.
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvCompany.setVisibility(View.GONE);

            String logoUrl = sponsors.get(position).getLogoUrl();
            imageLoader.displayImage(logoUrl, holder.ivProfilePic, circleOptions);
        } else if (bookmarkType.equals(BookmarkType.PARTNER.getValue())) {
            holder.tvName.setText(partners.get(position).getName());
            holder.tvTitle.setText(partners.get(position).getAbout());
            checkEmptyFields(partners.get(position).getAbout(), holder.tvTitle);
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvCompany.setVisibility(View.GONE);

            String logoUrl = partners.get(position).getLogoUrl();
            imageLoader.displayImage(logoUrl, holder.ivProfilePic, circleOptions);
        }

        holder.tvBookmarkStatus.setTypeface(newFont);
        // The position is captured as a final value when the row is bound, and both listeners are
        // replaced each time the row is bound again. The clicked view is passed along, so the
        // listener can tell a card tap from a bookmark-icon tap.
        holder.itemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });

        holder.tvBookmarkStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The branches are in a different order from onBindViewHolder but map the same type to the
        // same list. The else branch covers ATTENDEE and any value not matched above.
        if (bookmarkType.equals(BookmarkType.SPEAKERPROFILE.getValue())) {
            return speakers.size();
        } else if (bookmarkType.equals(BookmarkType.SPONSOR.getValue())) {
            return sponsors.size();
        } else if (bookmarkType.equals(BookmarkType.PARTNER.getValue())) {
            return partners.size();
        } else if (bookmarkType.equals(BookmarkType.EXHIBITOR.getValue())) {
            return exhibitors.size();
        } else {
            return attendees.size();
        }
    }

    /**
     * Looks up the row's child views once, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View view;
        final RelativeLayout itemCard;
        final TextView tvName;
        final TextView tvTitle;
        final TextView tvCompany;
        final ImageView ivProfilePic;
        final TextView tvBookmarkStatus;


        public ViewHolder(View v) {
            super(v);
            view = v;
            itemCard = (RelativeLayout) view.findViewById(R.id.card);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvCompany = (TextView) view.findViewById(R.id.tv_company);
            ivProfilePic = (ImageView) view.findViewById(R.id.iv_profile);
            tvBookmarkStatus = (TextView) view.findViewById(R.id.bookmark_status);
        }
    }

    /**
     * A recycled row may have had this view hidden before, so it is set visible again whenever the
     * input is not empty. For example, "" hides the view, while "Booth 12" shows it with that
     * text.
     */
    private void checkEmptyFields(String input, TextView textView) {
        if (UtilFunctions.stringIsNotEmpty(input)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(input);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The same callback serves both the row card and the bookmark status icon, and itemView says
     * which of the two was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

}
