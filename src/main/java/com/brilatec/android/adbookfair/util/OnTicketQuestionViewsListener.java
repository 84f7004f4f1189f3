/*
 * Callback handing a TicketOrderAnswersHelperClass value, named answersList, to its implementer.
 */
package com.brilatec.android.adbookfair.util;

import com.brilatec.android.adbookfair.data.TicketOrderAnswersHelperClass;

public interface OnTicketQuestionViewsListener {
    public void onTicketQuestionViewsListener(TicketOrderAnswersHelperClass answersList);
}
