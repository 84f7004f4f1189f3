/*
 * Stores a ticket order as a Realm object keyed by id, holding the event id, a price with its
 * currency, a status, an expiry time and a short code as strings, and a ticket count. Public
 * accessors route through realmGet$/realmSet$. A managed Realm proxy overrides those methods to
 * serve stored values, while an unmanaged instance uses its fields. Getters use camelCase names
 * over the snake_case fields, such as getShortCode for short_code.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.TicketOrderApiV2RealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class TicketOrderApiV2 extends RealmObject implements TicketOrderApiV2RealmProxyInterface {

    /**
     * Realm primary key, so every stored order row has a distinct id.
     */
    @PrimaryKey
    private String id;
    private String event_id;
    private double price;
    private String currency;

    private String status;
    /**
     * Expiry time kept as the raw string it was set with; nothing here parses or compares it.
     */
    private String expires_at;
    private String short_code;
    private int tickets_count;

    /**
     * Only a Realm proxy instance passes the instanceof test and gets its object context injected;
     * a plain new TicketOrderApiV2() skips it and stays unmanaged.
     */
    public TicketOrderApiV2() {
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

    /**
     * Exposes the event_id field under the name EventUid; setEventUid writes that same field.
     */
    public String getEventUid() {
        return realmGet$event_id();
    }

    public void setEventUid(String eventUid) {
        realmSet$event_id(eventUid);
    }

    public double getPrice() {
        return realmGet$price();
    }

    public void setPrice(double price) {
        realmSet$price(price);
    }

    public String getCurrency() {
        return realmGet$currency();
    }

    public void setCurrency(String currency) {
        realmSet$currency(currency);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getExpiresAt() {
        return realmGet$expires_at();
    }

    public void setExpiresAt(String expiresAt) {
        realmSet$expires_at(expiresAt);
    }

    public String getShortCode() {
        return realmGet$short_code();
    }

    public void setShortCode(String shortCode) {
        realmSet$short_code(shortCode);
    }

    public int getTicketsCount() {
        return realmGet$tickets_count();
    }

    public void setTicketsCount(int ticketsCount) {
        realmSet$tickets_count(ticketsCount);
    }

    // Realm Overrides

    @Override
    public String realmGet$id() {
        // These bodies touch only the Java fields; a managed proxy subclass overrides them with
        // database reads and writes, so logic added here would not run for stored orders.
        return id;
    }

    @Override
    public void realmSet$id(String s) {
        id = s;
    }

    @Override
    public String realmGet$event_id() {
        return event_id;
    }

    @Override
    public void realmSet$event_id(String s) {
        event_id = s;
    }

    @Override
    public String realmGet$currency() {
        return currency;
    }

    @Override
    public void realmSet$currency(String s) {
        currency = s;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String s) {
        status = s;
    }

    @Override
    public String realmGet$expires_at() { return expires_at; }

    @Override
    public void realmSet$expires_at(String s) { expires_at = s; }

    @Override
    public String realmGet$short_code() {
        return short_code;
    }

    @Override
    public void realmSet$short_code(String s) {
        short_code = s;
    }

    @Override
    public int realmGet$tickets_count() {
        return tickets_count;
    }

    @Override
    public void realmSet$tickets_count(int i) {
        tickets_count = i;
    }

    @Override
    public double realmGet$price() {
        return price;
    }

    @Override
    public void realmSet$price(double d) {
        price = d;
    }

}
