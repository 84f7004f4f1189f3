package com.brilatec.android.adbookfair.configurations.entities;

import org.parceler.Parcel;

/**
 * A card of the event home, shown in the configured order.
 */
@Parcel
public class HomeCardItem extends BaseMenuItem {

    /**
     * Parceler and Gson need this constructor; all fields come from BaseMenuItem.
     */
    public HomeCardItem() {
    }
}
