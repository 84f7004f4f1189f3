/*
 * Fixed set of event categories, each carrying an id string, a display name, an icon resource, a
 * hex color string and the Topics values grouped under it. Entries pass their values in the
 * constructor's argument order, which differs from the field order. fromId maps an id to its
 * display name by scanning all constants. getCatgories returns every constant in declaration
 * order.
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.R;

import java.util.ArrayList;

/**
 * Categories enum
 */
public enum Category {
    //Art
    ART("4f5451ec8c5b947004000000", "Art", R.string.icon_picture, new Topics[]{
            Topics.DRAWING,
            Topics.PHOTOGRAPHY,
            Topics.MUSEUMS,
            Topics.DANCING,
            Topics.FASHION,
            Topics.THEATER,
            Topics.HISTORY,
            Topics.BOOKS,
            Topics.ART
    },"#ffa800"),
    MUSIC("4f5451ec8c5b947004000001", "Music", R.string.icon_music, new Topics[]{
            Topics.CONCERTS,
            Topics.KARAOKE,
            Topics.MUSIC_INSTRUMENTS,
            Topics.OPERA,
            Topics.MUSIC
    },"#ff3b30"),
    ENTERTAINMENT("4f5451ec8c5b947004000002", "Entertainment", R.string.icon_film, new Topics[]{
            Topics.ENTERTAINMENT,
            Topics.CARTOONS,
            Topics.OUTDOORS,
            Topics.MOVIES,
            Topics.COMEDY,
            Topics.NIGHT_LIFE,
            Topics.TRAVEL,
            Topics.PARTY,
            Topics.SPORTS
    },"#ffe825"),
    //community
    COMMUNITY("4f5451ec8c5b947004000003", "Community", R.string.icon_group, new Topics[]{
            Topics.NETWORKING,
            Topics.CHARITY,
            Topics.POLITICS,
            Topics.EDUCATION,
            Topics.ACTIVISM
    }, "#2ecc71"),
    //Technology
    TECHNOLOGY("4f5451ec8c5b947004000004", "Technology", R.string.icon_laptop, new Topics[]{
            Topics.MOBILE,
            Topics.GRAPHICS,
            Topics.SOCIAL_MEDIA,
            Topics.INTERNET,
            Topics.SOFTWARE,
            Topics.COMPUTERS,
            Topics.SCIENCE,
            Topics.PROGRAMMING,
            Topics.TECHNOLOGY
    },"#64c6ff"),
    //Business
    BUSINESS("4f5451ec8c5b947004000005", "Business", R.string.icon_suitcase, new Topics[]{
            Topics.ENTREPRENEURSHIP,
            Topics.MARKETING,
            Topics.MANAGEMENT,
            Topics.SELF_DEVELOPMENT,
            Topics.RECRUITMENT,
            Topics.BUSINESS
    },"#8e44ad"),
    //Others
    OTHER("4f5451ec8c5b947004000006", "Other", R.string.icon_circle, new Topics[]{
            Topics.ANIMALS,
            Topics.ENVIRONMENT,
            Topics.FITNESS,
            Topics.COOKING,
            Topics.KIDS,
            Topics.EXHIBITIONS
    },"#ffffff");

    private String id;
    private String display;
    private Topics[] topics;
    private int drawable;
    private String color;

    /**
     * Arguments come as id, display, drawable, topics, color; the topics array is stored as
     * passed, so each entry's array literal becomes that category's own topic list.
     */
    Category(String id, String display, int drawable, Topics[] topics, String color) {
        this.id = id;
        this.topics = topics;
        this.drawable = drawable;
        this.display = display;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes the topics every
     * later caller sees.
     */
    public Topics[] getTopics() {
        return topics;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Scans values() in declaration order and returns the display name of the first match, not the
     * Category, or null when no id matches; categoryId must be non-null since equals is called on
     * it. For example, MUSIC's id yields "Music".
     */
    public static String fromId(String categoryId) {
        for (Category value : Category.values()) {
            if (categoryId.equals(value.getId())) {
                return value.getDisplay();
            }
        }
        return null;
    }

    public int getDrawable() {
        return drawable;
    }

    /**
     * Builds a new ArrayList on each call with all seven constants in declaration order, ART first
     * and OTHER last, so callers can change the list without touching the enum.
     */
    public static ArrayList<Category> getCatgories() {
        ArrayList<Category> list = new ArrayList<>();
        for (Category c : Category.values()) {
            list.add(c);
        }
        return list;
    }

}
