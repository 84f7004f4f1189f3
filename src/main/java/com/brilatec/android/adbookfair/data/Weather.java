/*
 * Stores one weather condition as a Realm object with an id, a main label, a description and an
 * icon string, each reached through realmGet$/realmSet$ so a managed proxy serves stored values.
 * It declares no @PrimaryKey, so id is a plain column and two stored rows may share it.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.WeatherRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Weather extends RealmObject implements WeatherRealmProxyInterface {
    private String id;
    private String main;
    private String description;
    private String icon;

    /**
     * Only a Realm proxy instance passes the instanceof test and gets its object context injected;
     * a plain new Weather() stays unmanaged.
     */
    public Weather() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getMain() {
        return realmGet$main();
    }

    public void setMain(String main) {
        realmSet$main(main);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public void setIcon(String icon) {
        realmSet$icon(icon);
    }

    /** Realm override methods */
    @Override
    public String realmGet$id() {
        // These bodies touch only the Java fields; a managed proxy subclass overrides them with
        // database access, so logic added here would not run for stored rows.
        return id;
    }

    @Override
    public void realmSet$id(String s) {
        id = s;
    }

    @Override
    public String realmGet$main() {
        return main;
    }

    @Override
    public void realmSet$main(String s) {
        main = s;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String s) {
        description = s;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public void realmSet$icon(String s) {
        icon = s;
    }
}
