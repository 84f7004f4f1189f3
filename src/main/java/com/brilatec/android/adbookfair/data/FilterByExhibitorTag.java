/*
 * Pairs an exhibitor tag string with a chosen flag; both can be changed in place through setters.
 */
package com.brilatec.android.adbookfair.data;

public class FilterByExhibitorTag {

    private String tag;
    private boolean isChosen;

    public FilterByExhibitorTag(String tag, boolean isChosen) {
        this.tag = tag;
        this.isChosen = isChosen;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isChosen() {
        return isChosen;
    }

    /**
     * Changes only this object's flag and leaves other filter objects untouched.
     */
    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }
}
