package com.brilatec.android.adbookfair.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copy of an image (the attendee card cover): the image is scaled down, box-blurred
 * twice across and down, and returned at the small size; a view stretching it smooths it more.
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 7;

    public static Bitmap blur(Context context, Bitmap image) {
        if (image == null) {
            return null;
        }
        // At 0.4, a 1000x600 image becomes 400x240; max(1, ...) keeps a tiny image from scaling to
        // zero pixels.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs across into buffer, then down back into pixels, so the final result
        // always ends up in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours on either side along rows or columns.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges: up to 15 pixels averaged in the middle, only
                // 8 at a border.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    // >>> keeps the alpha byte from being sign-extended into a negative sum.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
