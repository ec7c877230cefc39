/*
 * Sets up context fields and swipe gestures for every activity. Every touch event is also fed to a
 * GestureDetector, whose fling callback sorts long, mostly horizontal flings into left2Right or
 * right2Left; subclasses override these two, and by default left to right goes back with a slide
 * animation.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.widget.CustomToast;

/**
 * The base of the app's activities. A horizontal fling swipes: left to right calls left2Right
 * (back, unless the screen says otherwise), right to left calls right2Left.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * The activity itself, kept under Context and Activity types for the subclasses and helpers
     * that use these names.
     */
    protected Context mContext;
    protected Activity mActivity;
    protected LayoutInflater mLayoutInflater;
    private boolean swipeBackEnable = true;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mLayoutInflater = LayoutInflater.from(this);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the gesture's down event was not seen, so there is no start
                // point to measure from.
                if (!swipeBackEnable || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A fling counts only when it is at least Util.dip2px(100) long and at least twice
                // as wide as it is tall: dx = 300, dy = 100 passes the ratio test, while dx = 300,
                // dy = 200 fails it.
                if (Math.abs(dx) < Util.dip2px(100) || Math.abs(dx) < 2 * Math.abs(dy)) {
                    return false;
                }
                if (dx > 0) {
                    left2Right();
                } else {
                    right2Left();
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only watches: the event always goes on to the views, so a swipe does not
        // block taps or scrolling below it.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    protected void left2Right() {
        goBack();
    }

    protected void right2Left() {
    }

    public void goBack() {
        finish();
        // Called after finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void showToast(String text, int type) {
        CustomToast.showToast(this, text, type);
    }

    public void showToast(int resId, int type) {
        CustomToast.showToast(this, resId, type);
    }
}
