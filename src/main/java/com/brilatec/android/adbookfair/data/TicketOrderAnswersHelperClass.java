/*
 * Bundles one ticket id with an array of related ticket ids, a buyer-only answers flag and the
 * question views whose inputs hold the answers. All four values come from the constructor and each
 * can be replaced through its setter.
 */
package com.brilatec.android.adbookfair.data;

import java.util.ArrayList;

public class TicketOrderAnswersHelperClass {

    private int ticketId;

    /**
     * The array is stored and returned by reference, not copied, so a change made through it by
     * one caller is seen by every holder of this object.
     */
    private int[] ticketIds;

    private boolean buyerOnlyAnswers;

    private ArrayList<TicketQuestionView> ticketQuestionViewList;

    public TicketOrderAnswersHelperClass(int ticketId, int[] ticketIds, boolean buyerOnlyAnswers, ArrayList<TicketQuestionView> ticketQuestionViewList) {
        this.ticketId = ticketId;
        this.ticketIds = ticketIds;
        this.buyerOnlyAnswers = buyerOnlyAnswers;
        this.ticketQuestionViewList = ticketQuestionViewList;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public int[] getTicketIds() {
        return ticketIds;
    }

    public void setTicketIds(int[] ticketIds) {
        this.ticketIds = ticketIds;
    }

    public boolean isBuyerOnlyAnswers() {
        return buyerOnlyAnswers;
    }

    public void setBuyerOnlyAnswers(boolean buyerOnlyAnswers) {
        this.buyerOnlyAnswers = buyerOnlyAnswers;
    }

    public ArrayList<TicketQuestionView> getTicketQuestionViewList() {
        return ticketQuestionViewList;
    }

    public void setTicketQuestionViewList(ArrayList<TicketQuestionView> ticketQuestionViewList) {
        this.ticketQuestionViewList = ticketQuestionViewList;
    }
}
