/*
 * Holds the rows of a paged list in one raw list: appendData adds a page and clearData empties it
 * for a refresh, and both notify the list view. Subclasses supply getView.
 */
package com.zenbefen.android.factory.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The rows of a paged list: pages are appended, a refresh clears them first. Subclasses draw the
 * rows (getView).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DataListAdapter extends BaseAdapter {

    /** What a row tells its screen; the row views of a subclass define the calls. */
    public interface ItemViewCallBack {
    }

    // A raw list, so each subclass decides the type of its items and casts them.
    protected ArrayList items = new ArrayList();
    protected ItemViewCallBack itemViewCallBack;

    public DataListAdapter() {
    }

    public DataListAdapter(ItemViewCallBack itemViewCallBack) {
        this.itemViewCallBack = itemViewCallBack;
    }

    public void appendData(ArrayList data) {
        if (data != null) {
            items.addAll(data);
        }
        // Notifies even when data is null, so the list view is told about every load.
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The number of items (a subclass may show several per row, so getCount may differ). */
    public int getSize() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
