/*
 * Lays out one level's partners two to a row: row p shows list entries 2p and 2p+1, and an odd
 * list's last row hides the second slot. The caller passes the row count as half the list size,
 * and the constructor adds one row when there is a remainder. Logos load through the shared
 * ImageLoader with rounded corners and caching. Tapping either slot opens PartnerDetailsActivity
 * with the event id, the level's name and colour, that partner's id and the hash tag.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.PartnerDetailsActivity;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.PartnerLevel;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class PartnersAdapter extends ArrayAdapter<Partner> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * mod is 1 when the partner count is odd, meaning the last row holds a single partner.
     */
    int mod = 0;
    /**
     * size counts rows, not partners, and it is what getCount returns.
     */
    int size = 0;
    private PartnerLevel level;
    private String eventId;
    private String eventHashTag;
    boolean more = true;
    boolean isRunning = false;
    int page = 1;
    private ArrayList<Partner> items;
    private ImageLoader imageLoader;
    private DisplayImageOptions roundesOptions;

    public PartnersAdapter(Context context,
                            int textViewResourceId, ArrayList<Partner> items, int size, String eventId, String eventHashTag, PartnerLevel level) {
        super(context, textViewResourceId, items);
        this.eventHashTag = eventHashTag;
        this.eventId = eventId;
        this.context = context;
        this.level = level;
        this.size = size;
        imageLoader = ImageLoader.getInstance();


        // The corner radius comes from the padding_2 dimension, and a rounded placeholder shows
        // while loading. EXACTLY_STRETCHED scales the image to the target size, and RGB_565 stores
        // 2 bytes per pixel instead of ARGB_8888's 4.
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.rounded_background).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        this.items = items;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each row holds two partners, an odd count needs one extra row
        mod = items.size() % 2;
        if (mod > 0) {
            // Example: 5 partners arrive with size 5 / 2 = 2, mod is 1, so size becomes 3 and rows
            // 0, 1 and 2 hold entries 0-1, 2-3 and 4.
            this.size = this.size + 1;
        }
    }

    static class ViewHolder {
        TextView sponsorName;
        ImageView sponsorImage;
        TextView sponsorName2;
        ImageView sponsorImage2;
        LinearLayout sp1;
        LinearLayout sp2;
        LinearLayout root;
        ProgressBar progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sponsors_adapter_layout,
                    null);
            holder = new ViewHolder();
            holder.sponsorName = (TextView) convertView.findViewById(R.id.sponsor_name);
            holder.sponsorImage = (ImageView) convertView.findViewById(R.id.sponsor_image);
            holder.sponsorName2 = (TextView) convertView.findViewById(R.id.sponsor_name2);
            holder.sponsorImage2 = (ImageView) convertView.findViewById(R.id.sponsor_image2);
            holder.sp1 = (LinearLayout) convertView.findViewById(R.id.sp1);
            holder.sp2 = (LinearLayout) convertView.findViewById(R.id.sp2);
            holder.root = (LinearLayout) convertView.findViewById(R.id.root);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            // On API 19 and up, a LightingColorFilter that multiplies by black and adds theme1
            // turns the spinner wholly theme1. Older versions multiply the drawable by theme1 with
            // PorterDuff.
            if (Build.VERSION.SDK_INT >= 19) {
                holder.progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(R.color.theme1)));
            } else {

                holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // A recycled row may have been an odd last row with its second slot hidden, so the slot is
        // shown again before binding.
        holder.sp2.setVisibility(View.VISIBLE);

        // Row position p maps to list index 2p.
        final Partner partner = items.get(position * 2);
        // An invalid first partner returns the row with nothing bound and no listeners set.
        if(!partner.isValid()){
            return convertView;
        }
        // An empty name leaves whatever text the view already held.
        if (UtilFunctions.stringIsNotEmpty(partner.getName()))
            holder.sponsorName.setText(partner.getName());
        imageLoader.displayImage(partner.getLogoUrl()
                , holder.sponsorImage, roundesOptions);
        final Partner partner2;
        // Only the final row of an odd-sized list takes this branch. With 5 partners that is row
        // 2, where index 5 does not exist.
        if (mod == 1 && position == size - 1) {
            holder.sp2.setVisibility(View.GONE);
            partner2 = null;
        } else {
            // If the second partner is invalid, the first slot stays bound but neither slot gets a
            // listener from this bind.
            partner2 = items.get(position * 2 + 1);
            if(!partner2.isValid()){
                return convertView;
            }
            if (UtilFunctions.stringIsNotEmpty(partner2.getName()))
                holder.sponsorName2.setText(partner2.getName());
            imageLoader.displayImage(partner2.getLogoUrl()
                    , holder.sponsorImage2, roundesOptions);
        }

        // Listeners are replaced on every bind and capture this bind's partner, so a recycled row
        // opens the partner it now shows.
        holder.sp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PartnerDetailsActivity.class);
                intent.putExtra(context.getString(R.string.event_id), eventId);
                intent.putExtra("level_name", level.getName());
                intent.putExtra("level_color", level.getColor());
                intent.putExtra(context.getString(R.string.const_partners), partner.getId());
                intent.putExtra("hash_tag", eventHashTag);
                context.startActivity(intent);
            }
        });
        // In the odd last row partner2 is null, but sp2 is GONE there, so this listener cannot be
        // tapped.
        holder.sp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PartnerDetailsActivity.class);
                intent.putExtra(context.getString(R.string.event_id), eventId);
                intent.putExtra("level_name", level.getName());
                intent.putExtra("level_color", level.getColor());
                intent.putExtra(context.getString(R.string.const_partners), partner2.getId());
                intent.putExtra("hash_tag", eventHashTag);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // This returns the number of two-partner rows, not the number of partners.
        return size;
    }

    @Override
    public Partner getItem(int position) {
        // This indexes the partner list directly, unlike getView, which maps row p to entry 2p.
        return items.get(position);
    }
}
