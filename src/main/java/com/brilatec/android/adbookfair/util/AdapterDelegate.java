package com.brilatec.android.adbookfair.util;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One row type of a list adapter: says whether it handles the item at a position, and creates
 * and binds that row's view holder. {@link AdapterDelegatesManager} picks the delegate per row.
 *
 * @param <T> the type of the adapter's data source
 */
public abstract class AdapterDelegate<T> {

    /**
     * The manager asks delegates in ascending view-type order and uses the first that returns
     * true, so answers should not overlap.
     */
    public abstract boolean isForViewType(@NonNull T items, int position);

    @NonNull
    public abstract RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent);

    /**
     * Through the manager, payloads is never null; an empty list means a full bind.
     */
    public abstract void onBindViewHolder(@NonNull T items, int position,
                                             @NonNull RecyclerView.ViewHolder holder,
                                             @NonNull List<Object> payloads);
}
