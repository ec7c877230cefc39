/*
 * Shows channels as a grid of four cells per list row and keeps one cell outlined as the current
 * channel. appendData finds the index of the channel passed to the constructor. getView maps row i
 * to item indexes i*4 to i*4+3, binds titles and square images and outlines the selected cell. A
 * click on another cell updates selectedItem, posts the chosen VodBean on the EventUtil channel
 * named by sign and redraws. selectedItem is the state shared by these steps: appendData and
 * clicks write it, getView reads it.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.EventUtil;

import java.util.ArrayList;
import java.util.Map;

public class VodListType6Adapter extends DataListAdapter {

    private Context mContext;
    /**
     * Side of each square thumbnail, a ninth of Variable.WIDTH, used both for the layout params
     * and as the image load size.
     */
    private int width;
    /**
     * An index into items, not a row number, of the outlined channel; it is 0 until appendData or
     * a click changes it.
     */
    private int selectedItem = 0;
    private VodBean mCurrentChannleBean;
    /**
     * Key both for reading this module's configuration and for addressing the events posted on
     * click.
     */
    private String sign;
    private int checkedColor;

    public VodListType6Adapter(Context context, String sign, VodBean bean) {

        mContext = context;
        width = Variable.WIDTH / 9;
        this.sign = sign;
        this.mCurrentChannleBean = bean;
        Map<String, String> moduleData = ConfigureUtils.getModuleData(sign);
        // The outline color is the module's attrs/button_backgroundcolor, with the global
        // attrs/colorScheme (or "#ff4c87" when that is absent) passed as the default.
        checkedColor = ConfigureUtils.getMultiColor(moduleData, "attrs/button_backgroundcolor", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/colorScheme", "#ff4c87"));
    }

    @Override
    public int getCount() {
        if (items.size() == 0) {
            return 0;
        }
        // Counts rows, rounding up: 9 items give (9 - 1) / 4 + 1 = 3 rows, the last holding one
        // cell. The empty case returns early because (0 - 1) / 4 + 1 is 1 in integer division.
        return (items.size() - 1) / 4 + 1;
    }

    @Override
    public int getSize() {
        // Reports the number of channels, unlike getCount, which counts rows of four.
        return items.size();
    }

    @Override
    public void appendData(@SuppressWarnings("rawtypes") ArrayList array) {
        super.appendData(array);

        // Runs over the whole list after each append and stops at the first id match; if no item
        // matches, selectedItem keeps its earlier value.
        if (items != null && items.size() > 0 && mCurrentChannleBean != null) {
            for (int i = 0; i < items.size(); i++) {
                VodBean bean = (VodBean) items.get(i);
                if (TextUtils.equals(bean.getId(), mCurrentChannleBean.getId())) {
                    selectedItem = i;
                    break;
                }
            }
        }
    }

    @Override
    public View getView(int i, View v, ViewGroup arg2) {

        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();

            v = LayoutInflater.from(mContext).inflate(R.layout.vod6_list_item, null);

            holder.mLayout01 = (LinearLayout) v.findViewById(R.id.vod_layout1);
            holder.mLayout02 = (LinearLayout) v.findViewById(R.id.vod_layout2);
            holder.mLayout03 = (LinearLayout) v.findViewById(R.id.vod_layout3);
            holder.mLayout04 = (LinearLayout) v.findViewById(R.id.vod_layout4);

            holder.mName01 = (TextView) v.findViewById(R.id.vod_title1);
            holder.mName02 = (TextView) v.findViewById(R.id.vod_title2);
            holder.mName03 = (TextView) v.findViewById(R.id.vod_title3);
            holder.mName04 = (TextView) v.findViewById(R.id.vod_title4);

            holder.mImage01 = (ImageView) v.findViewById(R.id.vod_indexpic1);
            holder.mImage02 = (ImageView) v.findViewById(R.id.vod_indexpic2);
            holder.mImage03 = (ImageView) v.findViewById(R.id.vod_indexpic3);
            holder.mImage04 = (ImageView) v.findViewById(R.id.vod_indexpic4);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The row's four item indexes; row 2, for example, covers items 8 to 11. They are final so
        // the click listeners below can capture them.
        final int index01 = i * 4, index02 = i * 4 + 1, index03 = i * 4 + 2, index04 = i * 4 + 3;

        // New params on each call force every image to the square size, on recycled rows too.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        holder.mImage01.setLayoutParams(params);
        holder.mImage02.setLayoutParams(params);
        holder.mImage03.setLayoutParams(params);
        holder.mImage04.setLayoutParams(params);

        // One cell at most gets the outline and the others are cleared, because a recycled row may
        // still carry the outline from the row it showed before; when the selection lies in
        // another row, all four are cleared.
        if (selectedItem == index01) {
            ThemeUtil.setStrokeBg(holder.mLayout01, checkedColor, 0);
            holder.mLayout02.setBackgroundDrawable(null);
            holder.mLayout03.setBackgroundDrawable(null);
            holder.mLayout04.setBackgroundDrawable(null);
        } else if (selectedItem == index02) {
            ThemeUtil.setStrokeBg(holder.mLayout02, checkedColor, 0);
            holder.mLayout01.setBackgroundDrawable(null);
            holder.mLayout03.setBackgroundDrawable(null);
            holder.mLayout04.setBackgroundDrawable(null);
        } else if (selectedItem == index03) {
            ThemeUtil.setStrokeBg(holder.mLayout03, checkedColor, 0);
            holder.mLayout01.setBackgroundDrawable(null);
            holder.mLayout02.setBackgroundDrawable(null);
            holder.mLayout04.setBackgroundDrawable(null);
        } else if (selectedItem == index04) {
            ThemeUtil.setStrokeBg(holder.mLayout04, checkedColor, 0);
            holder.mLayout01.setBackgroundDrawable(null);
            holder.mLayout02.setBackgroundDrawable(null);
            holder.mLayout03.setBackgroundDrawable(null);
        } else {
            holder.mLayout01.setBackgroundDrawable(null);
            holder.mLayout02.setBackgroundDrawable(null);
            holder.mLayout03.setBackgroundDrawable(null);
            holder.mLayout04.setBackgroundDrawable(null);
        }

        // Only the last row can be partial. With 10 items getCount gives 3 rows and 10 / 4 = 2, so
        // row 2 takes this branch and 10 % 4 = 2 shows two cells; with fewer than four items, 0
        // sends row 0 here. When the count is a multiple of four, row count / 4 does not exist, so
        // every row takes the full branch below.
        if (i == items.size() / 4 || items.size() / 4 == 0) {// 最后一个row随着数据改变可能会发生变化

            if (items.size() % 4 == 3) {
                VodBean bean01 = (VodBean) items.get(index01), bean02 = (VodBean) items.get(index02), bean03 = (VodBean) items.get(index03);
                holder.mName01.setText(bean01.getName());
                holder.mName02.setText(bean02.getName());
                holder.mName03.setText(bean03.getName());
                ImageLoaderUtil.loadingImg(mContext, bean01.getIndexpic(), holder.mImage01, width, width);
                ImageLoaderUtil.loadingImg(mContext, bean02.getIndexpic(), holder.mImage02, width, width);
                ImageLoaderUtil.loadingImg(mContext, bean03.getIndexpic(), holder.mImage03, width, width);
                holder.mLayout01.setVisibility(View.VISIBLE);
                holder.mLayout02.setVisibility(View.VISIBLE);
                holder.mLayout03.setVisibility(View.VISIBLE);
                // Unused cells are made INVISIBLE rather than GONE, so they keep their space and
                // the shown cells stay in the same columns.
                holder.mLayout04.setVisibility(View.INVISIBLE);
            } else if (items.size() % 4 == 2) {
                VodBean bean01 = (VodBean) items.get(index01), bean02 = (VodBean) items.get(index02);
                holder.mName01.setText(bean01.getName());
                holder.mName02.setText(bean02.getName());
                ImageLoaderUtil.loadingImg(mContext, bean01.getIndexpic(), holder.mImage01, width, width);
                ImageLoaderUtil.loadingImg(mContext, bean02.getIndexpic(), holder.mImage02, width, width);
                holder.mLayout01.setVisibility(View.VISIBLE);
                holder.mLayout02.setVisibility(View.VISIBLE);
                holder.mLayout03.setVisibility(View.INVISIBLE);
                holder.mLayout04.setVisibility(View.INVISIBLE);
            } else if (items.size() % 4 == 1) {
                VodBean bean01 = (VodBean) items.get(index01);
                holder.mName01.setText(bean01.getName());
                ImageLoaderUtil.loadingImg(mContext, bean01.getIndexpic(), holder.mImage01, width, width);
                holder.mLayout01.setVisibility(View.VISIBLE);
                holder.mLayout02.setVisibility(View.INVISIBLE);
                holder.mLayout03.setVisibility(View.INVISIBLE);
                holder.mLayout04.setVisibility(View.INVISIBLE);
            }

        } else {
            VodBean bean01 = (VodBean) items.get(index01), bean02 = (VodBean) items.get(index02), bean03 = (VodBean) items.get(index03), bean04 = (VodBean) items
                    .get(index04);
            holder.mName01.setText(bean01.getName());
            holder.mName02.setText(bean02.getName());
            holder.mName03.setText(bean03.getName());
            holder.mName04.setText(bean04.getName());
            ImageLoaderUtil.loadingImg(mContext, bean01.getIndexpic(), holder.mImage01, width, width);
            ImageLoaderUtil.loadingImg(mContext, bean02.getIndexpic(), holder.mImage02, width, width);
            ImageLoaderUtil.loadingImg(mContext, bean03.getIndexpic(), holder.mImage03, width, width);
            ImageLoaderUtil.loadingImg(mContext, bean04.getIndexpic(), holder.mImage04, width, width);
            holder.mLayout01.setVisibility(View.VISIBLE);
            holder.mLayout02.setVisibility(View.VISIBLE);
            holder.mLayout03.setVisibility(View.VISIBLE);
            holder.mLayout04.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every call so each cell reports the indexes of the row now
        // shown, not those of the row the view was first built for.
        holder.mLayout01.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                go2SendBroadcast(index01);
            }
        });

        holder.mLayout02.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                go2SendBroadcast(index02);
            }
        });

        holder.mLayout03.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                go2SendBroadcast(index03);
            }
        });

        holder.mLayout04.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                go2SendBroadcast(index04);
            }
        });

        return v;
    }

    /**
     * A click on the already selected cell does nothing. Otherwise the index is stored first, then
     * the bean is posted as "refresh_channle_bean" on the sign channel and the list is redrawn so
     * the outline moves.
     */
    private void go2SendBroadcast(int i) {
        if (i != selectedItem) {
            selectedItem = i;
            VodBean bean = (VodBean) items.get(i);
            if (bean != null) {
                EventUtil.getInstance().post(sign, "refresh_channle_bean", bean);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the layout, title and image of each of the four cells, so findViewById runs only when
     * a row view is inflated.
     */
    static class ViewHolder {
        LinearLayout mLayout01, mLayout02, mLayout03, mLayout04;
        TextView mName01, mName02, mName03, mName04;
        ImageView mImage01, mImage02, mImage03, mImage04;
    }

}
