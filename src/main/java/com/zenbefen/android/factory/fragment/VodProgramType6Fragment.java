/*
 * Lists the video-on-demand items of one column, set through setVodProgramFragment, in a
 * pull-to-load list. The host sets the column id and a change flag, and the list loads when the
 * fragment is visible and the flag is set: from setUserVisibleHint, or from onCreateView if the
 * view is built while visible. onLoadMore requests the "vod" API with count, column_id and offset,
 * filling an empty list from the cache first on a refresh, then replaces or extends the rows from
 * the response. The event registration made in onCreateView is removed in onDestroy.
 */
package com.zenbefen.android.factory.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adapter.VodProgramType6Adapter;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.Map;

public class VodProgramType6Fragment extends BaseFragment implements DataLoadListener {
    private ListViewLayout listView;
    private VodBean mCurrentVodBean;
    private String channle_id;
    private boolean isChange;
    /**
     * Only stores the column and flag and starts no request; the id is read when onLoadMore builds
     * its URL.
     */
    public void setVodProgramFragment(String channleId,boolean isChange){
        this.channle_id=channleId;
        this.isChange=isChange;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isChange is cleared in the success callback's finally block, so each change reloads
        // once. An error response leaves it set, so the next showing retries. Shown before its
        // view exists, the fragment loads when onCreateView makes the list.
        if (isVisibleToUser &&isChange && listView != null) {
            onLoadMore(listView, true);
        }
    }

    /** For the system, which recreates the fragment with its arguments. */
    public VodProgramType6Fragment() {
    }

    /** The module's sign goes into the arguments too, so a recreated fragment has the module. */
    public VodProgramType6Fragment(Map<String, String> module_data) {
        this.module_data = module_data;
        Bundle args = new Bundle();
        args.putString("sign", module_data.get("module_id"));
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // While mContentView is set the list, adapter and registration are not rebuilt, so the
        // register call runs once per view made here.
        if (mContentView == null) {
            listView = new ListViewLayout(mContext, null);

            listView.setListLoadCall(this);
            listView.setBackgroundColor(Color.WHITE);
            listView.setAdapter(new VodProgramType6Adapter(mContext, sign));
            listView.getListView().setPullLoadEnable(false);
            mContentView = listView;
            EventUtil.getInstance().register(this);
            // Covers the case where the fragment was shown before its view existed, when
            // setUserVisibleHint could not load.
            if (getUserVisibleHint() && isChange) {
                onLoadMore(listView, true);
            }
        }
        // A reused view may still sit in an earlier container; detaching it lets the system add it
        // again.
        ViewGroup viewgroup = (ViewGroup) mContentView.getParent();
        if (viewgroup != null) {
            viewgroup.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        // Without an adapter there is nothing to fill, so no request is made and isChange stays
        // set.
        if(adapter==null){
            return;
        }
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getSize();
        }
        // Each request asks for DEFAULT_COUNT rows of the stored column from the given offset; the
        // full URL is also the cache key.
        final String url = ConfigureUtils.getUrl(api_data, "vod") + "&count=" + Variable.DEFAULT_COUNT + "&column_id=" + channle_id + "&offset=" + offset;
        if (isRefresh) {
            if (xListLayout.getAdapter().isEmpty()) {
                DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
                if (dbListBean != null) {

                    // The cached page is read only on a refresh with an empty list, so rows on
                    // screen are not replaced by older data.
                    ArrayList<VodBean> infos = VodJsonParse.getVodDetailList(dbListBean.getData());
                    adapter.clearData();
                    xListLayout.showRefreshProgress((int) (60 * Variable.DENSITY));
                    xListLayout.setRefreshTime(dbListBean.getSave_time());

                    adapter.appendData(infos);
                    xListLayout.showData(false);
                }
            }
        }
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                try {
                    if (!ValidateHelper.isValidData(mActivity, t)) {

                        // Invalid data turns load-more off on both a refresh and a load-more, and
                        // leaves the rows as they were.
                        xListLayout.setPullLoadEnable(false);
                        return;
                    }
                    if (isRefresh) {
                        // Only refresh responses are stored, matching the refresh-only cache read
                        // above.
                        Util.save(fdb, DBListBean.class, t, url);
                    }
                    ArrayList<VodBean> infos = VodJsonParse.getVodDetailList(t);
                    // An empty refresh empties the list (it used to keep the rows of the channel
                    // shown before) and shows no failure view.
                    if (infos.size() == 0) {
                        if (!isRefresh) {
                            CustomToast.showToast(mContext, "没有更多数据", 0);
                        } else {
                            adapter.clearData();
                        }
                    } else {
                        if (isRefresh) {
                            adapter.clearData();
                            xListLayout.updateRefreshTime();
                        }

                        adapter.appendData(infos);

                    }

                    // Runs for empty pages too, so an empty or short page turns load-more off and
                    // only a full page of DEFAULT_COUNT rows keeps it on.
                    xListLayout.setPullLoadEnable(infos.size() < Variable.DEFAULT_COUNT ? false : true);
                } catch (Exception e) {
                } finally {
                    // Runs after the early return and after a swallowed exception as well, so
                    // every success response ends the loading state and clears isChange.
                    xListLayout.showData(true);
                    isChange=false;
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventUtil.getInstance().unregister(this);
    }
}
