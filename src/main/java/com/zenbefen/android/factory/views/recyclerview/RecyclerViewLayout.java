/*
 * Nests a RecyclerView with a linear layout manager inside a SwipeRefreshLayout and adds a failure
 * view. Three triggers start a load through the same listener call: a pull and a tap on the
 * failure view ask for a refresh, and a downward scroll that reaches the last row asks for the
 * next page. The loader answers through the RecyclerListener methods. Each load must end with
 * showData(true) or showFailure, since these stop the spinner and clear the flag that blocks
 * further page loads.
 */
package com.zenbefen.android.factory.views.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerDataLoadListener;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerListener;

/**
 * A paged list over RecyclerView: pulling it down refreshes it, scrolling to its end loads the
 * next page (while pull-to-load is on), both through the RecyclerDataLoadListener. When a load
 * leaves no rows it shows its failure state (a tap on it loads again).
 */
public class RecyclerViewLayout extends FrameLayout implements RecyclerListener {
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final TextView failureView;
    private BaseSimpleRecycleAdapter adapter;
    private RecyclerDataLoadListener loadListener;
    private boolean pullLoadEnable = true;
    /**
     * True from a load-more request until showData(true) or showFailure, so repeated scroll events
     * do not ask again.
     */
    private boolean loading;

    public RecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        // The scroll listener casts the layout manager to LinearLayoutManager, so it must stay
        // one.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        failureView = ListViewLayout.addFailureView(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loadListener != null) {
                    loadListener.onLoadMore(RecyclerViewLayout.this, true);
                } else {
                    // Without a loader the spinner would never stop, so it is stopped at once.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        failureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                failureView.setVisibility(GONE);
                if (loadListener != null) {
                    // setRefreshing does not fire onRefresh, so the spinner is shown by hand and
                    // the load is started directly.
                    refreshLayout.setRefreshing(true);
                    loadListener.onLoadMore(RecyclerViewLayout.this, true);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                // dy > 0 is a scroll toward the end: with 20 rows the load starts once position 19
                // shows. No page load starts while a refresh is running.
                if (dy > 0 && pullLoadEnable && !loading && !refreshLayout.isRefreshing() && loadListener != null
                        && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                    loading = true;
                    loadListener.onLoadMore(RecyclerViewLayout.this, false);
                }
            }
        });
    }

    public void setListLoadCall(RecyclerDataLoadListener listener) {
        this.loadListener = listener;
    }

    public void setAdapter(BaseSimpleRecycleAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public BaseSimpleRecycleAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showData(boolean finished) {
        // The failure view is hidden only once there are rows; data that leaves the list empty
        // keeps it showing.
        if (adapter != null && !adapter.isEmpty()) {
            failureView.setVisibility(GONE);
        }
        if (finished) {
            refreshLayout.setRefreshing(false);
            loading = false;
        }
    }

    @Override
    public void showFailure() {
        refreshLayout.setRefreshing(false);
        loading = false;
        // When a next page fails, the rows stay on screen; the failure view appears only for an
        // empty list.
        if (adapter == null || adapter.isEmpty()) {
            failureView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }
}
