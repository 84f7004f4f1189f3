/*
 * Binds a list of Article objects to RecyclerView rows built from a layout the caller supplies.
 * Each row gets a title, a plain-text description stripped of HTML, and a rounded thumbnail loaded
 * asynchronously through the shared Universal Image Loader singleton. Tapping a row starts
 * WebViewActivity with the article link in the "linkUrl" extra.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.rssparser.Article;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public  class RSSFeedsAdapter extends RecyclerView.Adapter<RSSFeedsAdapter.ViewHolder>{
    /**
     * Held by reference, so clearData also empties the caller's list; a null list is tolerated and
     * counts as zero rows.
     */
    private ArrayList<Article> articles;
    private int rowLayout;
    private Context mContext;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions roundesOptions;


    public RSSFeedsAdapter(ArrayList<Article> articles, int rowLayout, Context context) {
        this.articles = articles;
        this.rowLayout = rowLayout;
        this.mContext = context;

        imageLoader = ImageLoader.getInstance();
        // Built once and reused for every row. rss_icon is shown for a failed or empty image URI
        // and rounded_background while loading. Corners are rounded by the padding_2 dimension,
        // and RGB_565 stores two bytes per pixel instead of four.
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.rss_icon)
                .showImageForEmptyUri(R.drawable.rss_icon)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        ImageView image;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            image = (ImageView) v.findViewById(R.id.image);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the row
        // layout must contain the title, description and image ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Article currentArticle = articles.get(position);

        holder.title.setText(currentArticle.getTitle());
        imageLoader.displayImage(currentArticle.getImage(), holder.image, roundesOptions);
        holder.description.setText(stripHtml(currentArticle.getDescription()));
        // A fresh listener is set on each bind, so a recycled row opens the article it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticleUrl(currentArticle.getLink());
            }
        });

    }

    public void openArticleUrl(String link) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("linkUrl", link);
        mContext.startActivity(intent);

    }

    @Override
    public int getItemCount() {
        return (null == articles ? 0 : articles.size());
    }

    public void clearData() {
        // Only empties the list; nothing is notified, so callers must tell the RecyclerView the
        // data changed.
        if (articles != null)
            articles.clear();

    }

    public String stripHtml(String html) {
        // From API 24 the flag-taking overload is used in legacy mode. String.valueOf flattens the
        // styled result, so tags vanish and entities such as &amp; become their characters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return String.valueOf(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        return String.valueOf(Html.fromHtml(html));

    }

    @Override
    public long getItemId(int position) {
        // Ids are row indexes, so an item's id changes when items before it are added or removed.
        return position;
    }


}
