/*
 * Fills a list with item views that are created by reflection and bound from ItemBaseBean rows.
 * When the list offers no view to recycle, getView has getViewByCssid load the view class, then
 * initialises it with the holder and database, gives it the module and list maps, sizes and resets
 * it, and stores the holder as its tag; a recycled view only has its holder read back. View
 * creation and getItemViewType both use the fixed cssid "9".
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.bean.ItemBaseBean;
import com.zenbefen.android.factory.views.BaseItemView;
import com.zenbefen.android.factory.views.ListViewHolder;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.util.ReflectUtil;

import java.util.Map;

import net.tsz.afinal.db.FinalDb;

public class ShakeNoticeListAdapter extends DataListAdapter {

    /**
     * Module and list configuration maps handed to every newly built item view.
     */
    private Map<String, String> module_data;
    private Map<String, String> list_data;
    private Context mContext;
    /**
     * Returned as the view type count; ListView needs every type from getItemViewType to be below
     * this count, and type 9 is.
     */
    private static int MAX_ITEM_COUNT = 100 + 1;
    private int item_Type = 1;
    private FinalDb fdb;

    public ShakeNoticeListAdapter(Context mContext, Map<String, String> module_data, Map<String, String> list_data, ItemViewCallBack itemViewCallBack, FinalDb fdb, int vodPlayStyleType) {
        super(itemViewCallBack);
        this.module_data = module_data;
        this.list_data = list_data;
        this.mContext = mContext;
        this.fdb = fdb;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemBaseBean data = (ItemBaseBean) items.get(position);
        BaseItemView v = (BaseItemView) convertView;
        ListViewHolder holder = null;

        /**
         * 加载前数据处理
         */
        if (convertView == null) {

            /**
             * 根据返回的module_id获取对应的ItemView
             */
            v = getViewByCssid("9", data.getModule_id());
            holder = new ListViewHolder(v);
            v.initView(holder, v, fdb);
            v.setModuleData(module_data, list_data);
            v.setImageSize();
            v.resetView(holder, v);
            v.setTag(holder);
        } else {
            holder = (ListViewHolder) v.getTag();
        }


        // Data and position are bound on every call, so a recycled view shows this row rather than
        // the row it was built for.
        v.setData(holder, data);
        v.setPosition(position);
        return v;
    }

    public BaseItemView getViewByCssid(String cssid, String moduleId) {
        BaseItemView view = null;
        if (!TextUtils.isEmpty(cssid)) {
            // The class name is the ItemView prefix plus cssid, so "9" selects ItemView9; the
            // Context goes to ReflectUtil both as the constructor argument and as the argument for
            // a getInstance method.
            view = (BaseItemView) ReflectUtil.invokeByConstructor("com.zenbefen.android.factory.views.mixlist.ItemView" + cssid, new Class[]{Context.class}, new Object[]{mContext}, "getInstance", new Class[]{Context.class}, new Object[]{mContext});
        }
        view.setCssid(cssid);
        return view;
    }


    @Override
    public int getItemViewType(int position) {
        ItemBaseBean data = (ItemBaseBean) items.get(position);
        // With _cssid fixed to "9" the branch below is skipped, and ConvertUtils.toInt turns it
        // into view type 9.
        String _cssid = "9";

        if (TextUtils.isEmpty(_cssid) || TextUtils.equals("100", _cssid)) {
            if (TextUtils.equals("tuji", data.getModule_id())) {
                _cssid = "5";
            } else {
                _cssid = "9";
            }
        }

        // item_Type is overwritten on each call, so it holds the type of the last position asked
        // for.
        item_Type = ConvertUtils.toInt(_cssid, 1);

        return item_Type;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_ITEM_COUNT;
    }
}
