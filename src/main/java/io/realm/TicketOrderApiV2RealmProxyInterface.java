package io.realm;

/**
 * Accessor pair for each persisted field of the ticket order model, named realmGet$ and realmSet$ plus the
 * field name.
 */
public interface TicketOrderApiV2RealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$event_id();
    public void realmSet$event_id(String value);
    public String realmGet$currency();
    public void realmSet$currency(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    /**
     * expires_at is text, not a date; comparing or parsing it is left to the reader.
     */
    public String realmGet$expires_at();
    public void realmSet$expires_at(String value);
    public String realmGet$short_code();
    public void realmSet$short_code(String value);
    /**
     * tickets_count and price are primitives, so they read 0 when unset. The price is a double,
     * with its currency in a separate String.
     */
    public int realmGet$tickets_count();
    public void realmSet$tickets_count(int value);
    public double realmGet$price();
    public void realmSet$price(double value);
}
