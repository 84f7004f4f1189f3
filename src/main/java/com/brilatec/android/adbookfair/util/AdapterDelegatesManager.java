package com.brilatec.android.adbookfair.util;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Holds the delegates of an adapter under their view types and forwards the adapter's calls to
 * the delegate that handles each row.
 *
 * @param <T> the type of the adapter's data source
 */
public class AdapterDelegatesManager<T> {

    /**
     * SparseArrayCompat keeps its keys sorted, so delegates are asked in ascending view-type
     * order, not in registration order.
     */
    private final SparseArrayCompat<AdapterDelegate<T>> delegates = new SparseArrayCompat<>();

    /**
     * Registers a delegate under a view type; a delegate already under that type is replaced.
     */
    public AdapterDelegatesManager<T> addDelegate(int viewType, @NonNull AdapterDelegate<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    public int getItemViewType(T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            // When two delegates accept the same row, the one with the lower view type wins.
            if (delegates.valueAt(i).isForViewType(items, position)) {
                return delegates.keyAt(i);
            }
        }
        // Every row must be claimed by some delegate; an unclaimed row fails here instead of
        // showing blank.
        throw new IllegalStateException("No AdapterDelegate for the item at position " + position);
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegateFor(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder) {
        onBindViewHolder(items, position, holder, Collections.emptyList());
    }

    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder,
                                 List<Object> payloads) {
        // Looks up by the holder's own view type, so a holder always returns to the delegate that
        // created it; null payloads become an empty list.
        delegateFor(holder.getItemViewType()).onBindViewHolder(items, position, holder,
                payloads != null ? payloads : Collections.emptyList());
    }

    private AdapterDelegate<T> delegateFor(int viewType) {
        AdapterDelegate<T> delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalStateException("No AdapterDelegate for view type " + viewType);
        }
        return delegate;
    }
}
