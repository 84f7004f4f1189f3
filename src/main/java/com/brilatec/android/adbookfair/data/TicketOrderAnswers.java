/*
 * Groups the answers given for one ticket under that ticket's id.
 */
package com.brilatec.android.adbookfair.data;

import java.util.ArrayList;

public class TicketOrderAnswers {

    private int ticketId;
    private ArrayList<TicketAnswer> ticketAnswers;

    /**
     * Leaves the answer list null; getTicketAnswers returns the field as is, so callers get null
     * until setTicketAnswers is called.
     */
    public TicketOrderAnswers(int ticketId){
        this.ticketId = ticketId;
    }

    public TicketOrderAnswers(int ticketId, ArrayList<TicketAnswer> ticketAnswers){
        this.ticketId = ticketId;
        this.ticketAnswers = ticketAnswers;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public ArrayList<TicketAnswer> getTicketAnswers() {
        return ticketAnswers;
    }

    public void setTicketAnswers(ArrayList<TicketAnswer> ticketAnswers) {
        this.ticketAnswers = ticketAnswers;
    }
}
