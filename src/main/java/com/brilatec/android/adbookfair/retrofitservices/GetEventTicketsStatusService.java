/*
 * Fetches the ticket orders of one event and turns the JSON array reply into TicketOrder objects.
 * execute() picks the request by limit and enqueues it with the inherited callback.
 * getResponseObject wraps the raw reply as an array response, parseResponse builds the orders list
 * from that array's data, and getOrders hands the list out.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.TicketOrder;
import com.brilatec.android.adbookfair.io.JSONArrayResponseV2;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventTicketsStatusService extends AbstractServiceV2 {
    private String eventId;
    /**
     * Stays zero unless the three-argument constructor gets a positive count; zero or a negative
     * value sends the request without a limit.
     */
    private int limit;
    private ArrayList<TicketOrder> orders;

    public GetEventTicketsStatusService(Context context, String eventId) {
        super(context);
        this.eventId=eventId;
    }

    /**
     * lastCount is stored as limit; for example, 5 makes execute() call the overload that passes 5
     * after the user.
     */
    public GetEventTicketsStatusService(Context context, String eventId,int lastCount) {
        super(context);
        this.eventId=eventId;
        this.limit= lastCount;
    }

    @Override
    protected void getResponseObject(String responseStr) {
        jsonResponse =new JSONArrayResponseV2(responseStr);
    }

    /**
     * Both branches yield the same call type, so one enqueue serves either; the user is the
     * inherited loggedInUser.
     */
    public void execute() {
        GetEventsInterface getEventsInterface= ServiceGenerator.createService(GetEventsInterface.class,context);
        (limit>0
                ? getEventsInterface.GetEventTicketsStatus(eventId,loggedInUser,limit)
                : getEventsInterface.GetEventTicketsStatus(eventId,loggedInUser)).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONArray jsonArray=jsonResponse.getArrayData();
        // A fresh list is made on each parse, so getOrders returns null until a reply has been
        // parsed and never mixes two replies.
        orders=new ArrayList<>();
        int count= jsonArray.length();
        JSONObject jsonObject;
        for (int i=0;i<count;i++){
            jsonObject=jsonArray.getJSONObject(i);

            // getString, getInt and getBoolean throw JSONException when a key is missing, which
            // abandons the whole list; below, shortCode and currencyName fall back to an empty
            // string and totalAmount to NaN.
            String id=              jsonObject.getString("id");
            int ticketCount =     jsonObject.getInt("ticketsCount");
            String dateStr=         jsonObject.getString("date");
            String approvalStatus=  jsonObject.getString("status");
            boolean isPaid =        jsonObject.getBoolean("isPaid");
            String ticketCode =   jsonObject.getString("code");
            String ticketShortcode =   jsonObject.optString("shortCode");
            String amountFormatted= jsonObject.getString("amountFormatted");
            String currencyName= jsonObject.optString("currencyName");
            double totalAmount= jsonObject.optDouble("totalAmount");

            TicketOrder order=new TicketOrder(id,ticketCount);
            order.setApprovalStatus(approvalStatus);
            order.setCode(ticketCode);
            order.setShortCode(ticketShortcode);
            order.setDate(dateStr);
            order.setPaid(isPaid);
            order.setAmountFormatted(amountFormatted);
            order.setCurrencyName(currencyName);
            order.setTotalAmount(totalAmount);

            orders.add(order);
        }

    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<TicketOrder> getOrders() {
        return orders;
    }
}
