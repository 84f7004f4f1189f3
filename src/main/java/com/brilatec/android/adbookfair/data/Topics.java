/*
 * Maps a fixed set of event topics to an id string, a display label and a drawable resource, and
 * finds a topic by its id. fromVal scans values() in declaration order and returns the first topic
 * whose id equals the argument, or null when none matches. Display labels mostly echo the constant
 * names, but a few differ, so code that shows a topic should read getDisplay rather than name().
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.R;

public enum Topics {

    // id : display
    DRAWING("4f5451ec8c5b947004000007", "Drawing", R.drawable.t_drawing),
    PHOTOGRAPHY("4f5451ec8c5b947004000008", "Photography", R.drawable.t_photography),
    MUSEUMS("4f5451ec8c5b947004000009", "Museums", R.drawable.t_museums),
    DANCING("4f5451ec8c5b94700400000a", "Dancing", R.drawable.t_dancing),
    FASHION("4f5451ec8c5b94700400000b", "Fashion", R.drawable.t_fashion),
    THEATER("4f5451ec8c5b94700400000c", "Theater", R.drawable.t_theater),
    HISTORY("4f5451ec8c5b94700400000d", "History", R.drawable.t_history),
    BOOKS("4f5451ec8c5b94700400000e", "Books", R.drawable.t_books),
    ART("4f5451ec8c5b94700400000f", "Art", R.drawable.t_art),
    CONCERTS("4f5451ec8c5b947004000010", "Concerts", R.drawable.t_concerts),
    KARAOKE("4f5451ec8c5b947004000011", "Karaoke", R.drawable.t_karaoke),
    MUSIC_INSTRUMENTS("4f5451ec8c5b947004000012", "Music Instruments", R.drawable.t_music_instruments),
    OPERA("4f5451ec8c5b947004000013", "Opera", R.drawable.t_opera),
    MUSIC("4f5451ec8c5b947004000014", "Music", R.drawable.t_music),
    /**
     * The label differs from the constant name: ENTERTAINMENT shows as Games and uses the t_games
     * drawable.
     */
    ENTERTAINMENT("4f5451ec8c5b947004000015", "Games", R.drawable.t_games),
    CARTOONS("4f5451ec8c5b947004000016", "Cartoons", R.drawable.t_cartoons),
    OUTDOORS("4f5451ec8c5b947004000017", "Outdoors", R.drawable.t_outdoors),
    /**
     * MOVIES uses the t_cinema drawable, not one named after the constant.
     */
    MOVIES("4f5451ec8c5b947004000018", "Movies", R.drawable.t_cinema),
    COMEDY("4f5451ec8c5b947004000019", "Comedy", R.drawable.t_comedy),
    NIGHT_LIFE("4f5451ec8c5b94700400001a", "Night Life", R.drawable.t_nightlife),
    TRAVEL("4f5451ec8c5b94700400001b", "Travel", R.drawable.t_travel),
    /**
     * PARTY shows as Festival while keeping the t_party drawable.
     */
    PARTY("4f5451ec8c5b94700400001c", "Festival", R.drawable.t_party),
    SPORTS("4f5451ec8c5b94700400001d", "Sports", R.drawable.t_sports),
    NETWORKING("4f5451ec8c5b94700400001e", "Networking", R.drawable.t_networking),
    CHARITY("4f5451ec8c5b94700400001f", "Charity", R.drawable.t_charity),
    POLITICS("4f5451ec8c5b947004000020", "Politics", R.drawable.t_politics),
    EDUCATION("4f5451ec8c5b947004000021", "Education", R.drawable.t_education),
    ACTIVISM("4f5451ec8c5b947004000022", "Activism", R.drawable.t_activism),
    MOBILE("4f5451ec8c5b947004000023", "Mobile", R.drawable.t_mobile),
    GRAPHICS("4f5451ec8c5b947004000024", "Graphics", R.drawable.t_graphics),
    SOCIAL_MEDIA("4f5451ec8c5b947004000025", "Social Media", R.drawable.t_social_media),
    INTERNET("4f5451ec8c5b947004000026", "Internet", R.drawable.t_internet),
    SOFTWARE("4f5451ec8c5b947004000027", "Software", R.drawable.t_software),
    COMPUTERS("4f5451ec8c5b947004000028", "Computers", R.drawable.t_computers),
    SCIENCE("4f5451ec8c5b947004000029", "Science", R.drawable.t_science),
    PROGRAMMING("4f5451ec8c5b94700400002a", "Programming", R.drawable.t_programming),
    TECHNOLOGY("4f5451ec8c5b94700400002b", "Technology", R.drawable.t_technology),
    ENTREPRENEURSHIP("4f5451ec8c5b94700400002c", "Entrepreneurship", R.drawable.t_entrepreneurship),
    MARKETING("4f5451ec8c5b94700400002d", "Marketing", R.drawable.t_marketing),
    MANAGEMENT("4f5451ec8c5b94700400002e", "Management", R.drawable.t_management),
    SELF_DEVELOPMENT("4f5451ec8c5b94700400002f", "Self Development", R.drawable.t_self_development),
    RECRUITMENT("4f5451ec8c5b947004000030", "Recruitment", R.drawable.t_recruitment),
    BUSINESS("4f5451ec8c5b947004000031", "Business", R.drawable.t_business),
    ANIMALS("4f5451ec8c5b947004000032", "Animals", R.drawable.t_animals),
    ENVIRONMENT("4f5451ec8c5b947004000033", "Environment", R.drawable.t_environment),
    FITNESS("4f5451ec8c5b947004000034", "Fitness", R.drawable.t_fitness),
    COOKING("4f5451ec8c5b947004000035", "Cooking", R.drawable.t_cooking),
    KIDS("4f5451ec8c5b947004000036", "Kids", R.drawable.t_kids),
    EXHIBITIONS("4f5451ec8c5b947004000037", "Exhibitions", R.drawable.t_exhibitions);

    /**
     * Id string compared by fromVal; only this value, never the display label, is used for lookup.
     */
    private String id;
    private String display;
    /**
     * Resource id from R.drawable for this topic's image.
     */
    private int drawable;

    Topics(String id, String display, int drawable) {
        this.id = id;
        this.display = display;
        this.drawable = drawable;
    }

    public String getId() {
        return id;
    }

    public String getDisplay() {
        return display;
    }

    public int getDrawable() {
        return drawable;
    }

    /**
     * Linear search over all constants; name must not be null, since name.equals throws
     * NullPointerException on null. For example, passing BOOKS.getId() returns BOOKS, while the
     * label "Books" returns null because only ids are compared.
     */
    public static Topics fromVal(String name) {
        for (Topics topics : Topics.values()) {
            if (name.equals(topics.getId())) {
                return topics;
            }
        }
        // Null means no topic matched; callers must check it before calling getDisplay or
        // getDrawable.
        return null;
    }

}
