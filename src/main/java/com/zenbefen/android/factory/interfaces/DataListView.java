/*
 * The view side that a DataLoadListener drives: it hands over the rows' adapter and takes the
 * refresh, paging, failure and refresh-time signals.
 */
package com.zenbefen.android.factory.interfaces;

import com.zenbefen.android.factory.adapter.DataListAdapter;

/**
 * A list that pages its rows in through a DataLoadListener.
 */
public interface DataListView {
    DataListAdapter getAdapter();

    /** Shows the refresh header open at height (pixels), refreshing. */
    void showRefreshProgress(int height);

    /** The time the shown rows were saved (milliseconds, as text). */
    void setRefreshTime(String saveTime);

    /** Shows the rows; finished ends the refresh and load-more in progress. */
    void showData(boolean finished);

    void setPullLoadEnable(boolean enable);

    void showFailure();

    /** The shown rows are fresh from the server now. */
    void updateRefreshTime();
}
