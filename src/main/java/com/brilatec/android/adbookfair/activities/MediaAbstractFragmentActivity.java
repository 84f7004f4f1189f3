package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.net.Uri;

/**
 * Base of the post screens that attach a picture: {@link #startCameraActivity()} and
 * {@link #openGallery()} pick one, its file path lands in selectedImagePath and
 * {@link #onPhotoTaken()} is called.
 */
public abstract class MediaAbstractFragmentActivity extends AbstractMediaFragmentActivity {

    /** File path of the last picked or taken picture. */
    protected String selectedImagePath;

    public void startCameraActivity() {
        startCamera();
    }

    public void openGallery() {
        startGallery();
    }

    /**
     * Called when a picture has been taken or picked; selectedImagePath holds its file.
     */
    protected abstract void onPhotoTaken();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing: selectedImagePath keeps the previous picture
        // and onPhotoTaken is not called.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA_REQUEST) {
            // For the camera, data is not read; the path comes from selectedOutputPath.
            selectedImagePath = selectedOutputPath;
        } else if (requestCode == GALLERY_REQUEST || requestCode == GALLERY_KITKAT_REQUEST) {
            if (data == null || data.getData() == null) {
                return;
            }
            Uri uri = data.getData();
            if (requestCode == GALLERY_KITKAT_REQUEST) {
                // Keeps read access to the picked document across restarts. The mask passes on
                // only the read grant.
                getContentResolver().takePersistableUriPermission(uri,
                        data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            selectedImagePath = getPath(uri);
        } else {
            return;
        }
        // Only a resolved path marks the picture as taken and notifies the subclass.
        if (selectedImagePath != null) {
            _taken = true;
            onPhotoTaken();
        }
    }
}
