/*
 * Three String values for a sponsor banner's type: exhibitor, sponsor or link.
 */
package com.brilatec.android.adbookfair.configurations.enums;

public class SponsorBannerType {

    public static final String EXHIBITOR = "exhibitor";
    public static final String SPONSOR = "sponsor";
    public static final String LINK = "link";
}
