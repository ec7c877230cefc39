/*
 * Keeps the rows in one raw ArrayList that subclasses read when binding; every change redraws the
 * whole list through notifyDataSetChanged.
 */
package com.zenbefen.android.factory.views.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The rows of a paged recycler list: pages are appended, a refresh clears them first.
 * Subclasses make and bind the row views.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseSimpleRecycleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected ArrayList items = new ArrayList();

    public void appendData(ArrayList data) {
        if (data != null) {
            items.addAll(data);
        }
        // Notifies even for null data, which adds no rows.
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The number of rows. */
    public int getAdapterItemCount() {
        // The same value as getItemCount.
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
