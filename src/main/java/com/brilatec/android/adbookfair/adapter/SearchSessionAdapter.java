/*
 * Lists agenda sessions by name as search results, and passes the tapped row's session to the
 * optional click listener. Each row's holder is stored on the view as its tag, so recycled views
 * skip the lookups. On every bind the title is reset to a normal typeface, and the divider is
 * hidden on the last row only.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.AgendaSession;

import java.util.ArrayList;

public class SearchSessionAdapter extends ArrayAdapter<AgendaSession> {

    private ArrayList<AgendaSession> agendaSessions;
    private OnSearchSessionClickListener onSearchSessionClickListener;
    private LayoutInflater mInflater;

    public SearchSessionAdapter(Context context, int resource, ArrayList<AgendaSession> agendaSessions1) {
        super(context, resource, agendaSessions1);
        this.agendaSessions = agendaSessions1;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With an empty list, getCount returns 0, so the list shouldn't ask for any row. In that
        // case this returns convertView unchanged.
        if (agendaSessions.size() > 0) {
            View view = convertView;
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // The row is inflated without a parent, so the root's layout params from the XML
                // are not applied.
                view = mInflater.inflate(R.layout.search_session_item_list, null);
                holder.parent = (RelativeLayout) view.findViewById(R.id.search_session_item_list_parent);
                holder.title = (TextView) view.findViewById(R.id.search_session_item_list_title);
                holder.separator = view.findViewById(R.id.view_separate_2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final AgendaSession agendaSession = agendaSessions.get(position);
            // With five sessions, only position 4 hides its divider. Both branches are needed
            // because rows are recycled.
            if (position == agendaSessions.size() - 1)
                holder.separator.setVisibility(View.GONE);
            else
                holder.separator.setVisibility(View.VISIBLE);
            holder.title.setText(agendaSession.getName());
            // Resets the typeface on every bind so a recycled row never keeps a style set
            // elsewhere.
            holder.title.setTypeface(null, Typeface.NORMAL);
            // The listener is set again on every bind and captures the session of this bind, so a
            // recycled row reports the session it now shows. When no listener is set, a tap does
            // nothing.
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSearchSessionClickListener != null)
                        onSearchSessionClickListener.onSearchSessionClickListener(agendaSession);
                }
            });
            return view;
        }
        return convertView;
    }


    @Override
    public int getCount() {
        return agendaSessions.size();
    }

    @Override
    public AgendaSession getItem(int position) {
        return agendaSessions.get(position);
    }

    public void setOnSearchSessionClickListener(OnSearchSessionClickListener onSearchSessionClickListener) {
        this.onSearchSessionClickListener = onSearchSessionClickListener;
    }

    class ViewHolder {
        RelativeLayout parent;
        TextView title;
        View separator;
    }

    /**
     * Receives the session whose row was tapped.
     */
    public interface OnSearchSessionClickListener {
        void onSearchSessionClickListener(AgendaSession agendaSession);
    }
}
