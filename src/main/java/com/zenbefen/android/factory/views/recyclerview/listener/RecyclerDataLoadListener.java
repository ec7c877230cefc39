/*
 * Called with isRefresh true on a pull or retry, false on reaching the end.
 */
package com.zenbefen.android.factory.views.recyclerview.listener;

/**
 * Loads a recycler list's pages: the first page on a refresh, else the next one.
 */
public interface RecyclerDataLoadListener {
    void onLoadMore(RecyclerListener recyclerLayout, boolean isRefresh);
}
