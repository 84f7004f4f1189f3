/*
 * Shows filter tags as radio buttons whose checked state mirrors each FilterByExhibitorTag's
 * chosen flag, and reports taps by position to an optional listener. The adapter changes no chosen
 * flag itself. The checked marks therefore follow the data only when rows are bound again.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.FilterByExhibitorTag;

import java.util.List;

public class ExhibitorFilterByAdapter extends ArrayAdapter<FilterByExhibitorTag> {

    /**
     * Optional; while it is null, tapping a radio button does nothing beyond the button's own
     * checking.
     */
    private ExhibitorAdapterOnClickListener exhibitorAdapterOnClickListener;
    private List<FilterByExhibitorTag> listItems;
    private LayoutInflater layoutInflater;

    public ExhibitorFilterByAdapter(Activity context, List<FilterByExhibitorTag> listItems) {
        super(context, 0, listItems);
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItems = listItems;

    }


    @Override
    public int getCount() {
        return listItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FilterByExhibitorTag filterObject = listItems.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = layoutInflater.inflate(
                    R.layout.exhibitor_filer_by, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemElement = (RadioButton) convertView.findViewById(R.id.radio_btn);
            viewHolder.parent = (LinearLayout) convertView.findViewById(R.id.parent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.itemElement.setTag(filterObject);
        }
        viewHolder.itemElement.setText(filterObject.getTag());
        // The checked state is reset from the data on every bind, so a recycled button does not
        // keep the mark of the tag it showed before.
        viewHolder.itemElement.setChecked(filterObject.isChosen());
        // Replaced on each bind and captures this bind's position, which is the only thing passed
        // to the listener.
        viewHolder.itemElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exhibitorAdapterOnClickListener != null) {
                    exhibitorAdapterOnClickListener.exhibitorAdapterOnClickListener(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Can be set or replaced at any time, since the click handler reads the field when the tap
     * happens.
     */
    public void setExhibitorAdapterOnClickListener(ExhibitorAdapterOnClickListener exhibitorAdapterOnClickListener) {
        this.exhibitorAdapterOnClickListener = exhibitorAdapterOnClickListener;
    }


    static class ViewHolder {
        RadioButton itemElement;
        LinearLayout parent;
    }

    /**
     * Receives the list position of the tapped radio button.
     */
    public interface ExhibitorAdapterOnClickListener {
        void exhibitorAdapterOnClickListener(int position);
    }
}
