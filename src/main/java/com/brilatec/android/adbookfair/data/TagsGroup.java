/*
 * Pairs a group name with that group's tags held as one string, and implements Serializable so an
 * instance can go through Java serialization; both fields can be replaced after construction.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;

public class TagsGroup implements Serializable {

    private String groupName;
    private String groupTags;

    public TagsGroup(String groupName, String groupTags) {
        this.groupName = groupName;
        this.groupTags = groupTags;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupTags() {
        return groupTags;
    }

    public void setGroupTags(String groupTags) {
        this.groupTags = groupTags;
    }

}
