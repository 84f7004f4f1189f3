package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * A drawable that paints one glyph of an icon font (the bottom tab icons), centred, in a
 * colour set by {@link #setcolor(int)} or by a tint; a colour filter set by the host view still
 * applies.
 */
public class FontIconDrawable extends Drawable {

    private static final int SIZE_DP = 24;

    private final Context context;
    private final String icon;
    private final Paint paint;
    private final int size;
    private ColorStateList tint;

    public FontIconDrawable(Context context, String icon, Typeface typeface) {
        this.context = context;
        // A null icon becomes empty text, so draw never passes null to drawText.
        this.icon = icon == null ? "" : icon;
        // 24 dp in pixels, rounded; at density 2.0 that is 48 px. It is used only as the intrinsic
        // size.
        size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SIZE_DP,
                context.getResources().getDisplayMetrics()));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        // Only a first value: draw sets the text size from the bounds each time.
        paint.setTextSize(size);
    }

    /**
     * Sets the glyph colour from a colour resource.
     */
    public void setcolor(int colorRes) {
        // Cleared first, or draw would overwrite this colour with the tint's.
        tint = null;
        paint.setColor(ContextCompat.getColor(context, colorRes));
        invalidateSelf();
    }

    /**
     * A tint (as the bottom navigation gives its active and inactive icons) replaces the colour
     * until {@link #setcolor(int)} is called again.
     */
    @Override
    public void setTintList(ColorStateList tint) {
        this.tint = tint;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Only a tint that varies by state makes the view pass its state changes here.
        return tint != null && tint.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // True asks for a redraw; draw then picks the tint colour for the new state.
        return tint != null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (tint != null) {
            paint.setColor(tint.getColorForState(getState(), tint.getDefaultColor()));
        }
        // The smaller side, so the glyph fits bounds that are not square.
        paint.setTextSize(Math.min(bounds.width(), bounds.height()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this puts the glyph's middle on the centre: an ascent of -20 and
        // a descent of 6 give a baseline 7 px below it.
        float y = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(icon, bounds.exactCenterX(), y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The glyph covers only part of its bounds, with anti-aliased edges.
        return PixelFormat.TRANSLUCENT;
    }
}
