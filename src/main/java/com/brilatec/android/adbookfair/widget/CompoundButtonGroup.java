package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical group of check boxes, or of radio buttons of which only one can be checked, one per
 * entry (the answers of a ticket question). A group whose view id names a radio group
 * (e.g. radio_compound_button_group) uses radio buttons.
 */
public class CompoundButtonGroup extends LinearLayout {

    /**
     * setEntries copies the list. Changes show only after reDraw.
     */
    private final List<String> entries = new ArrayList<>();
    private final List<CompoundButton> buttons = new ArrayList<>();

    public CompoundButtonGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CompoundButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEntries(List<String> entries) {
        this.entries.clear();
        // Null leaves the group with no entries.
        if (entries != null) {
            this.entries.addAll(entries);
        }
    }

    /**
     * Builds one button per entry, dropping the previous buttons and their state.
     */
    public void reDraw() {
        removeAllViews();
        buttons.clear();
        boolean radio = isRadio();
        for (String entry : entries) {
            CompoundButton button = radio ? new RadioButton(getContext()) : new CheckBox(getContext());
            button.setText(entry);
            if (radio) {
                // Radio buttons outside a RadioGroup do not uncheck each other, so this listener
                // does it. Unchecking the others calls their listeners with false, which return at
                // once.
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checked, boolean isChecked) {
                        if (!isChecked) {
                            return;
                        }
                        for (CompoundButton other : buttons) {
                            if (other != checked) {
                                other.setChecked(false);
                            }
                        }
                    }
                });
            }
            buttons.add(button);
            addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Radio mode depends only on the id's resource entry name containing "radio". No id, or an id
     * with no resource entry, gives check boxes.
     */
    private boolean isRadio() {
        if (getId() == NO_ID) {
            return false;
        }
        try {
            return getResources().getResourceEntryName(getId()).contains("radio");
        } catch (android.content.res.Resources.NotFoundException e) {
            return false;
        }
    }
}
