/*
 * Lists the VodBean entries from the module's "ccolumn" API and announces one of them to the rest
 * of the module. onCreateView builds a ListViewLayout with a VodListType6Adapter, sets its bottom
 * value from the menu height and starts the first refresh at once, whatever the visibility.
 * onLoadMore fills an empty list from the cache on a refresh, then requests the API at an offset
 * and replaces or extends the rows. After a non-empty response it posts a "refresh_channle_bean"
 * event on the module's sign, carrying either the preselected bean or the first row, as
 * dataIsInView and mCurrentChannleBean decide. The event registration made in onCreateView is
 * removed in onDestroy.
 */
package com.zenbefen.android.factory.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adapter.VodListType6Adapter;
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

public class VodListType6Fragment extends BaseFragment implements DataLoadListener {
    private ListViewLayout listView;
    private VodBean mCurrentChannleBean;
    /**
     * Set true once the first success response is handled. After that, responses post
     * mCurrentChannleBean, while it is kept, instead of the first row.
     */
    public boolean dataIsInView=false;
    /** For the system, which recreates the fragment with its arguments. */
    public VodListType6Fragment() {
    }

    /**
     * mCurrentChannleBean may be null. In that case the first item of the first response is
     * announced instead. The module's sign and the bean go into the arguments too, so a
     * recreated fragment has them.
     */
    public VodListType6Fragment(Map<String, String> module_data, VodBean mCurrentChannleBean) {
        this.module_data = module_data;
        this.mCurrentChannleBean=mCurrentChannleBean;
        Bundle args = new Bundle();
        args.putString("sign", module_data.get("module_id"));
        args.putSerializable("channle_bean", mCurrentChannleBean);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            // The bean given to the constructor, also for a fragment the system recreated.
            mCurrentChannleBean = (VodBean) bundle.getSerializable("channle_bean");
            listView=new ListViewLayout(mContext,null);
            // attrs/menuActualHeight wins when configured, otherwise attrs/menuHeight, otherwise 0
            // dp; the dp value is turned into pixels for the bottom value of init.
            int bottom_menu_height=ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuActualHeight",ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight",0));
            listView.getListView().init(Util.dip2px(0),Util.dip2px(bottom_menu_height));
            listView.setListLoadCall(this);
            listView.setBackgroundColor(Color.WHITE);
            // The adapter also gets the preselected bean, which may be null.
            listView.setAdapter(new VodListType6Adapter(mContext,sign,mCurrentChannleBean));
            listView.getListView().setPullLoadEnable(false);
            mContentView=listView;
            // Unlike a visibility-driven load, this refresh starts as soon as the view is first
            // built.
            onLoadMore(listView,true);
            EventUtil.getInstance().register(this);
        }
        ViewGroup viewgroup = (ViewGroup) mContentView.getParent();
        if (viewgroup != null) {
            viewgroup.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        int offset=0;
        if(!isRefresh){
            // Load-more continues from the rows held; with 40 rows the request uses offset=40.
            offset=adapter.getSize();
        }
        // The URL with its offset is the cache key, so only the offset-0 entry is read and written
        // below.
        final String url=ConfigureUtils.getUrl(api_data,"ccolumn")+"&offset="+offset;
        if(isRefresh){
            if (xListLayout.getAdapter().isEmpty()) {
                DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
                if (dbListBean != null) {

                    ArrayList<VodBean> infos = VodJsonParse.getVodList(dbListBean.getData());
                    adapter.clearData();
                    // 60 dp in pixels, e.g. 180 px at a density of 3; the cached save time is
                    // shown as the refresh time.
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
                        // Invalid data on a load-more stops further loads; on a refresh the list
                        // is left as it is.
                        if (!isRefresh) {
                            xListLayout.setPullLoadEnable(false);
                        }
                        return;
                    }
                    if (isRefresh) {
                        Util.save(fdb, DBListBean.class, t, url);
                    }
                    ArrayList<VodBean> infos = VodJsonParse.getVodList(t);
                    if (infos == null || infos.size() == 0) {
                        if (!isRefresh) {
                            CustomToast.showToast(mContext, "没有更多数据", 0);
                        } else {
                            xListLayout.showFailure();
                        }
                    } else {
                        if (isRefresh) {
                            adapter.clearData();
                            xListLayout.updateRefreshTime();
                        }

                        adapter.appendData(infos);
                        // A full page of DEFAULT_COUNT rows keeps load-more on; anything shorter
                        // turns it off.
                        xListLayout.setPullLoadEnable(infos.size() < Variable.DEFAULT_COUNT ? false : true);

                        // The first response without a preselected channel announces its first
                        // item. Otherwise the preselected bean is posted and then cleared, so it
                        // is sent only once (later responses post nothing).
                        if(!dataIsInView&&mCurrentChannleBean==null){
                            // The list is known to be non-empty here, so index 0 exists.
                            VodBean bean=infos.get(0);
                            if(bean!=null){
                                EventUtil.getInstance().post(sign,"refresh_channle_bean",bean);
                            }
                        }else if(mCurrentChannleBean!=null){
                            EventUtil.getInstance().post(sign,"refresh_channle_bean",mCurrentChannleBean);
                            mCurrentChannleBean=null;
                        }


                    }

                } catch (Exception e) {
                } finally {
                    xListLayout.showData(true);
                    // Set even when the response was invalid, empty or threw, so if the first
                    // response brings no rows, no first row is announced by later ones.
                    dataIsInView=true;
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The error path leaves dataIsInView unchanged, so a later successful first
                // response can still announce its first row.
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
