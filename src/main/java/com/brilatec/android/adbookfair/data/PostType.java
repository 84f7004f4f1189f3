package com.brilatec.android.adbookfair.data;

/**
 * Kind of an old event feed item.
 */
public enum PostType {
    /**
     * Only two kinds here; the v2 feed's types are in PostTypeV2.
     */
    POST,
    POLL
}
