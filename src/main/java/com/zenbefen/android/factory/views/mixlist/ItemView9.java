/*
 * Builds a vertical list row with 12dp padding whose title and brief TextViews come from
 * mix_item_view9 and are kept in the ListViewHolder for setData.
 */
package com.zenbefen.android.factory.views.mixlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.ItemBaseBean;
import com.zenbefen.android.factory.views.BaseItemView;
import com.zenbefen.android.factory.views.ListViewHolder;
import com.zenbefen.android.factory.util.Util;

import net.tsz.afinal.db.FinalDb;

/**
 * A text row: the title over the brief.
 */
public class ItemView9 extends BaseItemView {

    public ItemView9(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = Util.dip2px(12);
        setPadding(pad, pad, pad, pad);
    }

    @Override
    public void initView(ListViewHolder holder, BaseItemView view, FinalDb fdb) {
        super.initView(holder, view, fdb);
        // The layout is inflated into view and attached there; the holder keeps both TextViews so
        // setData needs no lookups.
        LayoutInflater.from(mContext).inflate(R.layout.mix_item_view9, view, true);
        holder.title = (TextView) view.findViewById(R.id.item9_title);
        holder.brief = (TextView) view.findViewById(R.id.item9_brief);
    }

    @Override
    public void setData(ListViewHolder holder, ItemBaseBean bean) {
        // initView must have run on this holder first, or title and brief are null.
        holder.title.setText(bean.getTitle());
        holder.brief.setText(bean.getBrief());
    }
}
