/*
 * Shows a short preview of exhibitors as cards, which can end with a card showing the total count
 * and leading to the full list. The constructor copies the given exhibitors and, when
 * exhibitorCount is non-zero, appends an empty Exhibitor as a placeholder for that final card.
 * getItemViewType marks the last position as type 1 when the count stored in UserSession is
 * non-zero. getView builds the count card afresh on each call and binds ordinary cards through a
 * ViewHolder. Tapping the count card calls the listener if one was given, and otherwise opens the
 * exhibitors screen.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventExhibitorsActivity;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.widget.ExhibitorLayoutClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ExhibitorsPreviewAdapter extends ArrayAdapter<Exhibitor> {

    private Context context;
    private int resource;
    private ArrayList<Exhibitor> exhibitorsList;
    private final ImageLoader imageLoader;
    private String eventId;
    private Typeface newFont;
    /**
     * Count shown on the final card; it is read from UserSession in the constructor and can be
     * replaced through setExhibitorsCount.
     */
    private int exhibitorsCount;
    /**
     * Label placed after the count on the final card; for example, a count of 12 gives "12
     * Exhibitors".
     */
    private String exhibitorsTitle = "Exhibitors";
    private ExhibitorLayoutClickListener exhibitorLayoutClickListener;
    private DisplayImageOptions options;

    public ExhibitorsPreviewAdapter(Context context, int resource, ArrayList<Exhibitor> objects, String eventId, int exhibitorCount, ExhibitorLayoutClickListener exhibitorLayoutClickListener) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        // The list is copied so that the placeholder added below does not change the caller's
        // list; getCount and getItem read this copy.
        this.exhibitorsList = new ArrayList<>(objects);
        this.exhibitorLayoutClickListener = exhibitorLayoutClickListener;
        setExhibitorsCount(UserSession.getExhibitorsCount(context, eventId)); // display stored number of exhibitors
        // For example, 5 exhibitors and a non-zero count give 6 positions, and the last of them is
        // the count card.
        if (exhibitorCount != 0) {
            exhibitorsList.add(new Exhibitor()); // Add The last LayoutList
        }
        this.eventId = eventId;

        imageLoader = ImageLoader.getInstance();
        // Icon font that the count card uses to draw the exhibitors glyph.
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true).showImageOnLoading(R.drawable.rounded_background)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // The count card is inflated on every call and is never taken from convertView.
        if (getItemViewType(position) == 1) {

            // The last Item with Exhibitors count
            CardView cardView = (CardView) View.inflate(context, R.layout.exhibitor_last_item_layout, null);
            ViewHolderLastItem viewHolderLastItem = new ViewHolderLastItem(cardView);
            viewHolderLastItem.countTextView.setText(exhibitorsCount + " " + exhibitorsTitle);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exhibitorLayoutClickListener != null) {
                        exhibitorLayoutClickListener.onExhibitorLayoutClickListener();
                    } else {
                        openExhibitorsActivity();
                    }
                }
            });

            return cardView;

        }

        CardView cardView;
        ViewHolder holder;

        if (convertView == null) {

            cardView = (CardView) View.inflate(context, resource, null);
            // Create ViewHolder
            holder = new ViewHolder(cardView);
            cardView.setTag(holder);
        } else {
            cardView = (CardView) convertView;
            holder = (ViewHolder) cardView.getTag();

        }

        // Binding is skipped at the last position, where the list holds the placeholder Exhibitor
        // when the count card is in use.
        if (getItemViewType(position) == 0 && position != getCount() - 1) {

            final Exhibitor exhibitor = getItem(position);

            if (exhibitor != null) {
                imageLoader.displayImage(exhibitor.getLogoUrl(), holder.exhibitorImage, options);
                holder.exhibitorName.setText(exhibitor.getName());
                holder.exhibitorBoothNumber.setText(exhibitor.getBoothNumber());
                // Opens the details screen with the event id and the exhibitor id; no hash tag
                // extra is passed here.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ExhibitorDetailsActivity.class);
                        intent.putExtra(getContext().getString(R.string.event_id), eventId);
                        intent.putExtra("exhibitor-id", exhibitor.getId());
                        getContext().startActivity(intent);

                    }
                });


            }
        }


        return cardView;
    }

    @Override
    public int getCount() {
        return exhibitorsList.size();
    }

    @Override
    public Exhibitor getItem(int position) {
        return exhibitorsList.get(position);
    }

    /**
     * Returns 1 for the final position when the stored count is non-zero, and otherwise
     * ArrayAdapter's default type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == exhibitorsList.size() - 1 && getExhibitorsCount() != 0)
            return 1;
        else
            return super.getItemViewType(position);
    }

    /**
     * Two view types, plain cards and the count card, so the list keeps a separate recycling pool
     * for each.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private class ViewHolder {
        private ImageView exhibitorImage;
        private TextView exhibitorName;
        private TextView exhibitorBoothNumber;

        public ViewHolder(View view) {
            exhibitorImage = (ImageView) view.findViewById(R.id.image);
            exhibitorName = (TextView) view.findViewById(R.id.exhibitor_name);
            exhibitorBoothNumber = (TextView) view.findViewById(R.id.exhibitor_cat);
        }
    }

    /**
     * Sets up the count card: the icon text view gets the icon font and the ic_exhibitors string
     * as its glyph, and the name view holds the count text.
     */
    private class ViewHolderLastItem {
        private TextView exhibitorImage;
        private TextView countTextView;

        public ViewHolderLastItem(View view) {
            exhibitorImage = (TextView) view.findViewById(R.id.exhibitor_icon);
            countTextView = (TextView) view.findViewById(R.id.exhibitor_name);
            exhibitorImage.setTypeface(newFont);
            exhibitorImage.setText(context.getResources().getString(R.string.ic_exhibitors));
        }
    }

    /**
     * Opens the full exhibitor list for this event and plays the open_next/close_main transition;
     * the cast requires context to be an Activity.
     */
    private void openExhibitorsActivity() {
        Intent intent = new Intent(context, EventExhibitorsActivity.class);
        intent.putExtra(getContext().getString(R.string.event_id), eventId);
        getContext().startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    public void setExhibitorsTitle(String exhibitorsTitle) {
        this.exhibitorsTitle = exhibitorsTitle;
    }

    public int getExhibitorsCount() {
        return exhibitorsCount;
    }

    public void setExhibitorsCount(int exhibitorsCount) {
        this.exhibitorsCount = exhibitorsCount;
    }
}
