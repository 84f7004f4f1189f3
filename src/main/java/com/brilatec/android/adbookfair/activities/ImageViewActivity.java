/*
 * Shows one image full screen with pinch zoom through PhotoViewAttacher. The image is either
 * decoded from a local file path or fetched from a URL by Universal Image Loader, with a progress
 * dialog while a remote load runs. The intent supplies the path or URL, a flag choosing local
 * mode, and an optional event id and source name. When both of those are present, an image-view
 * event is sent through MixpanelUtil. A missing path or an unreadable local file shows an error
 * toast and closes the activity.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends TrackedActivity {

    private String eventId, openedFrom,imageUrl;
    ProgressDialog dialog;
    PhotoViewAttacher mAttacher ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);
        DisplayImageOptions options;

        imageUrl = getIntent().getStringExtra("KEY_IMAGE_LINK");
        Boolean isLocalImage = getIntent().getBooleanExtra("KEY_IS_LOCAL_IMAGE", false);

        eventId = getIntent().getStringExtra("KEY_EVENT_ID");
        openedFrom = getIntent().getStringExtra("KEY_OPENED_FROM");

        if(UtilFunctions.stringIsEmpty(imageUrl)){
            Toast.makeText(this, R.string.error,Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();

        final ImageView image = (ImageView) findViewById(R.id.image_view);
        mAttacher = new PhotoViewAttacher(image);
        // Local files are decoded at full size and then scaled down so that the longer side fits
        // the profile image max width dimension.
        if(isLocalImage){
            int profile_size_in_pixels = getResources()
                    .getDimensionPixelSize(
                            R.dimen.profile_image_max_width);
            Bitmap photo = BitmapFactory.decodeFile(imageUrl);
            if(photo==null){
                Toast.makeText(this, R.string.error,Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            image.setImageBitmap(getSizedBitmap(photo, profile_size_in_pixels));
            // update() makes the attacher recompute its zoom state for the new drawable; the
            // remote path does the same when loading completes.
            mAttacher.update();
        }else {

            ImageLoader.getInstance().loadImage(imageUrl, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            startLoading();

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            // On failure only the dialog is dismissed; the image view stays empty
                            // and the activity stays open.
                            stopLoading();

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            stopLoading();
                            image.setImageBitmap(loadedImage);
                            mAttacher.update();

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
        // Tracking needs both the event id and the source name; if either is missing, nothing is
        // sent.
        if(openedFrom!=null&&eventId!=null){
            trackImageMixPanel();
        }
    }

    private void trackImageMixPanel(){
        // Any exception while building or sending the event is caught and dropped, so analytics
        // cannot close the activity.
        try{
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Event ID",eventId);
            jsonObject.put("Name",openedFrom);
            jsonObject.put("Link",imageUrl);
            jsonObject.put("Type","Image");
            mixpanelUtil.trackEvent("Image View",jsonObject);
        }catch (Exception e){}
    }


    /**
     * Scales the bitmap so its longer side equals MAX_SIZE and keeps the aspect ratio. For
     * example, 1000x3000 with MAX_SIZE 800 gives a ratio of 3.0 and a 266x800 result, because the
     * int cast truncates 266.67. When the longer side is already within MAX_SIZE, or the sides are
     * equal, the original dimensions are kept.
     */
    public static Bitmap getSizedBitmap(Bitmap bmp, int MAX_SIZE) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        float bitmapRatio;
        if(width>height&& width >MAX_SIZE) {
            bitmapRatio = (float) width / (float) height;
            width = MAX_SIZE;
            height = (int) (MAX_SIZE / bitmapRatio);
        }else if(height>width&& height >MAX_SIZE){
            bitmapRatio = (float) height / (float) width;
            height = MAX_SIZE;
            width  = (int) (MAX_SIZE / bitmapRatio);
        }else{
            width = bmp.getWidth();
            height = bmp.getHeight();
        }
        return Bitmap.createScaledBitmap(bmp, width, height, false);
    }

    /**
     * Creates the dialog once and reuses it, using the holo light theme from Honeycomb on. Showing
     * is skipped while the activity is finishing.
     */
    public void startLoading(){
        if(dialog==null){
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB)
                dialog = new ProgressDialog(this);
            else
                dialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);

            dialog.setMessage(getString(R.string.loading));
        }
        if(!isFinishing())
            dialog.show();

    }

    /**
     * Does nothing if no dialog was ever created or if the activity is finishing.
     */
    public void stopLoading(){

        if(!isFinishing())
            if(dialog!=null)
                dialog.dismiss();

    }
}
