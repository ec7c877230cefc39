/*
 * Keeps a row's item view with its title and brief text views, so a bind need not look them up
 * again.
 */
package com.zenbefen.android.factory.views;

import android.widget.TextView;

/**
 * The views of one list row, found once when the row is made.
 */
public class ListViewHolder {
    public final BaseItemView itemView;
    public TextView title;
    public TextView brief;

    public ListViewHolder(BaseItemView itemView) {
        this.itemView = itemView;
    }
}
