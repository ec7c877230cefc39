/*
 * The calls a loader makes back on its list; RecyclerViewLayout implements them, and each load
 * must end with showData(true) or showFailure to clear its loading state.
 */
package com.zenbefen.android.factory.views.recyclerview.listener;

import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;

/**
 * A paged recycler list as its loader sees it.
 */
public interface RecyclerListener {
    BaseSimpleRecycleAdapter getAdapter();

    /** Shows the rows (a failure state stays while there are none); finished ends the refresh or load-more in progress. */
    void showData(boolean finished);

    /** Ends the load; with no rows, shows the failure state. */
    void showFailure();

    /** Whether reaching the end loads the next page. */
    void setPullLoadEnable(boolean enable);
}
