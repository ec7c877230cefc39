/*
 * A list calls this to fill itself; isRefresh picks the first page over the next one.
 */
package com.zenbefen.android.factory.interfaces;

/**
 * Loads a page into a list: the first page on a refresh, the next one otherwise.
 */
public interface DataLoadListener {
    void onLoadMore(DataListView listView, boolean isRefresh);
}
