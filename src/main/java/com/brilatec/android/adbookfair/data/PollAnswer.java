package com.brilatec.android.adbookfair.data;

/**
 * One answer of a poll in the old event feed; the feed only carries these along.
 */
public class PollAnswer {
}
