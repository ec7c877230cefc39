/*
 * Base for list rows. It keeps the database handle, the module and list settings maps, a cssid and
 * the row's position in protected fields for subclasses to read. Only setData is abstract; the
 * other set-up hooks store values or do nothing unless a subclass overrides them.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.bean.ItemBaseBean;

import net.tsz.afinal.db.FinalDb;

import java.util.Map;

/**
 * A row of a mixed list; the cssid of its settings names its subclass (views.mixlist.ItemView +
 * cssid). A new row is set up once (initView, setModuleData, setImageSize, resetView), then
 * each bind gives it its data and position.
 */
public abstract class BaseItemView extends LinearLayout {
    protected Context mContext;
    protected FinalDb fdb;
    protected Map<String, String> module_data;
    protected Map<String, String> list_data;
    protected String cssid;
    protected int position;

    public BaseItemView(Context context) {
        super(context);
        mContext = context;
    }

    /** Builds the row's views and puts them in holder. */
    public void initView(ListViewHolder holder, BaseItemView view, FinalDb fdb) {
        // Only fdb is stored here; an override that skips super leaves fdb null.
        this.fdb = fdb;
    }

    public void setModuleData(Map<String, String> module_data, Map<String, String> list_data) {
        this.module_data = module_data;
        this.list_data = list_data;
    }

    /** Sizes the row's picture; a row without one has nothing to size. */
    public void setImageSize() {
    }

    /** Styles the row's views before any data; a row drawn wholly by setData has nothing to do. */
    public void resetView(ListViewHolder holder, BaseItemView view) {
    }

    public abstract void setData(ListViewHolder holder, ItemBaseBean bean);

    /**
     * Each bind overwrites this, since a row is given its position anew every time.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setCssid(String cssid) {
        this.cssid = cssid;
    }
}
