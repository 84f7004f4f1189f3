/*
 * Stand-in for Android-Image-Cropper's CropImageView: only its Guidelines option is used, to ask
 * the crop screen for guide lines.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        /**
         * The library also has OFF and ON_TOUCH.
         */
        ON
    }
}
