/*
 * Runs as a started service that adds one 56dp ImageView directly to the WindowManager, so it
 * stays above other apps' windows while the service lives. onCreate does all the work: it checks
 * the overlay permission, picks the picture from the saved audio history, wires the tap and adds
 * the view. onDestroy removes the view again. A tap opens the audio page and stops the service, so
 * each window serves one use.
 */
package com.zenbefen.android.factory.views.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenbefen.android.factory.bean.AudioHistoryBean;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.views.floatwindow.util.FloatViewUtil;

import java.util.List;

/**
 * The audio float window: while it runs, the picture of the channel whose audio plays (the first
 * AudioHistoryBean row) floats over other screens; a tap on it opens the page that plays it
 * (AudioService.outLink) with FloatViewUtil.ISFromFloatView set, and closes the window. It needs
 * the user's leave to draw over other apps; without it the service stops at once.
 */
public class FloatWindowService extends Service {
    private WindowManager windowManager;
    private ImageView floatView;

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // Returning here leaves windowManager and floatView null, which onDestroy allows for.
            stopSelf();
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = new ImageView(this);
        List<AudioHistoryBean> history = Util.getFinalDb().findAllByWhere(AudioHistoryBean.class, null);
        // With no history the picture is null, so the default channel image shows.
        String pic = history.isEmpty() ? null : history.get(0).getIndexpic();
        ImageLoaderUtil.loadingImg(this, pic, floatView, R.drawable.vod6_detail_channel_defimg, Util.dip2px(56), Util.dip2px(56));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(FloatViewUtil.ISFromFloatView, true);
                Go2Util.goTo(FloatWindowService.this, AudioService.outLink, null, null, bundle);
                stopSelf();
            }
        });
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; FLAG_NOT_FOCUSABLE keeps
        // key input with the window below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(Util.dip2px(56), Util.dip2px(56),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // With bottom gravity, y lifts the view 80dp up from the screen's bottom edge.
        lp.y = Util.dip2px(80);
        windowManager.addView(floatView, lp);
    }

    @Override
    public void onDestroy() {
        // removeView on a view that was never added would throw, so only an attached view is
        // removed.
        if (floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }
}
