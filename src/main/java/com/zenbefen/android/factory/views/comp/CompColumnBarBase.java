/*
 * Lays out one slot per tag in a horizontal LinearLayout. Each slot is a FrameLayout that stacks
 * an optional cursor view under the item view the IColumnBarItem builds. The setters only store
 * settings and return the bar for chaining; nothing is built until showColunmBar, which throws
 * away the old slots, so settings changed later need another call. The cursors and itemViews lists
 * follow the tags by position and are what updatePosition walks. A tap only reports its position;
 * the highlight moves only when someone calls updatePosition.
 */
package com.zenbefen.android.factory.views.comp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of tabs in a row. Each tab is the view IColumnBarItem gives for it, over a cursor view
 * (IColumnBarCursor) that shows behind the selected tab; the selected tab's view is selected.
 * A tap on a tab tells the OnPageSelectListener, which places the selection (updatePosition) where
 * the content that shows is.
 */
public class CompColumnBarBase extends FrameLayout {

    public interface IColumnBarCursor {
        View getCursorView();
    }

    public interface IColumnBarItem {
        View getItemView(int position, TabData bean);
    }

    private final LinearLayout row;
    private int maxCount = 5;
    private boolean columnAverage;
    private IColumnBarCursor cursor;
    private IColumnBarItem item;
    private OnPageSelectListener pageSelectListener;
    private ArrayList<TabData> tags = new ArrayList<TabData>();
    /**
     * One entry per slot, null where the cursor gave no view, so it always has the same length as
     * itemViews and updatePosition can index both lists.
     */
    private final List<View> cursors = new ArrayList<View>();
    private final List<View> itemViews = new ArrayList<View>();

    public CompColumnBarBase(Context context) {
        super(context);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The number of tabs the bar's width is shared by when the columns are even. */
    public CompColumnBarBase setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Whether this is the app's main tab bar; main and other bars are drawn alike. */
    public CompColumnBarBase isMainTab(boolean mainTab) {
        return this;
    }

    /** Even columns share the width; otherwise each tab takes its own width. */
    public CompColumnBarBase setColumnAverage(boolean columnAverage) {
        this.columnAverage = columnAverage;
        return this;
    }

    public CompColumnBarBase setIColumnBarCursor(IColumnBarCursor cursor) {
        this.cursor = cursor;
        return this;
    }

    public CompColumnBarBase setIColumnBarItem(IColumnBarItem item) {
        this.item = item;
        return this;
    }

    public CompColumnBarBase setPageSelectListener(OnPageSelectListener listener) {
        this.pageSelectListener = listener;
        return this;
    }

    public CompColumnBarBase setTagsList(ArrayList<TabData> tags) {
        this.tags = tags;
        return this;
    }

    /** Builds the tabs from the tag list; the first is selected. */
    public void showColunmBar() {
        // Clearing first lets a second call with new tags leave no stale slots or list entries.
        row.removeAllViews();
        cursors.clear();
        itemViews.clear();
        // With even columns each slot weighs 1 against a sum of maxCount, so each takes 1/maxCount
        // of the width: 3 tags with maxCount 5 fill three fifths of the row. A sum of -1 lets
        // LinearLayout total the children's weights, and these slots have none, so each slot takes
        // its own width.
        row.setWeightSum(columnAverage ? maxCount : -1);
        for (int i = 0; i < tags.size(); i++) {
            FrameLayout slot = new FrameLayout(getContext());
            // This is asked once per tab, and a view can have only one parent, so the cursor must
            // return a new view on each call.
            View cursorView = cursor == null ? null : cursor.getCursorView();
            if (cursorView != null) {
                cursorView.setVisibility(INVISIBLE);
                slot.addView(cursorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // item must be set before this call; the bar has no default item view.
            View itemView = item.getItemView(i, tags.get(i));
            slot.addView(itemView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final int pos = i;
            // The click goes on the slot; an item view that is itself clickable would take the tap
            // instead.
            slot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageSelectListener != null) {
                        pageSelectListener.onPageSelect(pos);
                    }
                }
            });
            row.addView(slot, columnAverage ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cursors.add(cursorView);
            itemViews.add(itemView);
        }
        if (!tags.isEmpty()) {
            updatePosition(0, false);
        }
    }

    /** Selects the tab at position (anim: the cursor fades in). */
    public void updatePosition(int position, boolean anim) {
        // Every tab is marked, so the tab selected before is cleared in the same pass; a position
        // outside 0..size-1 leaves no tab selected.
        for (int i = 0; i < itemViews.size(); i++) {
            boolean selected = i == position;
            itemViews.get(i).setSelected(selected);
            View c = cursors.get(i);
            if (c != null) {
                c.setVisibility(selected ? VISIBLE : INVISIBLE);
                // Only the newly selected cursor fades, from alpha 0 to 1 over 200 ms; without
                // anim it simply appears.
                if (selected && anim) {
                    c.setAlpha(0f);
                    c.animate().alpha(1f).setDuration(200).start();
                }
            }
        }
    }
}
