/*
 * Gson model of the start-up flow settings. The home kind and login method are raw strings from
 * the configuration, and the boolean flags default to false when their keys are absent. The
 * allowed login options are queried only through isLoginOptionAvailable.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The start flow: home kind (HomeType), login method (LoginMethodType), login options
 * (LoginOptionType) and the onboarding steps to show.
 */
public class Auth {

    /**
     * A HomeType value, kept as a string.
     */
    @SerializedName("home")
    private String home;
    @SerializedName("login_method")
    private String loginMethod;
    @SerializedName("passcode")
    private String passcode;
    /**
     * This may be null when the configuration has no login_options; it is not exposed directly.
     */
    @SerializedName("login_options")
    private String[] loginOptions;
    @SerializedName("show_passcode")
    private boolean showPasscode;
    @SerializedName("show_ticket_screen")
    private boolean showTicketScreen;
    @SerializedName("show_tour")
    private boolean showTour;
    @SerializedName("show_onboarding")
    private boolean showOnboarding;
    @SerializedName("show_networking_tags")
    private boolean showNetworkingTags;

    public String getHome() {
        return home;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public String getPasscode() {
        return passcode;
    }

    public boolean isShowPasscode() {
        return showPasscode;
    }

    public boolean isShowTicketScreen() {
        return showTicketScreen;
    }

    public boolean isShowTour() {
        return showTour;
    }

    public boolean isShowOnboarding() {
        return showOnboarding;
    }

    public boolean isShowNetworkingTags() {
        return showNetworkingTags;
    }

    /**
     * This is an exact, case-sensitive linear scan that returns false when the list is absent or
     * has no equal entry.
     */
    public boolean isLoginOptionAvailable(String option) {
        if (loginOptions != null) {
            for (String loginOption : loginOptions) {
                if (option.equals(loginOption)) {
                    return true;
                }
            }
        }
        return false;
    }
}
