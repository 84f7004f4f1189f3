/*
 * Turns a list of sticker URIs into RecyclerView grid rows, with an optional extra hashtag row.
 * Item count, view type and the sticker index for each position all depend on hashTagPosition,
 * where -1 means no hashtag row. Each sticker is fetched through Universal Image Loader's shared
 * ImageLoader and becomes tappable only once it has loaded. Taps on images and on the hashtag row
 * both go to the single listener given to setOnImageClickListener.
 */
package com.brilatec.android.adbookfair.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int IMAGE_VIEW = 1;
    private final int HASH_TAG_VIEW = 2;
    private Context context;
    private LayoutInflater inflater;
    private List<String> stickerArrayList;
    /**
     * Adapter position of the hashtag row, or -1 for none. Image rows subtract exactly one from
     * their position, which lines up with a hashtag row at position 0.
     */
    private int hashTagPosition;
    private final String hashTag;
    private ImageLoader imageDownloader;
    private DisplayImageOptions options;
    private OnImageClickListener onImageClickListener;

    ImageAdapter(@NonNull Context context, @NonNull List<String> stickerArrayList, int hashTagPosition, String hashTag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.stickerArrayList = stickerArrayList;
        this.hashTagPosition = hashTagPosition;
        this.hashTag = hashTag;
        imageDownloader = ImageLoader.getInstance();
        // Loaded bitmaps are cached in memory and on disk and rotated by their EXIF orientation.
        // They are decoded as RGB_565, which takes two bytes per pixel instead of four for
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only IMAGE_VIEW or HASH_TAG_VIEW, so this adapter's own types
        // never reach the null branch.
        if (viewType == IMAGE_VIEW)
            return new ImageViewHolder(inflater.inflate(R.layout.fragment_photo_edit_image_item_list, parent, false));
        else if (viewType == HASH_TAG_VIEW)
            return new HashTagViewHolder(inflater.inflate(R.layout.fragment_photo_edit_hast_tag_view, parent, false));
        else
            return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Example: with hashTagPosition 0 and five stickers, getItemCount gives 6. Position 0 is
        // the hashtag row, and position 3 binds stickerArrayList.get(2).
        if (holder instanceof ImageViewHolder) {
            // the hashtag row shifts the sticker indices by one
            final String sticker = stickerArrayList.get(hashTagPosition == -1 ? position : position - 1);
            ((ImageViewHolder) holder).imageView.setTag(sticker);
            // A reused row drops the previous sticker's image and tap until this one has loaded.
            ((ImageViewHolder) holder).imageView.setImageDrawable(null);
            ((ImageViewHolder) holder).imageView.setOnClickListener(null);
            // The listener keeps the holder and sticker it was created for. The tag set above lets
            // it check whether that holder has since been rebound.
            imageDownloader.loadImage(sticker, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    // A recycled holder may now show a different sticker, so a late result for the
                    // old one is dropped instead of overwriting the newer image.
                    if (!sticker.equals(((ImageViewHolder) holder).imageView.getTag()))
                        return;
                    ((ImageViewHolder) holder).progressBar.setVisibility(View.GONE);
                    ((ImageViewHolder) holder).imageView.setImageBitmap(bitmap);
                    ((ImageViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time, so one set after binding still
                            // receives taps.
                            if (onImageClickListener != null)
                                onImageClickListener.onImageClickListener(sticker);
                        }
                    });

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else if (holder instanceof HashTagViewHolder) {
            ((HashTagViewHolder) holder).textView.setText("#Hashtag");
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the hashtag unless hashTagPosition is -1.
        return stickerArrayList.size() + (hashTagPosition == -1 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With -1, no adapter position matches, so every row is an image.
        if (position == hashTagPosition)
            return HASH_TAG_VIEW;
        return IMAGE_VIEW;
    }

    void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * ImageFragment implements both callbacks and forwards them to PhotoEditActivity.
     */
    interface OnImageClickListener {
        void onImageClickListener(String imageUri);

        void onHashTagClickListener(String hashTag);
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.fragment_photo_edit_image_iv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.fragment_photo_edit_progress_bar);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Multiplying by black zeroes every colour channel and the add term supplies
                // theme1, so the spinner draws in plain theme1 whatever its own colour. Older
                // releases multiply theme1 into the drawable instead.
                progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(R.color.theme1)));
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private class HashTagViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        TextView tapForOptionsTextView;

        HashTagViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.fragment_photo_edit_hash_tag_tv);
            tapForOptionsTextView = (TextView) itemView.findViewById(R.id.tap_for_options_tv);
            // The options hint is hidden in this list.
            tapForOptionsTextView.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null)
                        onImageClickListener.onHashTagClickListener("#" + hashTag);
                }
            });
        }
    }
}
