/*
 * Inflates layoutRes into itself, adds a TabPager to pager_content and a CompColumnBarBase to
 * tag_layout, then links the two. A tab tap only moves the pager; the pager's onPageSelected then
 * moves the bar's highlight and tells the outer listener. Tabs, swipes and setCurrentItem
 * therefore all take one path. The bar is built at once from the tags, but the pages arrive later
 * through setViews, which must be called before any page can show.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.views.comp.CompColumnBarBase;
import com.zenbefen.android.factory.views.comp.CompUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages of fragments under a tab bar. The layout (layoutRes) holds the bar's place (tag_layout)
 * and the pages' place (pager_content); the bar is the module's column bar with one tab per tag
 * (none without tags) and can be turned off for a screen that draws its own tabs. Changing page,
 * by a swipe (when the pager is enabled), a tab or setCurrentItem, tells the
 * OnPageSelectListener.
 */
public class FragmentPagerView extends FrameLayout {
    private final TabPager viewPager;
    private final View tabBarLayout;
    private final CompColumnBarBase columnBar;
    private OnPageSelectListener pageSelectListener;

    public FragmentPagerView(Context context, int layoutRes, final Map<String, String> module_data, ArrayList<TabData> tags) {
        super(context);
        // layoutRes must contain tag_layout, which must be a ViewGroup, and pager_content.
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        tabBarLayout = findViewById(R.id.tag_layout);
        viewPager = new TabPager(context);
        // FragmentPagerAdapter names the fragments it adds by the pager's id, so the pager needs
        // an id set.
        viewPager.setId(R.id.fragment_pager);
        ((ViewGroup) findViewById(R.id.pager_content)).addView(viewPager,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        columnBar = CompUtil.getColumnBar(context, module_data);
        // Even columns with the bar's default maxCount of 5 and no cursor, so the selected tab
        // shows only through its TextView's selected state.
        columnBar.setColumnAverage(true).setIColumnBarItem(new CompColumnBarBase.IColumnBarItem() {
            @Override
            public View getItemView(int position, TabData bean) {
                TextView title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setText(bean.getTitle());
                title.setTextColor(ConfigureUtils.getTabTextColor(module_data));
                return title;
            }
        }).setPageSelectListener(new OnPageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                // Selecting the page already shown fires no onPageSelected, so tapping the current
                // tab changes nothing.
                viewPager.setCurrentItem(position);
            }
        }).setTagsList(tags == null ? new ArrayList<TabData>() : tags).showColunmBar();
        ((ViewGroup) tabBarLayout).addView(columnBar);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Animated here because every page change after the first comes through this path.
                columnBar.updatePosition(position, true);
                if (pageSelectListener != null) {
                    pageSelectListener.onPageSelect(position);
                }
            }
        });
    }

    /** Whether a swipe changes the page. */
    public void setEnablePager(boolean enable) {
        // When off, TabPager refuses all touches, but setCurrentItem, and so the tabs, can still
        // change the page.
        viewPager.enabled = enable;
    }

    public void enableTabBar(boolean enable) {
        // GONE also frees the bar's space in the layout.
        tabBarLayout.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPageSelectListener(OnPageSelectListener listener) {
        this.pageSelectListener = listener;
    }

    /** The pages, fragments of fm in order. */
    public void setViews(final List<Fragment> views, FragmentManager fm) {
        // FragmentPagerAdapter calls getItem only for a position that fm holds no fragment for,
        // then reuses that fragment, so the list's order must not change after this call.
        viewPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return views.get(position);
            }

            @Override
            public int getCount() {
                return views.size();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private static class TabPager extends ViewPager {
        boolean enabled = true;

        TabPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Short-circuits: when disabled, the ViewPager's own handling never runs, so touches
            // go on to the pages' views.
            return enabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return enabled && super.onTouchEvent(ev);
        }
    }
}
