/*
 * Base activity for screens that let the user change a profile picture. changeImage opens the
 * media picker through openMedia. onActivityResult sends a camera shot, a gallery pick or a KitKat
 * document pick to a square-cropping activity. The crop result is decoded at a reduced sample
 * size, given rounded corners, shown in userImage, and _taken is set to true. Subclasses must
 * assign userImage before a crop result arrives.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.ImageHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public abstract class ProfileMediaSherlockFragmetActivity extends
		AbstractMediaFragmentActivity {
	protected ImageView userImage;

	private static final int CROP_RETURN = 3;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("MainActivity", "onActivityResult: result code: " + resultCode
				+ " ; request code: " + requestCode);
		// Cancelled or failed picks and crops skip all handling here and go straight to the super
		// call.
		if (resultCode == RESULT_OK) {
			
			/*
			 * Camera image
			 */
			if (requestCode == CAMERA_REQUEST && selectedOutputPath != null) {
				// The camera writes its picture to selectedOutputPath, so the crop starts only
				// when that path was set before the capture.
				CropImage.activity(Uri.fromFile(new File(selectedOutputPath))).setGuidelines(CropImageView.Guidelines.ON)
						.setFixAspectRatio(true).start(this);
			}
			/*
			 * Image from Gallery
			 */
			else if (requestCode == GALLERY_REQUEST) {
				Uri selectedImageUri = data.getData();
				Log.i("selectedOutputPath", selectedImageUri + "");
				CropImage.activity(selectedImageUri)
						.setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(true)
						.start(this);

			} else if (requestCode == GALLERY_KITKAT_REQUEST){
				 Uri mImageUri = data.getData();

    				    // Keeps only the read and write grant bits that came with the result,
    				    // because takePersistableUriPermission accepts only those. Persisting the
    				    // grant keeps the document readable after this result is handled.
    				    final int takeFlags = data.getFlags()
    				              & (Intent.FLAG_GRANT_READ_URI_PERMISSION
    				                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    				getContentResolver().takePersistableUriPermission(mImageUri, takeFlags);
		                CropImage.activity(mImageUri)
	                    .setGuidelines(CropImageView.Guidelines.ON)
	                    .setFixAspectRatio(true)
	                    .start(this);
		                
		            } 
			else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			     CropImage.ActivityResult result = CropImage.getActivityResult(data);
					if (resultCode == RESULT_OK) {
						String imagepath=getPath(result.getUri());
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decode only the bounds to read the image size.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagepath, options);
						// Because of inJustDecodeBounds, the first decode fills in only these
						// sizes and allocates no pixels.
						int imgWidth = options.outWidth;
						int imgHeight = options.outHeight;

						Log.d("MediaActivity", "MediaActivity : image size : " + imgWidth + " ; " + imgHeight);
						// The factor is taken from the smaller side once either side exceeds the
						// limit. With a 400px limit and a 1200×900 image, width is larger, so
						// factor = round(900/400) = 2 and the image decodes at about 600×450.
						int factor = 1;
						int maxWidthDimension = getResources().getDimensionPixelSize(R.dimen.profile_image_max_width);
                        // if the image is bigger than the max size, use inSampleSize to scale the image down quickly
						if(imgHeight > maxWidthDimension || imgWidth > maxWidthDimension) {
							if(imgWidth > imgHeight) {
								factor = Math.round((float) imgHeight / maxWidthDimension);
							} else {
								factor = Math.round((float) imgWidth / maxWidthDimension);
							}
						}
						Log.d("MediaActivity", "MediaActivity : scaling image by factor : " + factor);

                        // get the bitmap using the new factor
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = factor;
						// Decodes the real pixels into the inherited bitmap field, using the
						// factor as inSampleSize.
						bitmap = BitmapFactory.decodeFile(imagepath, opts);


						if (bitmap != null) {
							Log.d("MainActivity", "cropped img size: " + bitmap.getWidth()
									+ " ; " + bitmap.getHeight());
							// Passes the decoded width as the second argument. The rounded copy is
							// what gets displayed, not the decoded bitmap.
							Bitmap roundedBitmap = ImageHelper.getRoundedCornerBitmap(bitmap,
									bitmap.getWidth());
							Log.d("MainActivity", "cropped after circle img size: " + roundedBitmap.getWidth()
									+ " ; " + roundedBitmap.getHeight());
							userImage.setImageBitmap(roundedBitmap);
							// Marks that a new picture has been chosen.
							_taken = true;
							System.gc();
						} else
							Toast.makeText(ProfileMediaSherlockFragmetActivity.this,
									getString(R.string.loading_failed),
									Toast.LENGTH_SHORT).show();


					} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
						result.getError();
					}
				}
			}
		// Runs for every result, handled here or not, so the parent class still sees each one.
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void changeImage(View v) {
		this.openMedia();
	}

}
