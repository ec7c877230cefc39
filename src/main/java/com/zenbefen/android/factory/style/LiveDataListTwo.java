/*
 * Shows live items as a pager of lists, one ListViewLayout per tab, each backed by
 * LiveTypeTwoAdapter. show builds pages for tabs not yet covered, reuses earlier pages at the same
 * index and sends the tab list to the tab strip. When columns are hidden, show swaps in a single
 * placeholder tab instead. A page selection stores its index and schedules that page's first load
 * 500 ms later. The data load listener must be set before show to reach new pages.
 */
package com.zenbefen.android.factory.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.LiveTypeTwoAdapter;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.tab.SimplePagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

public class LiveDataListTwo extends SimplePagerView implements BaseDataList {
	/**
	 * Last selected page index, read by getPosition and getCurrentListViewLayout.
	 */
	private int position = 0;
	private DataLoadListener mDataLoadListener;
	private List<TabData> tabs;

	public LiveDataListTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveDataListTwo(Context context, Map<String, String> module_data,
			HogeActionBar actionBar, boolean isShowColumn) {
		super(context, R.layout.default_tag_pager_layout, module_data,
				actionBar);
		// show reads this inherited flag to choose between the real tabs and the placeholder.
		this.isShowColumn = isShowColumn;
		if(isShowColumn){
			// The top margin equals the tab strip height in px, so lists sit below the strip.
			listTopMargin = Util.dip2px(tabLayout.getTagHeight());
		}
	}

	@Override
	public void setMapping(ViewDataMapping mapping, FinalDb fdb) {

	}

	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.mDataLoadListener = dataLoadListener;
	}

	@Override
	public void setHeaderPagerSize(int headerPagerSize) {

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void show(boolean isLocal) {
		if (isShowColumn) {
			tabLayout.setVisibility(VISIBLE);
		} else {
			// The tabs from setTabs are discarded here, which leaves exactly one page.
			tabs = new ArrayList<>();
			tabs.add(new TabData("NO", "NO"));
			tabLayout.setVisibility(GONE);
		}
		if (views == null) {
			views = new ArrayList<>();
		}
		ListViewLayout listView;
		List<View> newViews = new ArrayList<>();
		for (int i = 0; i < tabs.size(); i++) {
			// New lists are made only for indexes past the existing pages. A smaller tab list
			// leaves the surplus old pages out of newViews.
			if (i >= views.size()) {
				// Base margin of 20, plus Util.dip2px of the menu height (default "50") in tabbed
				// main UI.
				int bottomMargin = 20;
				if (ConfigureUtils.getMainUI() == MainUI.tabbed) {
					bottomMargin += Util.dip2px(ConvertUtils.toInt(ConfigureUtils
							.getSingleValue(ConfigureUtils.template_map,
									"menuHeight","50")));
				}
				listView=new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
				listView.setListLoadCall(mDataLoadListener);
				listView.setAdapter(new LiveTypeTwoAdapter(getContext(), module_data));
				listView.setEmptyText("无相关数据");
				// Pulling up to load more items is disabled on each new list.
				listView.getListView().setPullLoadEnable(false);
			} else {
				listView = (ListViewLayout) views.get(i);
			}
			// Applied to reused pages as well, so a repeat show rebinds them to the current tabs
			// and isLocal.
			listView.setIndex(i);
			listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			newViews.add(listView);
		}
		setViews(newViews);
		tabLayout.setTags(tabs);
	}

	@Override
	public void setTabs(List<TabData> tabs) {
		this.tabs = tabs;
	}

	@Override
	public void setShowHeader(boolean isShowHeader) {

	}

	@Override
	public void onPageSelected(final int position) {
		super.onPageSelected(position);
		this.position = position;
		// The page index is final inside the task, so the delayed firstLoad reaches the page that
		// was selected when the task was posted.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ListViewLayout listView = (ListViewLayout) views.get(position);
				listView.firstLoad();
			}
		}, 500);
	}

	@Override
	public boolean isNonLeftView() {
		return false;
	}

	@Override
	public void reinit() {

	}

	@Override
	public void destory() {

	}

	@Override
	public void setListAdapterType(int type) {

	}

	@Override
	public ThemeStyle getThemeStyle() {
		// Callers get no theme from this list.
		return null;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public View getCurrentListViewLayout() {
		return (ListViewLayout) views.get(position);
	}
}
