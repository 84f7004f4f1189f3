/*
 * Ties one ticket question id to the Android View that shows it, with flags telling whether an
 * answer is required and whether it is an email.
 */
package com.brilatec.android.adbookfair.data;

import android.view.View;

public class TicketQuestionView {

    private int questionId;

    /**
     * Holds the View itself, not a value read from it, so this object keeps that view reachable
     * while it is referenced.
     */
    private View questionView;

    private boolean isRequired;

    private boolean isEmail;

    public TicketQuestionView(int questionId, View questionView, boolean isRequired, boolean isEmail) {
        this.questionId = questionId;
        this.questionView = questionView;
        this.isRequired = isRequired;
        this.isEmail = isEmail;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public View getQuestionView() {
        return questionView;
    }

    public void setQuestionView(View questionView) {
        this.questionView = questionView;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isEmail() {
        return isEmail;
    }

    public void setEmail(boolean email) {
        isEmail = email;
    }
}
