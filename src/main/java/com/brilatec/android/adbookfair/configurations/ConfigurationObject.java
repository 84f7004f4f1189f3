/*
 * Holds the settings of one event, filled by AppConfiguration.buildConfigurationObject through its
 * setters and read by the rest of the app through getters. Each section is taken from the event's
 * entry under events when that entry has the key, otherwise from the app-wide section, so a field
 * ends up null when neither defines it. Menu items, sponsor, switcher and values come from a
 * merged object instead, where event keys overwrite app keys of the same name.
 */
package com.brilatec.android.adbookfair.configurations;

import android.support.annotation.Nullable;

import com.brilatec.android.adbookfair.configurations.entities.AppVersion;
import com.brilatec.android.adbookfair.configurations.entities.Auth;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.configurations.entities.CompleteProfile;
import com.brilatec.android.adbookfair.configurations.entities.EventSponsor;
import com.brilatec.android.adbookfair.configurations.entities.EventSwitcher;
import com.brilatec.android.adbookfair.configurations.entities.FavoriteItem;
import com.brilatec.android.adbookfair.configurations.entities.Feature;
import com.brilatec.android.adbookfair.configurations.entities.HomeCardItem;
import com.brilatec.android.adbookfair.configurations.entities.Info;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.configurations.entities.SponsorBanner;
import com.brilatec.android.adbookfair.configurations.entities.TicketScreen;
import com.brilatec.android.adbookfair.configurations.entities.TourItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class ConfigurationObject {

    /**
     * buildConfigurationObject does not set this; it stays null until setEventId is called.
     */
    private String eventId;
    /**
     * Taken only from the app-wide section by buildConfigurationObject; null when organization_id
     * is missing there.
     */
    private String organizationId;
    /**
     * The en-only default survives only for objects not built by buildConfigurationObject, which
     * overwrites it with the mapped value, null included.
     */
    private String[] localization = new String[]{"en"};
    private Feature features;
    private Auth auth;
    /**
     * Parsed from the items array of the merged menu object; left null when neither section has a
     * menu.
     */
    private MenuItem[] menu;
    private Info info;
    private CompleteProfile completeProfile;
    /**
     * Raw map produced by Gson from feature_names; getFeatureName casts its values to String.
     */
    private Map featureNames;
    /**
     * AppConfiguration compares this array with Arrays.equals after a refresh to choose between
     * reloading the event and notifying observers.
     */
    private BottomTabItem[] bottomTabs;
    private HomeCardItem[] homeCards;
    private FavoriteItem[] favorites;
    /**
     * Taken from the sponsor object inside the merged menu, not from a top-level key; the switcher
     * below comes from switch_event the same way.
     */
    private EventSponsor eventSponsor;
    private EventSwitcher eventSwitcher;
    /**
     * Merged from app and event values with event keys winning, so app {a:1, b:2} plus event {b:3}
     * gives {a:1, b:3}.
     */
    private JsonObject values; // the field values associated with a specific event
    private String[] photoEditorStickers;
    private SponsorBanner sponsorBanner;
    private TourItem[] tourItems;
    private String[] meetingLocations;
    private AppVersion appVersion;
    private TicketScreen ticketScreen;

    void setFeatureNames(Map featureNames) {
        this.featureNames = featureNames;
    }

    public SponsorBanner getSponsorBanner() {
        return sponsorBanner;
    }

    void setSponsorBanner(SponsorBanner sponsorBanner) {
        this.sponsorBanner = sponsorBanner;
    }


    public void setTicketScreen(TicketScreen ticketScreen) {
        this.ticketScreen = ticketScreen;
    }

    public TicketScreen getTicketScreen() {
        return ticketScreen;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String[] getLocalization() {
        return localization;
    }

    void setLocalization(String[] localization) {
        this.localization = localization;
    }

    public Feature getFeatures() {
        return features;
    }

    void setFeatures(Feature features) {
        this.features = features;
    }

    public Auth getAuth() {
        return auth;
    }

    void setAuth(Auth auth) {
        this.auth = auth;
    }

    public Info getInfo() {
        return info;
    }

    void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Looks the key up in the feature_names map and expects a string value; a missing key gives
     * null.
     */
    public String getFeatureName(String requiredKey) {

        return (String) featureNames.get(requiredKey);
    }

    public MenuItem[] getMenuItems() {
        return menu;
    }

    void setMenuItems(MenuItem[] menuItems) {
        this.menu = menuItems;
    }

    public CompleteProfile getCompleteProfile() {
        return completeProfile;
    }

    void setCompleteProfile(CompleteProfile completeProfile) {
        this.completeProfile = completeProfile;
    }

    /**
     * Returns the stored array itself; existedInBottomTabs walks it to match a tab type.
     */
    public BottomTabItem[] getBottomTabs() {
        return bottomTabs;
    }

    void setBottomTabs(BottomTabItem[] bottomTabs) {
        this.bottomTabs = bottomTabs;
    }

    public HomeCardItem[] getHomeCards() {
        return homeCards;
    }

    void setHomeCards(HomeCardItem[] homeCards) {
        this.homeCards = homeCards;
    }

    public FavoriteItem[] getFavorites() {
        return favorites;
    }

    void setFavorites(FavoriteItem[] favorites) {
        this.favorites = favorites;
    }

    public EventSponsor getEventSponsor() {
        return eventSponsor;
    }

    void setEventSponsor(EventSponsor eventSponsor) {
        this.eventSponsor = eventSponsor;
    }

    public EventSwitcher getEventSwitcher() {
        return eventSwitcher;
    }

    void setEventSwitcher(EventSwitcher eventSwitcher) {
        this.eventSwitcher = eventSwitcher;
    }

    /**
     * @deprecated call {@link ConfigurationObject#getValuesById(String)}
     * @return all event values
     */
    @Deprecated()
    public JsonObject getValues() {
        return values;
    }

    /**
     * Returns the entry for the id in the merged values object, or null when that id is absent.
     */
    @Nullable
    public JsonElement getValuesById(String entityId) {
        return values.get(entityId);
    }

    void setValues(JsonObject values) {
        this.values = values;
    }

    public String[]getPhotoEditorStickers() {
        return photoEditorStickers;
    }

    void setPhotoEditorStickers(String[] photoEditorStickers){
        this.photoEditorStickers = photoEditorStickers;
    }

    public TourItem[] getTourItems() {
        return tourItems;
    }

    void setTourItems(TourItem[] tourItems) {
        this.tourItems = tourItems;
    }

    public String[] getMeetingLocations() {
        return meetingLocations;
    }

    public void setMeetingLocations(String[] meetingLocations) {
        this.meetingLocations = meetingLocations;
    }


    public AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }
}
