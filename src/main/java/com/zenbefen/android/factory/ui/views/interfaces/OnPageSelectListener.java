package com.zenbefen.android.factory.ui.views.interfaces;

/**
 * Told which tab or page the user picked.
 */
public interface OnPageSelectListener {
    void onPageSelect(int position);
}
