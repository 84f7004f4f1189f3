/*
 * Holds one ticket order as a Serializable value object. Only id and ticketsCount are set at
 * construction. Every other field, from approval status and payment flag to codes, amounts, event
 * and ticket summary, is filled in afterwards through setters, so it reads as null, false or 0
 * until then.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's ticket order for an event: its status, payment, codes, amount and the tickets in it.
 */
public class TicketOrder implements Serializable {
    private static final long serialVersionUID = 1283590365946418842L;
    private String id;
    private int ticketsCount;
    private String date;
    private String approvalStatus;
    /**
     * Defaults to false until setPaid is called.
     */
    private boolean paid;
    private String code;
    private String shortCode;
    /**
     * The amount is kept twice: as a display string here and as the number in totalAmount. Neither
     * one is derived from the other.
     */
    private String amountFormatted;
    private String currencyName;
    /**
     * A double, so amounts are held in floating point and are not exact decimal values.
     */
    private double totalAmount;
    private EventApiV2 event;
    /**
     * Null until setTicketSummary runs. Each entry is a TicketType.
     */
    private ArrayList<TicketType> ticketSummary;

    /**
     * The constructor sets only the order id and its ticket count.
     */
    public TicketOrder(String id, int ticketsCount) {
        this.id = id;
        this.ticketsCount = ticketsCount;
    }

    public String getId() {
        return id;
    }

    public int getTicketsCount() {
        return ticketsCount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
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

    public String getAmountFormatted() {
        return amountFormatted;
    }

    public void setAmountFormatted(String amountFormatted) {
        this.amountFormatted = amountFormatted;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setEvent(EventApiV2 event) {
        this.event = event;
    }

    public ArrayList<TicketType> getTicketSummary() {
        return ticketSummary;
    }

    public void setTicketSummary(ArrayList<TicketType> ticketSummary) {
        this.ticketSummary = ticketSummary;
    }
}
