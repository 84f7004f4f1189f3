package com.brilatec.android.adbookfair.configurations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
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
import com.brilatec.android.adbookfair.retrofitservices.GetAppConfigurationService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holding a Context in a singleton is acceptable here only because the constructor stores the
 * application context, never an activity.
 */
@SuppressLint("StaticFieldLeak")
public class AppConfiguration {

    private static final String TAG = AppConfiguration.class.getSimpleName();
    private Gson gson;
    private Context context;
    private List<ConfigurationObserver> observers;
    private ConfigurationObject currentConfigurationObject;
    private ConfigurationReloadListener reloadListener;

    private static final String ORGANIZATION_ID = "organization_id";
    private static final String APP = "app";
    private static final String EVENTS = "events";
    private static final String MENU = "menu";
    private static final String SPONSOR = "sponsor";
    private static final String FEATURES = "features";
    private static final String PREFERENCES = "preferences";
    private static final String AUTH = "auth_flow";
    private static final String SWITCH_EVENT = "switch_event";
    private static final String INFO = "info";
    private static final String COMPLETE_PROFILE = "complete_profile";
    private static final String FEATURE_NAMES = "feature_names";
    private static final String MENU_ITEMS = "items";
    private static final String BOTTOM_TABS = "bottom_tabs";
    private static final String HOME_CARDS = "cards";
    private static final String FAVORITES = "favorites";
    private static final String VALUES = "values";
    private static final String PHOTO_EDITOR_STICKERS = "photo_editor_stickers";
    private static final String TOUR_ITEMS = "tour_items";
    private static final String MEETING_LOCATIONS = "meeting_locations";
    private static final String SPONSOR_BANNER = "sponsored_banner";
    private static final String TICKET_SCREEN = "ticket_screen";
    private static final String APP_UPDATE = "app_update";
    private static final String LOCALIZATION = "localization";

    /**
     * Lazily created on first call through the holder class, so the JVM's class initialisation
     * makes creation thread-safe without locking.
     */
    public static AppConfiguration getInstance(){
        return Loader.INSTANCE;
    }

    private static class Loader{
        static volatile AppConfiguration INSTANCE = new AppConfiguration();
    }

    private AppConfiguration(){
        this.gson = new Gson();
        this.context = BrilatecApplication.getContext().getApplicationContext();
    }

    /**
     * initialize app configuration by making sure a copy of configuration exists in local device storage
     */
    public void init(){

        // The bundled asset is copied only when no local copy exists or it is empty, so a
        // downloaded config is never overwritten by the asset.
        if(UtilFunctions.stringIsEmpty(getFromLocalStorage())){
            saveToLocalStorage(getFromAssets());
        }

        // Clearing the cache forces the next getActiveConfiguration call to parse whatever init
        // just ensured is on disk.
        currentConfigurationObject = null; // make sure the object will be rebuilt from the local storage copy

    }

    /**
     * returns a configuration object for the active event from the local storage
     * @return the configuration object
     */
    public ConfigurationObject getActiveConfiguration() {
        // Built once and cached; later calls return the same object until init,
        // setActiveConfiguration or a successful refresh replaces it.
        if(currentConfigurationObject == null) {
            // Uses the event id saved in the user session, so the result depends on which event
            // was last restored.
            currentConfigurationObject = buildConfigurationObject(getFromLocalStorage(), UserSession.restoreEventID(context));
        }
        return currentConfigurationObject;
    }

    /**
     * creates a new configuration object based on a given eventId
     * @param eventId the eventId for which we want the config
     */
    public void setActiveConfiguration(String eventId) {
        // Always reparses the stored file, so any object obtained earlier keeps the old event's
        // values.
        currentConfigurationObject = buildConfigurationObject(getFromLocalStorage(), eventId);
    }

    /**
     * converts raw json succh as the config file to a nice format ready to parse
     * @param json the given applications json
     * @param eventId the eventId
     * @return the build object
     */
    public ConfigurationObject buildConfigurationObject(String json, String eventId) {
        ConfigurationObject configurationObject = new ConfigurationObject();

        // Throws if the stored JSON is malformed, and fails on the next line if it has no
        // "preferences" object; "preferences.app" must also exist or the organization id check
        // below throws.
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        jsonObject = jsonObject.getAsJsonObject(PREFERENCES);

        JsonObject appJson = jsonObject.getAsJsonObject(APP);
        JsonObject eventsJson = jsonObject.getAsJsonObject(EVENTS);

        // holds either a string value or a null
        String organizationId = null;
        if(appJson.getAsJsonPrimitive(ORGANIZATION_ID)!= null){
            organizationId = appJson.getAsJsonPrimitive(ORGANIZATION_ID).getAsString();
        }
        // Settings present in both places resolve with the event entry taking precedence over the
        // app entry, as done by mapJsonToObject.
        configurationObject.setOrganizationId(organizationId);
        // When neither app nor event defines localization, this sets null and replaces the default
        // of {"en"}.
        configurationObject.setLocalization(mapJsonToObject(eventId, appJson, eventsJson, LOCALIZATION, String[].class));
        configurationObject.setFeatures(mapJsonToObject(eventId, appJson, eventsJson, FEATURES, Feature.class));
        configurationObject.setAppVersion(mapJsonToObject(eventId, appJson, eventsJson, APP_UPDATE, AppVersion.class));
        configurationObject.setAuth(mapJsonToObject(eventId, appJson, eventsJson, AUTH, Auth.class));
        configurationObject.setInfo(mapJsonToObject(eventId, appJson, eventsJson, INFO, Info.class));
        configurationObject.setSponsorBanner(mapJsonToObject(eventId, appJson, eventsJson, SPONSOR_BANNER, SponsorBanner.class));

        configurationObject.setTicketScreen(mapJsonToObject(eventId, appJson, eventsJson, TICKET_SCREEN, TicketScreen.class));

        configurationObject.setCompleteProfile(mapJsonToObject(eventId, appJson, eventsJson, COMPLETE_PROFILE, CompleteProfile.class));
        configurationObject.setFeatureNames(mapJsonToObject(eventId, appJson, eventsJson, FEATURE_NAMES, Map.class));

        // special case for menu items
        JsonObject menuJson = buildJsonObject(eventId, MENU, appJson, eventsJson);
        if(menuJson != null){
            configurationObject.setMenuItems(gson.fromJson(menuJson.getAsJsonArray(MENU_ITEMS).toString(), MenuItem[].class));

            JsonObject eventSponsorJson = menuJson.getAsJsonObject(SPONSOR);
            JsonObject eventSwitcherJson = menuJson.getAsJsonObject(SWITCH_EVENT);
            // Sponsor and switcher are optional; when missing, the previous null values are kept.
            if(eventSponsorJson != null){
                configurationObject.setEventSponsor(gson.fromJson(eventSponsorJson.toString(), EventSponsor.class));
            }
            if(eventSwitcherJson != null){
                configurationObject.setEventSwitcher(gson.fromJson(eventSwitcherJson.toString(), EventSwitcher.class));
            }
        }

        configurationObject.setBottomTabs(mapJsonToObject(eventId, appJson, eventsJson, BOTTOM_TABS, BottomTabItem[].class));
        configurationObject.setHomeCards(mapJsonToObject(eventId, appJson, eventsJson, HOME_CARDS, HomeCardItem[].class));
        configurationObject.setFavorites(mapJsonToObject(eventId, appJson, eventsJson, FAVORITES, FavoriteItem[].class));

        configurationObject.setMeetingLocations(mapJsonToObject(eventId, appJson, eventsJson, MEETING_LOCATIONS, String[].class));

        // Values are merged per key like the menu, so event-specific entries are added on top of
        // the app-wide ones.
        configurationObject.setValues(buildJsonObject(eventId, VALUES, appJson, eventsJson));
        configurationObject.setPhotoEditorStickers(mapJsonToObject(eventId, appJson, eventsJson, PHOTO_EDITOR_STICKERS, String[].class));

        //Tour Items
        configurationObject.setTourItems(mapJsonToObject(eventId, appJson, eventsJson, TOUR_ITEMS, TourItem[].class));

        return configurationObject;
    }

    /**
     * downloads the latest configurations and builds a new object, and then either asks the reload listener
     * to reload the current event or notifies all observers that an update has happened
     */
    public void refreshAppConfiguration(final String eventId){
        // Only a successful download updates local storage, which the callback then reads back;
        // with add-to-cache enabled the service is expected to write the file.
        final GetAppConfigurationService service = new GetAppConfigurationService(context);
        service.setAddToCache(true);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {

                // On failure the current configuration and observers are left untouched.
                if(!success){
                    return;
                }

                final String rawJson = getFromLocalStorage();
                // fresh config
                ConfigurationObject freshConfiguration = buildConfigurationObject(rawJson, eventId);
                // a reload is needed when the bottom tabs changed
                boolean needReload = currentConfigurationObject != null && !Arrays.equals(freshConfiguration.getBottomTabs(), currentConfigurationObject.getBottomTabs());
                Log.d(TAG, "TaskCallBack: shouldReload=" + needReload);
                // Replaced before notifying, so listeners and observers read the fresh object.
                currentConfigurationObject = freshConfiguration;

                // A reload and an observer notification never both happen; if tabs changed and no
                // reload listener is set, nothing is notified.
                if(needReload){
                    if(reloadListener != null){
                        reloadListener.reloadCurrentEvent();
                    }
                }
                else{
                    notifyObservers();
                }
            }
        });

        // With no network the service never runs and the callback never fires.
        if(UtilFunctions.isNetworkAvailable(context)){
            service.execute();
        }
    }

    /**
     * set the listener to be notified when a reload of the current eent is needed
     * @param reloadListener the listener
     */
    public void setReloadListener(ConfigurationReloadListener reloadListener){
        // Only one reload listener is kept; a new one replaces the previous.
        this.reloadListener = reloadListener;
    }

    /**
     * register an observer to be notified when the configurations has been refreshed to a more recent version
     * @param configurationObserver the observer
     */
    public void registerObserver(ConfigurationObserver configurationObserver){
        if(observers == null){
            observers = new ArrayList<>();
        }
        // Duplicates are ignored so each observer is notified once per update.
        if(!observers.contains(configurationObserver)){
            observers.add(configurationObserver);
        }
    }

    /**
     * remove an observer if it exists
     * @param configurationObserver the observer
     */
    public void unregisterObserver(ConfigurationObserver configurationObserver){
        if(observers != null && observers.contains(configurationObserver)){
            observers.remove(configurationObserver);
        }
    }

    /**
     * notifies all observers
     */
    private void notifyObservers(){
        if(observers == null){
            return;
        }
        // An observer that unregisters itself inside onConfigurationUpdated modifies the list
        // mid-loop and triggers ConcurrentModificationException.
        for (ConfigurationObserver observer : observers) {
            observer.onConfigurationUpdated();
        }
    }

    /**
     * checks where the key exists in the configuration object of the given event and then extracts it and maps
     * it to the given class type
     * @param eventId the eventId we are interested in
     * @param appJson the generic app json object
     * @param eventsJson the all events json object
     * @param key the key for this json
     * @param mappingClass the mapping class
     * @param <T> the generic class of the mapping class
     * @return  the object mapped from json or a null if not found
     */
    @Nullable
    private <T> T mapJsonToObject(String eventId, JsonObject appJson, JsonObject eventsJson, String key, Class<T> mappingClass){

        // Event value wins if the event defines the key; otherwise the app-wide value is used;
        // null only if neither has it. A JSON null in the event entry is an element and is not
        // replaced by the default.
        final JsonElement defaultElement = appJson.get(key);

        if (eventsJson == null || eventsJson.getAsJsonObject(eventId) == null) {
            return defaultElement == null ? null : gson.fromJson(defaultElement.toString(), mappingClass);
        } else {
            JsonElement eventObject = eventsJson.getAsJsonObject(eventId).get(key);
            JsonElement element = eventObject == null ? defaultElement : eventObject;
            if(element == null) return null;
            return gson.fromJson(element.toString(), mappingClass);
        }
    }

    /**
     * builds a single json object from the generic app object and the specific event object
     * since each one of them can contain overlapping data
     * @param eventId the event id we are interested in
     * @param key the key for the json we are looking for
     * @param appJson the generic app object
     * @param eventsJson the all events object
     * @return the json object built from merging both
     */
    private JsonObject buildJsonObject(String eventId, String key, JsonObject appJson, JsonObject eventsJson) {
        // Without an event entry, the app object is returned directly, not a copy.
        if (eventsJson == null || eventsJson.getAsJsonObject(eventId) == null) {
            return appJson.getAsJsonObject(key);
        } else {
            JsonObject appObject = appJson.getAsJsonObject(key);
            JsonObject eventObject = eventsJson.getAsJsonObject(eventId).getAsJsonObject(key);
            if(eventObject == null) return appObject;

            // App entries are copied first so event entries with the same key overwrite them, e.g.
            // app {a:1,b:2} and event {b:3} give {a:1,b:3}. Values are shared element references,
            // not deep copies.
            JsonObject jsonObject = new JsonObject();
            if(appObject != null){
                for (Map.Entry<String, JsonElement> entry : appObject.entrySet()) {
                    jsonObject.add(entry.getKey(), entry.getValue());
                }
            }

            for (Map.Entry<String, JsonElement> entry : eventObject.entrySet()) {
                jsonObject.add(entry.getKey(), entry.getValue());
            }
            return jsonObject;
        }
    }

    // Helper functions to read/write the config from local copy

    /**
     * returns the file where the app config is stores based of the language On device
     * @return the file name
     */
    private String getFilename(){
        // Each language has its own file, so changing the language switches which stored and
        // bundled config is read and written.
        if(UserSession.restoreLanguage(context) != null && UserSession.restoreLanguage(context).equals("ar")){
            return "AppConfiguration_AR.json";
        }else {
            return "AppConfiguration_EN.json";
        }
    }

    /**
     * saves the given string to the file in local storage
     * @param data the string to be saved
     */
    public void saveToLocalStorage(String data){
        try {
            FileOutputStream outputStream;
            outputStream = context.openFileOutput(getFilename(), Context.MODE_PRIVATE);
            // Encodes with the platform default charset while reads decode as UTF-8; these match
            // on Android, where the default is UTF-8. A null data argument is caught by the broad
            // catch and nothing is written.
            outputStream.write(data.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get the string from the file in local storage if it exists
     * @return the string or null if it doesn't exist
     */
    @Nullable
    private String getFromLocalStorage(){
        try {
            FileInputStream stream = context.openFileInput(getFilename());
            // available() is taken as the full file size and a single read() as filling the
            // buffer; this holds for small local files.
            int size = stream.available();
            byte[] bytes = new byte[size];
            stream.read(bytes);
            stream.close();
            return new String(bytes, "UTF-8");
        } catch (IOException  e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get the string from the file in assets if it exists
     * @return the string or null if it doesn't exist
     */
    @Nullable
    private String getFromAssets(){
        try {
            // Asset names match the local file names, so a file named AppConfiguration_AR.json or
            // AppConfiguration_EN.json must ship for each language.
            InputStream inputStream = context.getAssets().open(getFilename());
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean existedInBottomTabs(String tabType) {
        BottomTabItem[] bottomTabs = getActiveConfiguration().getBottomTabs();
        // Throws if the active config has no bottom tabs or a tab has a null type.
        for (BottomTabItem bottomTab : bottomTabs) {
            if (bottomTab.getType().equals(tabType)) {
                return true;
            }
        }

        return false;
    }

    public boolean existedInMenuItems(String type) {
        MenuItem[] menuItems = getActiveConfiguration().getMenuItems();
        // Throws if no menu was configured, since getMenuItems then returns null.
        for (MenuItem menuItem : menuItems) {
            if (menuItem.getType().equals(type)) {
                return true;
            }
        }

        return false;
    }

}
