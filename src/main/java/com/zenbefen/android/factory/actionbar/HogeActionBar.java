/*
 * Builds the bar at the top of a screen in code: a 48dp row holding a back text, a title that
 * fills the rest of the row, and a box of menus, with a divider line under it. All taps go through
 * menuClick, which passes the fixed id of the view to the single listener. Screens add menus with
 * their own ids and may hide the back text, the divider or the whole bar.
 */
package com.zenbefen.android.factory.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.Util;

/**
 * The bar at the top of a screen: a back button (menu id BACK), the title, and the menus the
 * screen adds on the right, over a divider line. A tap on the back button or a menu goes to the
 * OnMenuClickListener with the menu's id.
 */
public class HogeActionBar extends LinearLayout {
    /**
     * The id that the back text reports to the listener; a menu added with -2 would be taken as
     * back.
     */
    public static final int BACK = -2;

    public interface OnMenuClickListener {
        void onMenuClick(int mid, View v);
    }

    private final TextView back;
    private final TextView title;
    private final LinearLayout menus;
    private final View divider;
    private OnMenuClickListener listener;

    public HogeActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A screen may replace this default background, as BaseSimpleActivity does with the
        // module's colour.
        setBackgroundColor(getResources().getColor(R.color.base_actionbar_bg));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // The row is a fixed 48dp tall, and fixed-size menus are 48dp squares, so they fill it
        // exactly.
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(48)));

        back = new TextView(context);
        back.setText(R.string.base_back);
        back.setTextColor(Color.WHITE);
        back.setGravity(Gravity.CENTER);
        back.setPadding(Util.dip2px(12), 0, Util.dip2px(12), 0);
        back.setOnClickListener(menuClick(BACK));
        bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        // Width 0 with weight 1 gives the title all the space between the back text and the menus.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        menus = new LinearLayout(context);
        menus.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(menus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.base_actionbar_divider));
        // A 1-pixel line under the row; the bar's own orientation is vertical, so it stacks
        // beneath.
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setBackVisible(boolean visible) {
        // INVISIBLE keeps the back text's width, so the title does not shift when back is hidden.
        back.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** true hides the bar. */
    public void setHide_actionBar(boolean hide) {
        // GONE also frees the bar's space, so the content below moves up.
        setVisibility(hide ? GONE : VISIBLE);
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    /** A menu showing the drawable; returns its ImageView. */
    public View addMenu(int id, int drawableRes) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(drawableRes);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addMenu(id, image, true);
        return image;
    }

    public void addMenu(int id, View view) {
        addMenu(id, view, true);
    }

    /** fixedSize: the menu takes a square of the bar's height; otherwise the view's own width. */
    public void addMenu(int id, View view, boolean fixedSize) {
        view.setOnClickListener(menuClick(id));
        // Menus are placed left to right in the order they are added, to the right of the title.
        menus.addView(view, fixedSize ? new LinearLayout.LayoutParams(Util.dip2px(48), Util.dip2px(48))
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The listener is read at tap time, so a listener set after the menus were added still gets
     * their taps.
     */
    private OnClickListener menuClick(final int id) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing, including a tap on back.
                if (listener != null) {
                    listener.onMenuClick(id, v);
                }
            }
        };
    }
}
