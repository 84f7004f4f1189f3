/*
 * Pages through a highlight's image URLs, one page per URL. instantiateItem inflates a page,
 * starts an asynchronous load into its ImageView, adds it to the pager and returns the page view
 * itself as the key. isViewFromObject matches on that view, and destroyItem removes it. No pager
 * state is saved or restored.
 */
package com.brilatec.android.adbookfair.highlights;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilatec.android.adbookfair.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HighlightDetailsImageAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions roundesOptions;
    private ArrayList<String> imagesUrlList;

    public HighlightDetailsImageAdapter(Context context, ArrayList<String> imagesUrlList) {
        this.imagesUrlList = imagesUrlList;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Cached in memory and on disc; no placeholder or displayer is set here.
        roundesOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Page count follows the list size, so an empty list gives a pager with no pages.
        return imagesUrlList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.highlight_details_image_item_list, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.highlight_details_image);
        imageLoader.displayImage(imagesUrlList.get(position), imageView, roundesOptions);
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the inflated view itself as the page key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null here, with restoreState doing nothing, means pages are rebuilt from the
        // URL list rather than restored.
        return null;
    }

}
