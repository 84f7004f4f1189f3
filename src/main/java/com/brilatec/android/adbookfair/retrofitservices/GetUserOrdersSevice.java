/*
 * Fetches the logged-in user's ticket orders in batches of 20, optionally for one page, and turns
 * the returned JSON array into TicketOrder objects. execute builds the request through
 * ServiceGenerator and enqueues it with the inherited callback. getResponseObject wraps the raw
 * body in a JSONArrayResponseV2, and parseResponse reads that wrapper into the list that getOrders
 * returns. Orders whose status is paid or manually approved and that are also flagged paid get one
 * TicketType per issued ticket. All other orders get one TicketType per ticket type, carrying a
 * count.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.TicketOrder;
import com.brilatec.android.adbookfair.data.TicketType;
import com.brilatec.android.adbookfair.io.JSONArrayResponseV2;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.JSONParser;
import com.brilatec.android.adbookfair.util.ServerDateFormatV2;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class GetUserOrdersSevice extends AbstractServiceV2{

    /**
     * Null until parseResponse runs, so getOrders returns null before a parse; each parse replaces
     * it with a new list.
     */
    ArrayList<TicketOrder> orders;
    /**
     * Left at 0 by the one-argument constructor, which makes execute use the request overload
     * without a page.
     */
    int page;

    public GetUserOrdersSevice(Context context) {
        super(context);
    }

    public GetUserOrdersSevice(Context context, int page){
        super(context);
        this.page = page;
    }

    @Override
    protected void getResponseObject(String string) {
        jsonResponse = new JSONArrayResponseV2(string);
    }

    public void execute() {
        GetEventsInterface getEventsInterface = ServiceGenerator.createService(GetEventsInterface.class, context);
        Call<ResponseBody> call;

        // Only a positive page is passed on: page 3 sends 3 and 20, while page 0 or -1 sends just
        // 20.
        if (page > 0 ){
            call = getEventsInterface.GetUserOrders(loggedInUser, page, 20);
        }
        else
            call = getEventsInterface.GetUserOrders(loggedInUser, 20);

        call.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONArray array = jsonResponse.getArrayData();
        // parseResponse expects jsonResponse to have been set, which this class does in
        // getResponseObject.
        orders = new ArrayList<>();

        for (int i = 0 ; i < array.length() ; i++)
        {
            JSONObject orderObject = array.getJSONObject(i);

            String orderId = orderObject.getString("id");
            int ticketsCount = orderObject.getInt("ticketsCount");
            String approvalStatus = orderObject.getString("status");
            boolean isPaid = orderObject.getBoolean("isPaid");
            String code = orderObject.getString("code");
            // The date is optional and a missing one does not fail the parse; every get* call in
            // this loop throws JSONException when its key is missing, which aborts the whole
            // parse.
            String date = orderObject.optString("date");
            String shortCode = orderObject.getString("shortCode");
            String amountFormatted = orderObject.getString("amountFormatted");

            JSONObject eventJo = orderObject.getJSONObject("event");

            EventApiV2 event = JSONParser.parseEventSmallObject(eventJo);

            String endDate = eventJo.getString("endDate");
            ServerDateFormatV2 dateFormatterr = new ServerDateFormatV2();
            // Validates the end date; throws ParseException when malformed
            dateFormatterr.parse(endDate);
            // Stored only after the parse above succeeds, so an order with a malformed end date is
            // never added.
            event.setEnds_at(endDate);

            ArrayList<TicketType> ticketSummary = new ArrayList<>();
            JSONArray ticketSummaryJA = orderObject.getJSONArray("ticketTypeGroups");
            // The status match ignores case, and both conditions must hold: status "PAID" with
            // isPaid false takes the per-type branch below.
            if ((approvalStatus.equalsIgnoreCase("paid") || approvalStatus.equalsIgnoreCase("manually_approved")) && isPaid)
            {


                for (int j = 0 ; j < ticketSummaryJA.length() ; j++)
                {
                    JSONObject ticketSummaryJO = ticketSummaryJA.getJSONObject(j);
                    // Each group nests its own tickets array; a group with 3 tickets yields 3
                    // TicketType entries that share the group's name and formatted price.
                    JSONArray tickets = ticketSummaryJO.getJSONArray("tickets");

                    String tysumTypeName = ticketSummaryJO.getString("ticketTypeName");
                    String tysumPriceFormatted = ticketSummaryJO.getString("ticketTypeFormattedPrice");


                    for (int k = 0 ; k < tickets.length() ; k++)
                    {
                        JSONObject ticket = tickets.getJSONObject(k);

                        int ticketId = ticket.getInt("id");
                        String ticketShortCode = ticket.getString("shortCode");
                        // These fields are optional on a ticket, unlike id and shortCode, which
                        // throw when absent.
                        String ticketCode = ticket.optString("code");
                        String attendeeName = ticket.optString("attendeeName");
                        String attendeeEmail = ticket.optString("attendeeEmail");
                        String qrCode = ticket.optString("QrImgUrl");


                        // The id given here is the ticket's own id, not the ticket type's id.
                        TicketType tySum = new TicketType(ticketId, tysumTypeName, tysumPriceFormatted);

                        tySum.setShortCode(ticketShortCode);
                        tySum.setCode(ticketCode);
                        tySum.setBuyerEmail(attendeeEmail);
                        tySum.setBuyerName(attendeeName);
                        tySum.setQrImgUrl(qrCode);

                        ticketSummary.add(tySum);
                    }

                }
            }
            else
            {

                for (int j = 0 ; j < ticketSummaryJA.length() ; j++)
                {
                    JSONObject ticketSummaryJO = ticketSummaryJA.getJSONObject(j);

                    // In this branch each group becomes a single entry keyed by ticketTypeId; two
                    // groups of 3 tickets each give 2 entries, each with a count of 3.
                    int tysumTypeId = ticketSummaryJO.getInt("ticketTypeId");
                    String tysumTypeName = ticketSummaryJO.getString("ticketTypeName");
                    String tysumPriceFormatted = ticketSummaryJO.getString("ticketTypeFormattedPrice");
                    int dataCount = ticketSummaryJO.getInt("noOfTickets");

                    TicketType tySum = new TicketType(tysumTypeId, tysumTypeName, tysumPriceFormatted);
                    tySum.setNoOfTickets(dataCount);

                    ticketSummary.add(tySum);

                }
            }


            // ticketsCount is taken as sent in the order JSON, not counted from the summary built
            // above.
            TicketOrder order = new TicketOrder(orderId, ticketsCount);

            order.setApprovalStatus(approvalStatus);
            order.setCode(code);
            order.setShortCode(shortCode);
            order.setDate(date);
            order.setPaid(isPaid);
            order.setAmountFormatted(amountFormatted);
            order.setEvent(event);
            order.setTicketSummary(ticketSummary);

            orders.add(order);
        }


    }

    public ArrayList<TicketOrder> getOrders() {
        return orders;
    }
}
