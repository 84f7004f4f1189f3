/*
 * Carries one ticket type as plain fields behind getters and setters and is Serializable with a
 * fixed version id. The short constructor sets only id, name and formatted price; the long one
 * calls it and then adds the sale window, description and active flag. Every other field, from the
 * per-order limits and promo text to the holder, codes and QR URL of a bought ticket, is filled
 * afterwards through its setter. Until then each keeps its Java default: null, 0 or false. Price
 * is held only as display text, so no amount is computed here.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A ticket type on sale for an event, or, in an order summary, one bought ticket (with its
 * holder, codes and QR image) or a group of bought tickets of one type (noOfTickets).
 */
public class TicketType implements Serializable {
    /**
     * Kept fixed so serialized instances keep loading while the fields change compatibly; a new
     * value makes older serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6171435478916417340L;
    private int id;
    private String name;
    /**
     * Already formatted for display; the class keeps no numeric price.
     */
    private String priceFormatted;
    /**
     * Both dates stay null when the three-argument constructor is used.
     */
    private Date startDate;
    private Date endDate;
    private String description;
    private boolean active;
    /**
     * Starts true, and no method in the class changes it.
     */
    private boolean enabled = true;
    private boolean requireApproval;
    private boolean soldOut;
    private String promoType;
    private String discountText;
    /**
     * Stays 0 until setRemainingTicketsQuantity runs, so a 0 read here can mean either not set or
     * none left; minPerOrder and maxPerOrder below behave the same way.
     */
    private int remainingTicketsQuantity;
    private int minPerOrder;
    private int maxPerOrder;
    private String currencyName;
    /**
     * Like the quantities above, 0 until setNoOfTickets is called.
     */
    private int noOfTickets;
    /**
     * buyerName through qrImgUrl stay null until their setters run; neither constructor touches
     * them.
     */
    private String buyerName;
    private String buyerEmail;
    private String code;
    private String shortCode;
    private String qrImgUrl;

    public TicketType(int id, String name, String priceFormatted) {
        this.id = id;
        this.name = name;
        this.priceFormatted = priceFormatted;
    }

    /**
     * active tells whether the ticket is on sale now.
     */
    public TicketType(int id, String name, String priceFormatted, Date startDate, Date endDate,
                      String description, boolean active) {
        // Java requires this delegation first, so id, name and price are set before the sale
        // window and the active flag.
        this(id, name, priceFormatted);
        this.startDate = startDate;
        this.endDate = endDate;
        this.description = description;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRequireApproval(boolean requireApproval) {
        this.requireApproval = requireApproval;
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
    }

    public String getPromoType() {
        return promoType;
    }

    public void setPromoType(String promoType) {
        this.promoType = promoType;
    }

    public String getDiscountText() {
        return discountText;
    }

    public void setDiscountText(String discountText) {
        this.discountText = discountText;
    }

    public int getRemainingTicketsQuantity() {
        return remainingTicketsQuantity;
    }

    public void setRemainingTicketsQuantity(int remainingTicketsQuantity) {
        this.remainingTicketsQuantity = remainingTicketsQuantity;
    }

    public int getMinPerOrder() {
        return minPerOrder;
    }

    public void setMinPerOrder(int minPerOrder) {
        this.minPerOrder = minPerOrder;
    }

    public int getMaxPerOrder() {
        return maxPerOrder;
    }

    public void setMaxPerOrder(int maxPerOrder) {
        this.maxPerOrder = maxPerOrder;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getNoOfTickets() {
        return noOfTickets;
    }

    public void setNoOfTickets(int noOfTickets) {
        this.noOfTickets = noOfTickets;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getQrImgUrl() {
        return qrImgUrl;
    }

    public void setQrImgUrl(String qrImgUrl) {
        this.qrImgUrl = qrImgUrl;
    }
}
