package com.brilatec.android.adbookfair.data;

/**
 * The answer given to one ticket question; a ticket order's answers only carry these along.
 */
public class TicketAnswer {
}
