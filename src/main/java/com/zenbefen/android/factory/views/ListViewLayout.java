/*
 * Stacks three full-size layers in a FrameLayout: the RefreshListView, a hidden empty layer and a
 * hidden failure layer. A load starts from firstLoad, a released pull or a load-more, which call
 * the DataLoadListener's onLoadMore with true for a refresh and false for the next page. The
 * listener answers through showData, showEmpty or showFailure, and these end the header's refresh
 * and the footer's loading. RefreshListView's refreshing and loading flags keep a second load from
 * starting while one runs.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.Util;

/**
 * A paged list. Pulling the list down past the header's height and letting go refreshes it, and
 * reaching its end (or tapping the footer) loads the next page, both through the DataLoadListener;
 * the header tells when the rows were last refreshed. When a load leaves no rows, the list shows
 * its empty state (showEmpty) or its failure state (showFailure; a tap on it loads again).
 */
public class ListViewLayout extends FrameLayout implements DataListView {
    private final RefreshListView listView;
    private final LinearLayout emptyLayout;
    private final ImageView emptyImage;
    private final TextView emptyText;
    private final TextView failureView;
    private DataListAdapter adapter;
    private DataLoadListener loadListener;

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new RefreshListView(context);
        // Added first, so the empty and failure layers added after it draw on top of the list.
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyLayout = new LinearLayout(context);
        emptyLayout.setId(R.id.base_list_empty);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);
        emptyImage = new ImageView(context);
        emptyImage.setImageResource(R.drawable.base_empty_icon);
        emptyLayout.addView(emptyImage);
        emptyText = new TextView(context);
        emptyText.setText(R.string.base_list_empty);
        emptyLayout.addView(emptyText);
        // Hidden until showEmpty finds no rows; showData hides it again.
        emptyLayout.setVisibility(GONE);
        addView(emptyLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        failureView = addFailureView(this);
        failureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure layer is hidden before the reload, so the header's refresh shows in
                // its place.
                failureView.setVisibility(GONE);
                firstLoad();
            }
        });
    }

    /** Adds a list's failure layer (hidden) over list; a tap on it is the caller's to handle. */
    public static TextView addFailureView(FrameLayout list) {
        // Static, so another FrameLayout list can add the same layer; it is added last and so
        // draws above the views already in list.
        TextView failure = new TextView(list.getContext());
        failure.setId(R.id.base_list_failure);
        failure.setGravity(Gravity.CENTER);
        failure.setText(R.string.base_load_failure);
        failure.setVisibility(GONE);
        list.addView(failure, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return failure;
    }

    public RefreshListView getListView() {
        return listView;
    }

    public void setAdapter(DataListAdapter adapter) {
        this.adapter = adapter;
        // The field keeps the adapter for the emptiness checks in showEmpty and showFailure, while
        // ListView wraps it together with the header and footer rows.
        listView.setAdapter(adapter);
    }

    @Override
    public DataListAdapter getAdapter() {
        return adapter;
    }

    public void setListLoadCall(DataLoadListener listener) {
        this.loadListener = listener;
    }

    public void setEmptyImage(int resId) {
        emptyImage.setImageResource(resId);
    }

    /** Loads the first page, showing the header refreshing. */
    public void firstLoad() {
        // Opens the header at 60dp, the same size as the release threshold, and marks it
        // refreshing, so pulls and load-more are ignored until showData(true), showEmpty or
        // showFailure stop it. loadListener must be set first, because it is called without a null
        // check.
        showRefreshProgress(Util.dip2px(60));
        loadListener.onLoadMore(this, true);
    }

    @Override
    public void showRefreshProgress(int height) {
        listView.startRefresh(height);
    }

    @Override
    public void showData(boolean finished) {
        // Rows have arrived, so both overlay layers are hidden whatever was showing before.
        emptyLayout.setVisibility(GONE);
        failureView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
        // With finished false the rows show but refreshing and loading stay set, so no new load
        // can start until a later call ends them.
        if (finished) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /** Ends the load; with no rows, shows the empty state. */
    public void showEmpty() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Rows already shown stay put: the empty layer appears only when there is no adapter or it
        // has no items, so an empty next page leaves the list as it was.
        if (adapter == null || adapter.isEmpty()) {
            emptyLayout.setVisibility(VISIBLE);
        }
    }

    /** Ends the load; with no rows, shows the failure state. */
    @Override
    public void showFailure() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // A failed page load over existing rows only stops the header and the footer; the failure
        // layer needs an empty list.
        if (adapter == null || adapter.isEmpty()) {
            failureView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        // Disabling also makes loadMore return at once, for the scroll trigger and for footer taps
        // alike.
        listView.setPullLoadEnable(enable);
    }

    @Override
    public void setRefreshTime(String saveTime) {
        // saveTime is text holding the number that setTime formats.
        listView.setTime(ConvertUtils.toLong(saveTime));
    }

    public void updateRefreshTime(String saveTime) {
        setRefreshTime(saveTime);
    }

    @Override
    public void updateRefreshTime() {
        // Stamps the header with the current time.
        listView.setTime(System.currentTimeMillis());
    }

    /**
     * The list itself, with the pull-down header and the load-more footer.
     */
    public class RefreshListView extends ListView {
        /**
         * The inner view whose height changes; its wrapper headerBox is the row the ListView holds
         * as its header.
         */
        private final LinearLayout header;
        private final TextView headerState;
        private final TextView headerTime;
        private final TextView footer;
        /**
         * Pull distance in pixels that the header must exceed on release to refresh; it is also
         * the height the header keeps while refreshing.
         */
        private final int threshold = Util.dip2px(60);
        private boolean refreshing;
        private boolean loading;
        private boolean pullLoadEnable = true;
        /**
         * Raw Y of the previous touch event, reset to -1 when a gesture ends.
         */
        private float lastY = -1;

        RefreshListView(Context context) {
            super(context);
            LinearLayout headerBox = new LinearLayout(context);
            header = new LinearLayout(context);
            header.setId(R.id.base_list_header);
            header.setOrientation(LinearLayout.VERTICAL);
            header.setGravity(Gravity.CENTER);
            headerState = new TextView(context);
            headerState.setText(R.string.base_pull_refresh);
            headerTime = new TextView(context);
            header.addView(headerState);
            header.addView(headerTime);
            // Height 0 hides the header until a pull or startRefresh gives it height; the wrapper
            // stays in the list while only the inner view's height changes.
            headerBox.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // Not selectable, so taps on the header row are not list item clicks.
            addHeaderView(headerBox, null, false);

            LinearLayout footerBox = new LinearLayout(context);
            footer = new TextView(context);
            footer.setId(R.id.base_list_footer);
            footer.setGravity(Gravity.CENTER);
            footer.setText(R.string.base_load_more);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
            footerBox.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(48)));
            // Not selectable either; the footer's own click listener still loads more.
            addFooterView(footerBox, null, false);

            setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // getCount includes the header and footer, so position getCount() - 1 is the
                    // footer: when scrolling stops with the footer on screen, the next page is
                    // asked for.
                    if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        /** Pads the rows: top and bottom in pixels. */
        public void init(int top, int bottom) {
            setPadding(0, top, 0, bottom);
            // Lets rows scroll into the padding instead of being cut at its edge.
            setClipToPadding(false);
        }

        public void setPullLoadEnable(boolean enable) {
            pullLoadEnable = enable;
            footer.setVisibility(enable ? VISIBLE : GONE);
        }

        void setTime(long millis) {
            // Formats millis as MM-dd HH:mm into base_refresh_time's placeholder.
            headerTime.setText(getContext().getString(R.string.base_refresh_time, DataConvertUtil.timestampToString(millis, "MM-dd HH:mm")));
        }

        /**
         * Also used for a released pull, which passes threshold as the height.
         */
        void startRefresh(int height) {
            refreshing = true;
            headerState.setText(R.string.base_refreshing);
            setHeaderHeight(height);
        }

        void stopRefresh() {
            refreshing = false;
            headerState.setText(R.string.base_pull_refresh);
            setHeaderHeight(0);
        }

        void stopLoadMore() {
            loading = false;
            footer.setText(R.string.base_load_more);
        }

        private void loadMore() {
            // One load at a time: the call is ignored while a page or a refresh is loading, when
            // load-more is disabled, or when there is no listener.
            if (!pullLoadEnable || loading || refreshing || loadListener == null) {
                return;
            }
            loading = true;
            footer.setText(R.string.base_loading_more);
            loadListener.onLoadMore(ListViewLayout.this, false);
        }

        private int headerHeight() {
            return header.getLayoutParams().height;
        }

        private void setHeaderHeight(int height) {
            // Negative heights from an upward drag are clamped to 0.
            header.getLayoutParams().height = Math.max(0, height);
            header.requestLayout();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement since the previous event; a positive value means the finger moved
                    // down.
                    float dy = ev.getRawY() - lastY;
                    lastY = ev.getRawY();
                    // Pulls only while the header row is the first visible position: a downward
                    // move opens the header, and once it is open an upward move closes it again.
                    if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || headerHeight() > 0)) {
                        // Half the finger's movement is applied, e.g. a 200px drag opens the
                        // header by 100px.
                        setHeaderHeight(headerHeight() + (int) (dy / 2));
                        headerState.setText(headerHeight() > threshold ? R.string.base_release_refresh : R.string.base_pull_refresh);
                        // Consuming the event keeps the list from also scrolling while the header
                        // is pulled.
                        return true;
                    }
                    break;
                // Up, cancel and any other action end the gesture. Past threshold the header
                // refreshes, and shorter it snaps shut, e.g. with threshold at 180px a 200px
                // header refreshes and a 150px one closes.
                default:
                    lastY = -1;
                    if (!refreshing && headerHeight() > 0) {
                        if (headerHeight() > threshold && loadListener != null) {
                            startRefresh(threshold);
                            loadListener.onLoadMore(ListViewLayout.this, true);
                        } else {
                            setHeaderHeight(0);
                        }
                    }
                    break;
            }
            // Passed on, so the list still scrolls and still sees down and up events for item
            // clicks.
            return super.onTouchEvent(ev);
        }
    }
}
