/*
 * Shows one flat list that mixes String group names with sponsor banner entries and gives each
 * kind its own row layout. getItemViewType decides by runtime type: a String is TYPE_ITEM and
 * anything else is TYPE_HEADER. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder passes the position to the holder's bind, which reads and casts the entry from
 * the shared data list. Every non-String entry must therefore be a SponsorBanner, or the header
 * bind throws a ClassCastException.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.entities.SponsorBanner;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TagsGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1000;
    public static final int TYPE_ITEM = 2000;
    /**
     * Held by reference, not copied; each bind reads whatever entry is at its position at that
     * moment.
     */
    private List<Object> data;
    private Context context;

    private LayoutInflater inflater;
    private Typeface font;

    public TagsGroupAdapter(Context context, List<Object> data) {
        this.data = data;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than TYPE_ITEM falls back to the header layout.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.exhibitor_country_item, parent, false);
            holder = new GroupViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.header_sponsored_exhibitor, parent, false);
            holder = new HeaderViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            ((GroupViewHolder) holder).bind(position);
        } else {
            ((HeaderViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of "Books", a banner and "Kids" yields TYPE_ITEM, TYPE_HEADER and
        // TYPE_ITEM.
        if (data.get(position) instanceof String) return TYPE_ITEM;
        else return TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_banner;
        private ImageView image_logo;
        private TextView text_name, text_location;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            image_banner = itemView.findViewById(R.id.image_banner);
            image_logo = itemView.findViewById(R.id.image_logo);
            text_name = itemView.findViewById(R.id.text_name);
            text_location = itemView.findViewById(R.id.text_location);
        }

        public void bind(int position) {
            SponsorBanner sponsorBanner = (SponsorBanner) data.get(position);
            String bannerUrl = sponsorBanner.getBannerUrl();
            String sponsorLogo = sponsorBanner.getSponsorLogo();
            String sponsorName = sponsorBanner.getSponsorName();
            String boothLocation = sponsorBanner.getBoothLocation();
            // Each image is requested only when its URL is not empty; Picasso's fit() sizes the
            // load to the view's measured bounds and centerCrop fills them.
            if (UtilFunctions.stringIsNotEmpty(bannerUrl))
                Picasso.with(itemView.getContext()).load(bannerUrl)
                        .fit().centerCrop()
                        .into(image_banner);
            if (UtilFunctions.stringIsNotEmpty(sponsorLogo))
                Picasso.with(itemView.getContext()).load(sponsorLogo)
                        .fit().centerCrop()
                        .into(image_logo);
            text_name.setText(sponsorName);
            // When there is no booth location the row is collapsed with GONE rather than left
            // blank, and it is made visible again when a reused holder gets a location.
            if (UtilFunctions.stringIsNotEmpty(boothLocation)) {
                text_location.setVisibility(View.VISIBLE);
                text_location.setText(boothLocation);
            } else {
                text_location.setVisibility(View.GONE);
            }
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvArrow;

        public GroupViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.text);
            tvArrow = itemView.findViewById(R.id.arrow);
        }

        public void bind(int position) {
            String groupName = (String) data.get(position);
            tvName.setText(groupName);
            // The arrow's icon font is applied on each bind, not once in the constructor.
            tvArrow.setTypeface(font);
        }
    }
}
