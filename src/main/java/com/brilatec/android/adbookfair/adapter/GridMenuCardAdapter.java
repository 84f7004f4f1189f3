/*
 * Renders menu items in a RecyclerView grid, each cell showing the item's name and an icon glyph
 * drawn with the Brilatec-Icons.ttf asset font. A tap on the cell's frame, icon or title hands
 * that cell's MenuItem to the OnItemClickListener given at construction, and a null listener
 * ignores taps.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;

import java.util.ArrayList;

public class GridMenuCardAdapter extends RecyclerView.Adapter<GridMenuCardAdapter.MenuItemHolder> {

    private LayoutInflater inflater;
    private ArrayList<MenuItem> data;
    private OnItemClickListener onItemClickListener;
    private Typeface newFont;

    public GridMenuCardAdapter(Context context, ArrayList<MenuItem> data, OnItemClickListener onItemClickListener) {
        this.data = data;
        this.onItemClickListener = onItemClickListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once per adapter and applied to every icon view, since icon strings are glyphs in
        // this font and only render correctly with it.
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
    }

    @Override
    public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_menu_item, parent, false);
        return new MenuItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuItemHolder holder, final int position) {
        final MenuItem item = data.get(position);
        holder.menuItemTitle.setText(item.getName());
        holder.menuItemIcon.setTypeface(newFont);
        holder.menuItemIcon.setText(item.getIcon());
        // The frame, icon and title each get the same listener body, so a tap anywhere in the cell
        // reports the item. Each looks up data.get(position) at tap time, using the position given
        // to this bind.
        holder.menuItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(data.get(position));
                }
            }
        });
        holder.menuItemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(data.get(position));
                }
            }
        });
        holder.menuItemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(data.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // data must be non-null, because the constructor stores it without a check.
        return data.size();
    }

    /**
     * Holds the title, the icon text and the clickable frame, found once per inflated cell.
     */
    class MenuItemHolder extends RecyclerView.ViewHolder {

        private TextView menuItemTitle;
        private TextView menuItemIcon;
        private FrameLayout menuItemLayout;

        public MenuItemHolder(View itemView) {
            super(itemView);
            menuItemTitle = (TextView) itemView.findViewById(R.id.menu_item_txt);
            menuItemIcon = (TextView) itemView.findViewById(R.id.menu_item_icon_text);
            menuItemLayout = (FrameLayout) itemView.findViewById(R.id.menuItemLayout);
        }
    }

    /**
     * Receives the tapped MenuItem from whichever of the three cell views was pressed.
     */
    public interface OnItemClickListener {
        void onItemClickListener(MenuItem item);
    }
}
