package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A bottom navigation tab; the tab marked default is selected first.
 */
@Parcel
public class BottomTabItem extends BaseMenuItem {

    @SerializedName("icon")
    String icon;
    @SerializedName("default")
    boolean isDefault;

    public BottomTabItem() {
    }

    /**
     * This constructor leaves valueId and image null.
     */
    public BottomTabItem(String name, String type, String icon, boolean isDefault) {
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.isDefault = isDefault;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Tabs are equal when they show the same thing, so a refreshed configuration with the same
     * tabs needs no reload.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BottomTabItem)) return false;
        BottomTabItem other = (BottomTabItem) o;
        // image is not compared, so two tabs that differ only in image are equal.
        return isDefault == other.isDefault && same(name, other.name) && same(type, other.type)
                && same(icon, other.icon) && same(valueId, other.valueId);
    }

    @Override
    public int hashCode() {
        // Uses only type and valueId, which equals also compares, so equal tabs always hash alike.
        // For example, tabs that differ only in name share a hash but are not equal.
        return (type == null ? 0 : type.hashCode()) * 31 + (valueId == null ? 0 : valueId.hashCode());
    }

    private static boolean same(String a, String b) {
        // Null-safe: two nulls count as the same.
        return a == null ? b == null : a.equals(b);
    }
}
