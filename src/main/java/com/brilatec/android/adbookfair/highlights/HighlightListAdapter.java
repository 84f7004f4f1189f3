/*
 * Feeds the highlights list with one row per Highlight: its name, an icon loaded through
 * ImageLoader with a circular placeholder, and an arrow drawn with a font loaded from assets. Each
 * view holder gets the click listener when it is created. onBindView reads the list, font and
 * image options straight from the adapter, so binding needs the adapter instance passed in. A tap
 * on a row hands that row's Highlight to the listener.
 */
package com.brilatec.android.adbookfair.highlights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.Highlight;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HighlightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Highlight> itemList;
    private Typeface font;
    private DisplayImageOptions circleOptions;
    private HighlightItemClickListener highlightItemClickListener;

    HighlightListAdapter(Context context, List<Highlight> itemList,
                         HighlightItemClickListener highlightItemClickListener) {
        this.itemList = itemList;
        this.highlightItemClickListener = highlightItemClickListener;
        // Loaded once per adapter, so binding rows does not reread the font file.
        font = Typeface.createFromAsset(
                context.getAssets(),
                "fontawesome-webfont.ttf");
        // A circle drawable is shown while an icon loads, and icons are cached in memory and on
        // disc.
        circleOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.custom_circle_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.highlight_item_list, parent, false);
        return new HighlightViewHolder(itemView, highlightItemClickListener);
    }

    /**
     * The cast in the body holds because onCreateViewHolder only ever creates HighlightViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HighlightViewHolder) holder).onBindView(this, position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Receives the Highlight of a tapped row; HighlightsActivity implements it to open the details
     * screen.
     */
    interface HighlightItemClickListener {
        void onItemClicked(Highlight highlight);
    }

    /**
     * Static, so it reaches the adapter's private fields only through the adapter passed to
     * onBindView.
     */
    private static class HighlightViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextView;
        private ImageView iconImageView;
        private TextView arrowTextView;
        private HighlightItemClickListener highlightItemClickListener;

        HighlightViewHolder(View itemView, HighlightItemClickListener highlightItemClickListener) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.highlight_title);
            iconImageView = (ImageView) itemView.findViewById(R.id.highlight_icon);
            arrowTextView = (TextView) itemView.findViewById(R.id.highlight_arrow);
            this.highlightItemClickListener = highlightItemClickListener;
        }

        @SuppressWarnings("deprecation")
        void onBindView(HighlightListAdapter adapter, int position) {
            final Highlight highlight = adapter.itemList.get(position);
            arrowTextView.setTypeface(adapter.font);
            nameTextView.setText(highlight.getName());
            ImageLoader.getInstance().displayImage(highlight.getIcon(), iconImageView, adapter.circleOptions);

            // A new listener is set on each bind and captures this position's Highlight, so a
            // recycled row reports the item it shows now, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener, taps do nothing instead of failing.
                    if (highlightItemClickListener != null) {
                        highlightItemClickListener.onItemClicked(highlight);
                    }
                }
            });
        }

    }
}
