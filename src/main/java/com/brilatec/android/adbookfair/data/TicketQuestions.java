package com.brilatec.android.adbookfair.data;

import java.util.ArrayList;

/**
 * The questions to answer for the tickets of an order, one Ticket entry per ticket (or per
 * ticket type when only the buyer answers).
 */
public class TicketQuestions {
    private ArrayList<Ticket> tickets;

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

    public static class Ticket {
        private int ticketId;
        /**
         * Null when the JSON has no such array.
         */
        private int[] ticketIds;
        /**
         * A missing key reads as false.
         */
        private boolean buyerOnlyAnswers;
        private String ticketTypeName;
        private int numberOfTickets;
        private ArrayList<Question> questions;

        public int getTicketId() {
            return ticketId;
        }

        public int[] getTicketIds() {
            return ticketIds;
        }

        public boolean isBuyerOnlyAnswers() {
            return buyerOnlyAnswers;
        }

        public String getTicketTypeName() {
            return ticketTypeName;
        }

        public int getNumberOfTickets() {
            return numberOfTickets;
        }

        public ArrayList<Question> getQuestions() {
            return questions;
        }
    }

    /**
     * questionType is one of "text", "textarea", "dropdown", "checkboxes", "radio"; options are
     * the choices of the last three.
     */
    public static class Question {
        /**
         * An int here, unlike the string ids of other models. A non-numeric JSON id fails parsing.
         */
        private int id;
        private String label;
        private String hint;
        /**
         * Read from the key "isRequired". The getter is isIsRequired because the field name
         * already starts with "is".
         */
        private boolean isRequired;
        private String questionType;
        private ArrayList<String> options;

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getHint() {
            return hint;
        }

        public boolean isIsRequired() {
            return isRequired;
        }

        public String getQuestionType() {
            return questionType;
        }

        public ArrayList<String> getOptions() {
            return options;
        }
    }
}
