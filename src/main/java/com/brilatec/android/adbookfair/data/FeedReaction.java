/*
 * Serializable count for one reaction on a post, with an is_chosen flag; all three values can be
 * changed through setters.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;

public class FeedReaction implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape, and edits to
     * the class can make older serialized data unreadable.
     */
    private String reaction_unicode;

    private int reaction_count;

    private boolean is_chosen;

    public FeedReaction(String reaction_unicode, int reaction_count, boolean is_chosen) {
        this.reaction_unicode = reaction_unicode;
        this.reaction_count = reaction_count;
        this.is_chosen = is_chosen;
    }

    public String getReaction_unicode() {
        return reaction_unicode;
    }

    public void setReaction_unicode(String reaction_unicode) {
        this.reaction_unicode = reaction_unicode;
    }

    public int getReaction_count() {
        return reaction_count;
    }

    public void setReaction_count(int reaction_count) {
        this.reaction_count = reaction_count;
    }

    public boolean is_chosen() {
        return is_chosen;
    }

    public void setIs_chosen(boolean is_chosen) {
        this.is_chosen = is_chosen;
    }
}
