/*
 * Loads the ticket types of an event, with or without a promo code, through the older
 * ServiceGenerator and AbstractServiceV2 flow. The base class turns the response text into
 * jsonResponse via getResponseObject() and then calls parseResponse(), which builds the tickets
 * list. Hidden tickets are left out. getTickets() returns null until parsing has run.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.TicketType;
import com.brilatec.android.adbookfair.io.JSONArrayResponseV2;
import com.brilatec.android.adbookfair.io.JSONResponseV2;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.ServerDateFormat;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventTicketsService extends AbstractServiceV2 {

	private ArrayList<TicketType> tickets;
	private String eventId;
	/**
	 * The promo code is sent only when non-empty; otherwise the plain ticket request is used.
	 */
	String  promocode;

	public GetEventTicketsService(Context context, String eventId) {
		super(context);
		this.eventId = eventId;
	}
	public GetEventTicketsService(Context context, String eventId,String promocode) {
		super(context);
		this.eventId = eventId;
		this.promocode=promocode;
	}



	@Override
	protected void getResponseObject(String responseText) {
		// Tries the array wrapper first; if its constructor throws, the text is wrapped as a
		// single JSON response instead.
		try {
			jsonResponse = new JSONArrayResponseV2(responseText);
		} catch (Exception ex) {
			jsonResponse = new JSONResponseV2(responseText);
		}
	}

	public void execute() {
		GetEventsInterface service = ServiceGenerator.createService(
				GetEventsInterface.class, context);

		((UtilFunctions.stringIsNotEmpty(promocode ))?service.GetEventTickets(eventId ,  promocode ):service.GetEventTickets(eventId )).enqueue(callback);

	}

	@Override
	protected void parseResponse() throws JSONException, ParseException {
		JSONArray array = jsonResponse.getArrayData();
		tickets = new ArrayList<TicketType>();
		int i = 0, count = array.length();

		while (i < count) {
			JSONObject ticketObject = array.getJSONObject(i++);
			int id = ticketObject.getInt("id");
			String name = ticketObject.getString("name");
			String description = ticketObject.optString("description");
			// The price is kept as the server's formatted text, not as a number.
			String priceValue = ticketObject.getString("price_formatted");

			boolean isEnded = ticketObject.getBoolean("isEnded");
			boolean isStarted = ticketObject.getBoolean("isStarted");
			// A missing isSoldOut counts as false, while missing isEnded or isStarted throws
			// JSONException out of parseResponse.
			boolean isSoldOut = ticketObject.optBoolean("isSoldOut");

			// A missing isHidden counts as false, so such tickets are kept.
			if(!ticketObject.optBoolean("isHidden")){
				String currencyName = ticketObject.optString("currency_name");

				// On sale only if started, not ended and not sold out. For example, started true,
				// ended false and soldOut false gives true, and soldOut true alone gives false.
				boolean isOnSale = isEnded || !isStarted || isSoldOut?false:true ;
				// Missing quantity, min or max default to 0 through optInt.
				int remainingTicketsQuantity = ticketObject.optInt("remainingTicketsQuantity");

				// settings, privacy, require_approval and per_order are required; any of them
				// missing aborts the whole parse with JSONException.
				JSONObject settings = ticketObject.getJSONObject("settings");
				JSONObject privacy			= settings.getJSONObject("privacy");
				boolean require_approval	= privacy.getBoolean("require_approval");


				JSONObject per_order= settings.getJSONObject("per_order");
				int min		= per_order.optInt("min");
				int max		= per_order.optInt("max");

				String start_at = ticketObject.getString("starts_at");
				String end_at = ticketObject.getString("ends_at");

				// A parse failure on either date throws ParseException, which parseResponse
				// declares and passes on.
				ServerDateFormat serverDateFormat = new ServerDateFormat();
				Date startAt = serverDateFormat.parse(start_at);
				Date endAt = serverDateFormat.parse(end_at);

				// The promo object is optional; without it, type and discount text stay empty
				// strings.
				JSONObject promoCode = ticketObject.optJSONObject("promoCode");
				String promoType = "";
				String discountText = "";
				if(promoCode != null){
					promoType = promoCode.optString("type");
					discountText = promoCode.optString("discountText");
				}
				TicketType ticket = new TicketType(id, name, priceValue, startAt,
						endAt, description, isOnSale);
				ticket.setRequireApproval(require_approval);
				ticket.setSoldOut(isSoldOut);
				ticket.setPromoType(promoType);
				ticket.setDiscountText(discountText);
				ticket.setRemainingTicketsQuantity(remainingTicketsQuantity);
				ticket.setMinPerOrder(min);
				ticket.setMaxPerOrder(max);

				ticket.setCurrencyName(currencyName);
				tickets.add(ticket);
			}
		}

	}

	public ArrayList<TicketType> getTickets()
	{
		return tickets;
	}
}
