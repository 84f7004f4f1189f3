package com.brilatec.android.adbookfair.photoedit;

import android.graphics.Bitmap;

/**
 * Receives the picture finished in the photo editor.
 */
public interface OnPhotoEditorBitmapChooseListener {

    /**
     * Receives the edited picture as a bitmap rather than as a file path.
     */
    void onPhotoEditorBitmapChooseListener(Bitmap bitmap);
}
