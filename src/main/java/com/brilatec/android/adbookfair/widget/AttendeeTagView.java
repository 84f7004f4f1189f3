/*
 * ViewGroup that shows tags as rounded chips flowing left to right and wrapping onto new lines.
 * Chips are rebuilt from the tag list by drawTags (also run by setmTags) or appended one by one by
 * add, so chip order follows list order. Each chip's click handler flips its tag's selected flag,
 * restyles that chip and reports the tag and the chip's index to the listener. onMeasure and
 * onLayout apply the same wrapping rule with the same spacing, so the measured height matches the
 * rows that are placed.
 */
package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.data.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out as chips that wrap onto new lines. Tapping a chip toggles the tag's selected
 * flag, redraws it (filled when selected, outlined otherwise, in the tag's colour or the theme
 * accent) and tells the listener.
 */
public class AttendeeTagView extends ViewGroup {

    public interface OnTagSelectListener {
        void onTagSelected(Tag tag, int position, boolean selected);
    }

    /**
     * Holds the caller's list itself, not a copy, so add() also appends to that list.
     */
    private List<Tag> mTags = new ArrayList<>();
    private OnTagSelectListener onTagSelectListener;
    private final int spacing;
    private final int padding;
    private final int defaultColor;

    public AttendeeTagView(Context context) {
        this(context, null);
    }

    public AttendeeTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttendeeTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = dp(6);
        padding = dp(10);
        TypedValue value = new TypedValue();
        // Uses the theme's colorAccent when the theme resolves it, else dark grey; chips whose tag
        // has no readable colour fall back to this.
        defaultColor = context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorAccent, value, true)
                ? value.data : Color.DKGRAY;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        onTagSelectListener = listener;
    }

    public List<Tag> getTags() {
        return mTags;
    }

    /**
     * Replaces the tags and their chips.
     */
    public void setmTags(List<Tag> tags) {
        // A null list becomes an empty one, so later add() calls and loops need no null checks.
        mTags = tags == null ? new ArrayList<Tag>() : tags;
        drawTags();
    }

    public void add(Tag tag) {
        mTags.add(tag);
        addView(createChip(tag));
    }

    /**
     * Rebuilds every chip from the tags.
     */
    public void drawTags() {
        removeAllViews();
        for (Tag tag : mTags) {
            addView(createChip(tag));
        }
    }

    private TextView createChip(final Tag tag) {
        final TextView chip = new TextView(getContext());
        chip.setText(tag.getName());
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        style(chip, tag);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tag.setSelected(!tag.isSelected());
                style(chip, tag);
                if (onTagSelectListener != null) {
                    // indexOfChild is read at click time, so the reported position is the chip's
                    // current place among the children.
                    onTagSelectListener.onTagSelected(tag, indexOfChild(chip), tag.isSelected());
                }
            }
        });
        return chip;
    }

    private void style(TextView chip, Tag tag) {
        // A null or unparseable colour string keeps the default colour instead of throwing.
        int color = defaultColor;
        if (tag.getColor() != null) {
            try {
                color = Color.parseColor(tag.getColor());
            } catch (IllegalArgumentException ignored) {
            }
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setStroke(dp(1), color);
        // Selected chips are filled with the colour and get white text; unselected ones keep only
        // the 1 dp outline and use the colour for their text.
        background.setColor(tag.isSelected() ? color : Color.TRANSPARENT);
        chip.setBackground(background);
        chip.setTextColor(tag.isSelected() ? Color.WHITE : color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each chip may be at most the inner width, or any width when the parent sets no
            // limit; its height is left unconstrained.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // lineWidth already includes the gap after the last chip, and lineWidth > 0 keeps a
            // chip that alone exceeds the width from being preceded by an empty line. Example with
            // inner width 300 and a 6 px gap: chips of 100 and 120 fill one line to 232; a 90 chip
            // would need 322, so it starts a second line.
            if (!unbounded && lineWidth > 0 && lineWidth + child.getMeasuredWidth() > maxWidth) {
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // Subtracts the trailing gap so the widest line is counted without it.
            width = Math.max(width, lineWidth - spacing);
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same test as in onMeasure: x includes the gap after the last chip, and the first
            // chip of a row is never moved down.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
