package com.brilatec.android.adbookfair.util;

/**
 * What a screen that shows bookmarks does: bookmark the shown item, check whether it is
 * bookmarked, remove a bookmark and load the user's bookmarks.
 */
public interface IBookmark {

    /**
     * None of these take arguments or return results; each screen acts on the item it shows.
     */
    void bookmark();

    void checkBookmarks();

    void deleteBookmark();

    void getUserBookmarks();
}
