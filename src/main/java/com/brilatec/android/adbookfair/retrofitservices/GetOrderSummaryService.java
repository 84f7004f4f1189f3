/*
 * Fetches one event order's summary and turns it into a list of TicketType entries that callers
 * read through getTickets once the request has finished. getResponseObject wraps the raw response
 * text as a JSONResponseV2, and parseResponse reads that response's data object to fill tickets.
 * The list takes one of two shapes. If the order counts as paid, it has one entry per issued
 * ticket. Otherwise it has one entry per ticket type, each carrying a ticket count.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.TicketType;
import com.brilatec.android.adbookfair.io.JSONResponseV2;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderSummaryService extends AbstractServiceV2 {

    /**
     * Null until parseResponse runs; each parse replaces it with a new list.
     */
    ArrayList<TicketType> tickets;
    String eventId;
    String orderId;

    public ArrayList<TicketType> getTickets(){
        return tickets;
    }

    public GetOrderSummaryService(Context context, String eventId, String orderId) {
        super(context);
        this.eventId = eventId;
        this.orderId = orderId;
    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponseV2(response);
    }

    public void execute() {
        GetEventsInterface service = ServiceGenerator.createService(GetEventsInterface.class, context);
        // The call is asynchronous, so tickets is not filled when execute returns; the inherited
        // callback receives the reply.
        service.GetEventOrderSummary(eventId, orderId).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject data = jsonResponse.getData();
        tickets = new ArrayList<>();
        // getJSONArray, getString and getBoolean throw JSONException when a key is missing or has
        // the wrong type. So a summary without ticketTypeGroups, status or isPaid fails the whole
        // parse, and tickets is left as the empty list created just above.
        JSONArray typesArray = data.getJSONArray("ticketTypeGroups");
        String status = data.getString("status");
        boolean isPaid = data.getBoolean("isPaid");
        // Paid orders list each issued ticket; otherwise only ticket type counts are listed
        if( (status.equalsIgnoreCase("paid") || status.equalsIgnoreCase("manually_approved")) && isPaid){
            // Both conditions must hold: status is paid or manually_approved in any letter case,
            // and isPaid is true. For example, a status of "Paid" with isPaid false takes the
            // count branch below.
            for (int i = 0; i < typesArray.length(); i++) {
                JSONObject ticketTypeJSON = typesArray.getJSONObject(i);
                JSONArray thisTicketsArray = ticketTypeJSON.getJSONArray("tickets");
                String typeName = ticketTypeJSON.getString("ticketTypeName");
                String price = ticketTypeJSON.getString("ticketTypeFormattedPrice");
                // Each ticket becomes its own entry, so a group holding three tickets yields three
                // entries. They share the group's typeName and price, but each has its own ticket
                // id.
                for (int goa = 0; goa < thisTicketsArray.length(); goa++) {
                    JSONObject ticketJSON = thisTicketsArray.getJSONObject(goa);
                    int id = ticketJSON.getInt("id");
                    String shortCode = ticketJSON.getString("shortCode");
                    // optString yields an empty string for an absent key, so code, attendee name,
                    // email and QR URL are optional here, while id and shortCode are required.
                    String code = ticketJSON.optString("code");
                    String name = ticketJSON.optString("attendeeName");
                    String email = ticketJSON.optString("attendeeEmail");
                    String url = ticketJSON.optString("QrImgUrl");
                    TicketType ticketType = new TicketType(id, typeName, price);
                    ticketType.setShortCode(shortCode);
                    ticketType.setCode(code);
                    ticketType.setBuyerEmail(email);
                    ticketType.setBuyerName(name);
                    ticketType.setQrImgUrl(url);
                    tickets.add(ticketType);
                }

            }
        }else{
            for (int i = 0; i < typesArray.length(); i++) {
                JSONObject ticketTypeJSON = typesArray.getJSONObject(i);
                // In this branch the id is the ticket type's id, not a ticket id, and noOfTickets
                // is required. Two groups give exactly two entries, whatever their counts.
                int typeId = ticketTypeJSON.getInt("ticketTypeId");
                String typeName = ticketTypeJSON.getString("ticketTypeName");
                String price = ticketTypeJSON.getString("ticketTypeFormattedPrice");
                int ticketsNumber = ticketTypeJSON.getInt("noOfTickets");
                TicketType ticketType = new TicketType(typeId, typeName, price);
                ticketType.setNoOfTickets(ticketsNumber);
                tickets.add(ticketType);
            }

        }
    }
}
