/*
 * Declares Realm accessor pairs for a pending lead with contact details, scan information, notes,
 * a rating and an event id. Every field is a String except the int rate, and Realm's proxy class
 * backs each pair with a stored column.
 */
package io.realm;

public interface PendingLeadEntityRealmProxyInterface {
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$country();
    public void realmSet$country(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$scannedById();
    public void realmSet$scannedById(String value);
    /**
     * The scan date is held as a String, so its format and any date ordering are left to callers.
     */
    public String realmGet$scannedDate();
    public void realmSet$scannedDate(String value);
    public String realmGet$notes();
    public void realmSet$notes(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    /**
     * Rate is the only primitive here, so it cannot be null the way the String fields can.
     */
    public int realmGet$rate();
    public void realmSet$rate(int value);
    public String realmGet$code();
    public void realmSet$code(String value);
    public String realmGet$eventId();
    public void realmSet$eventId(String value);
}
