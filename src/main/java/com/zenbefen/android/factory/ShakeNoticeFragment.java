/*
 * Shows a module's notices as a list that pages and can be refreshed. The ListViewLayout calls
 * onLoadMore, which requests the "notice" api with an offset and count, parses the JSON array into
 * beans, and then either replaces or extends the adapter's rows. The view is built once and kept
 * in mContentView, so the first load runs only when the view is first created.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adapter.ShakeNoticeListAdapter;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.ItemBaseBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.util.HGLNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The shake module's notices: a paged list from the module's "notice" api, one ItemView9 row
 * (title and brief) per notice. It loads when its view is first made.
 */
public class ShakeNoticeFragment extends BaseFragment implements DataLoadListener {
    private ListViewLayout listView;

    public ShakeNoticeFragment() {
    }

    public ShakeNoticeFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls so the list, its rows and its paging position
        // survive the fragment being shown again.
        if (mContentView == null) {
            listView = new ListViewLayout(mContext, null);
            listView.setListLoadCall(this);
            listView.setAdapter(new ShakeNoticeListAdapter(mContext, module_data, null, null, fdb, 0));
            mContentView = listView;
            listView.firstLoad();
        }
        // A view can have only one parent: when it is returned again it must first leave its old
        // parent, or adding it would throw.
        ViewGroup viewgroup = (ViewGroup) mContentView.getParent();
        if (viewgroup != null) {
            viewgroup.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        // A refresh starts over from 0; a further page starts after the items already held, so
        // with two full pages loaded the offset is 2 × DEFAULT_COUNT.
        int offset = isRefresh ? 0 : adapter.getSize();
        String url = ConfigureUtils.getUrl(api_data, "notice") + "&offset=" + offset + "&count=" + Variable.DEFAULT_COUNT;
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                ArrayList<ItemBaseBean> infos;
                try {
                    // Invalid data and unparsable JSON both end as null and then show the failure
                    // state instead of rows.
                    infos = ValidateHelper.isHogeValidData(mActivity, t, true) ? getNoticeList(t) : null;
                } catch (JSONException e) {
                    infos = null;
                }
                if (infos == null) {
                    xListLayout.showFailure();
                    return;
                }
                // The rows are cleared only after a good answer has arrived, so a failed refresh
                // keeps the old list on screen.
                if (isRefresh) {
                    adapter.clearData();
                    xListLayout.updateRefreshTime();
                }
                adapter.appendData(infos);
                // A page shorter than DEFAULT_COUNT means the server has no more, so loading
                // further pages is turned off; a full page leaves it on.
                xListLayout.setPullLoadEnable(infos.size() >= Variable.DEFAULT_COUNT);
                // Tested after the append: a refresh that returns no notices shows the empty
                // state.
                if (adapter.isEmpty()) {
                    listView.showEmpty();
                } else {
                    xListLayout.showData(true);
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

    /** The notices of a response: a JSON array of {"module_id", "title", "brief"}. */
    private static ArrayList<ItemBaseBean> getNoticeList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<ItemBaseBean> list = new ArrayList<ItemBaseBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ItemBaseBean bean = new ItemBaseBean();
            bean.setModule_id(obj.optString("module_id"));
            bean.setTitle(obj.optString("title"));
            bean.setBrief(obj.optString("brief"));
            list.add(bean);
        }
        return list;
    }
}
