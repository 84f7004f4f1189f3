/*
 * Loads the photo from the intent into a FrameLayout canvas and puts two pages, stickers and
 * emoji, in a pager kept in step with a TabLayout. The public add methods put stickers, emoji or
 * hashtag text on the canvas as extra views, each with its own drag listener. Done draws the whole
 * canvas, photo and moved decorations together, into one bitmap, writes it as a JPEG in the cache
 * directory and returns the file's path.
 */
package com.brilatec.android.adbookfair.photoedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.TrackedActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decorates a check-in photo ("selectedImagePath") with stickers (ImageFragment, which also offers
 * the event hashtag) and emoji (EmojiFragment); each can be dragged on the photo. Done saves the
 * result as a JPEG and returns its path ("imagePath") with RESULT_OK.
 */
public class PhotoEditActivity extends TrackedActivity {

    private static final String TAG = "PhotoEditActivity";
    /**
     * This is the sticker side in dp; at density 2.0 it becomes 192px.
     */
    private static final int STICKER_SIZE_DP = 96;

    private FrameLayout canvasLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_photo_edit);
        canvasLayout = (FrameLayout) findViewById(R.id.photo_edit_canvas);
        ImageView photo = (ImageView) findViewById(R.id.photo_edit_image);
        String path = getIntent().getStringExtra("selectedImagePath");
        // Without a path, the canvas has no photo, but decorations can still be added and saved.
        if (path != null) {
            photo.setImageBitmap(BitmapFactory.decodeFile(path));
        }

        final ViewPager viewPager = (ViewPager) findViewById(R.id.photo_edit_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the sticker page, and every other position is the emoji page; the
                // count is fixed at 2.
                return position == 0 ? new ImageFragment() : new EmojiFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.photo_edit_tabs);
        // The two listeners sync both ways: a tab tap moves the pager, and a swipe selects the
        // tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        findViewById(R.id.photo_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
    }

    /**
     * A sticker image (URL or drawable URI) from ImageFragment.
     */
    public void addImage(String imageUri) {
        ImageView sticker = new ImageView(this);
        // The sticker is a square of this pixel size, placed at the canvas centre before any drag.
        int size = dp(STICKER_SIZE_DP);
        addDecoration(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        ImageLoader.getInstance().displayImage(imageUri, sticker);
    }

    /**
     * An emoji from EmojiFragment, drawn as text.
     */
    public void addEmoji(String emoji) {
        TextView text = new TextView(this);
        text.setText(emoji);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        // Emoji start at the canvas centre at 48sp.
        addDecoration(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void addHashTag(String hashTag) {
        TextView text = new TextView(this);
        text.setText(hashTag);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // The hashtag is white with a dark shadow so it stays readable on any photo; it starts at
        // the bottom centre.
        text.setTextColor(0xFFFFFFFF);
        text.setShadowLayer(4, 1, 1, 0xFF000000);
        addDecoration(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    private void addDecoration(View view, FrameLayout.LayoutParams params) {
        // Each view gets its own DragListener, because the listener stores the last touch point.
        view.setOnTouchListener(new DragListener());
        canvasLayout.addView(view, params);
    }

    /**
     * The pixel value is truncated, for example 96dp at density 1.5 gives 144.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void saveAndFinish() {
        // Each side is at least 1, because Bitmap.createBitmap rejects a zero size, which a canvas
        // that is not yet laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, canvasLayout.getWidth()), Math.max(1, canvasLayout.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Drawing the layout captures the photo and every decoration at its dragged position.
        canvasLayout.draw(new Canvas(bitmap));
        // The timestamp gives each save its own file name.
        File file = new File(getCacheDir(), "photo_edit_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write error the screen closes without a result, so the caller gets
            // RESULT_CANCELED.
            Log.e(TAG, "edited photo not saved", e);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("imagePath", file.getAbsolutePath());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Moves a sticker with the finger.
     */
    private static class DragListener implements View.OnTouchListener {
        private float lastX;
        private float lastY;

        /**
         * Raw screen coordinates are used, so the view's own translation does not shift the
         * deltas. A finger going down at x=100 and moving to x=130 adds 30 to translationX.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    // Returning true on ACTION_DOWN is what makes the view receive the following
                    // move events.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                // Up and every other action are not consumed.
                default:
                    return false;
            }
        }
    }
}
