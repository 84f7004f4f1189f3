/*
 * Lists the ticket entries of an order, each with its own nested list of questions. An entry whose
 * getNumberOfTickets is above zero is shown as a summary heading with the ordered count. Any other
 * entry is a single ticket, numbered by counting back through the single tickets of the same type
 * directly above it. On every bind the row's inner RecyclerView gets a new LinearLayoutManager and
 * a new TicketQuestionsAdapter for that entry, with the shared question listener passed through.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.TicketQuestions;
import com.brilatec.android.adbookfair.util.OnTicketQuestionViewsListener;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;

public class TicketOrdersAdapter extends RecyclerView.Adapter<TicketOrdersAdapter.ViewHolder> {

    private Context context;

    private LayoutInflater layoutInflater;

    private ArrayList<TicketQuestions.Ticket> ticketList;

    private OnTicketQuestionViewsListener onTicketQuestionViewsListener;

    /**
     * The number of the ticket being bound, counted back from its position through the single
     * tickets of the same type just above it.
     */
    private int ticketIndex;

    /**
     * Type name of the ticket being bound, compared against the entries above it during numbering;
     * like ticketIndex, it only holds a value for the current bind.
     */
    private String previousTicketName;

    public TicketOrdersAdapter(Context context, ArrayList<TicketQuestions.Ticket> ticketList, OnTicketQuestionViewsListener onTicketQuestionViewsListener) {

        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.ticketList = ticketList;
        this.onTicketQuestionViewsListener = onTicketQuestionViewsListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.ticket_orders_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        /** Summary entry carrying the number of ordered tickets **/
        if (ticketList.get(position).getNumberOfTickets() > 0) {
            // Reset for the summary row; this value is not displayed.
            ticketIndex = 0;
            holder.ticketTitleTextView.setText(ticketList.get(position).getTicketTypeName() + " - (YOU ORDERED " + ticketList.get(position).getNumberOfTickets() + " TICKETS)");
        } else {
            /** Single ticket, numbered within its ticket type **/
            ticketIndex = 1;
            previousTicketName = ticketList.get(position).getTicketTypeName();
            // Counting stops at the start of the list, at a summary entry, at an empty type name,
            // or at a different type. For example, with an A summary of 3 followed by A, A, A,
            // position 3 counts back through positions 2 and 1, stops at the summary at 0, and
            // shows "A - Ticket 3".
            for (int i = position - 1; i >= 0 && ticketList.get(i).getNumberOfTickets() <= 0
                    && UtilFunctions.stringIsNotEmpty(ticketList.get(i).getTicketTypeName())
                    && previousTicketName.equals(ticketList.get(i).getTicketTypeName()); i--)
                ticketIndex++;
            holder.ticketTitleTextView.setText(ticketList.get(position).getTicketTypeName() + " - Ticket " + ticketIndex);
        }

        // A new layout manager and adapter are made on every bind, so a recycled row never keeps
        // the questions of the ticket it showed before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        holder.ticketAnswersRecyclerView.setHasFixedSize(true);
        holder.ticketAnswersRecyclerView.setLayoutManager(layoutManager);
        TicketQuestionsAdapter ticketAdapter = new TicketQuestionsAdapter(context,
                ticketList.get(position),
                onTicketQuestionViewsListener);
        holder.ticketAnswersRecyclerView.setAdapter(ticketAdapter);

    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView ticketTitleTextView;
        RecyclerView ticketAnswersRecyclerView;

        ViewHolder(View view) {
            super(view);
            ticketTitleTextView = view.findViewById(R.id.ticket_name);
            ticketAnswersRecyclerView = view.findViewById(R.id.ticket_answers_rv);
        }
    }
}
