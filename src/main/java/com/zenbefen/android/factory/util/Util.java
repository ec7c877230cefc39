/*
 * Static helpers used across the app: null-tolerant view setters, network and service checks,
 * sizing from Variable's screen metrics, text formatting and hashing, and launching other apps.
 * Responses are cached in the one FinalDb from getFinalDb as DBListBean rows keyed by url, with
 * save replacing and find reading them. Server checks go through DataRequestUtil and
 * ValidateHelper and always end in a listener call.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.interfaces.IGoNextListener;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.SystemBarTintUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import net.tsz.afinal.db.FinalDb;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Util {

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty too, unlike TextUtils.isEmpty: "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    private static FinalDb finalDb;
    private static Context finalDbContext;

    /** The app's database (one per application instance). */
    public static synchronized FinalDb getFinalDb() {
        Context app = BaseApplication.getInstance();
        // The database is reopened when the application instance changes, so a cached handle never
        // outlives the context it was made with; synchronized keeps two threads from creating it
        // at once.
        if (finalDb == null || finalDbContext != app) {
            finalDb = FinalDb.create(app, "app4x.db");
            finalDbContext = app;
        }
        return finalDb;
    }

    /** The cached response saved under url (a DBListBean or DBDetailBean row), or null. */
    public static <T> T find(FinalDb fdb, Class<T> cls, String url) {
        // FinalDb is asked for every row of cls and the url is matched here, so each lookup reads
        // the whole table.
        List<T> rows = fdb.findAllByWhere(cls, null);
        for (T row : rows) {
            // The cast requires cls to be DBListBean or a subclass; any other class fails here
            // with ClassCastException.
            if (TextUtils.equals(((DBListBean) row).getUrl(), url)) {
                return row;
            }
        }
        return null;
    }

    /** Caches data under url, replacing what was cached there, with the time it was saved. */
    public static void save(FinalDb fdb, Class<? extends DBListBean> cls, String data, String url) {
        DBListBean old;
        // Deleting until find returns null also clears duplicate rows under the same url, so at
        // most one row per url remains after save.
        while ((old = find(fdb, cls, url)) != null) {
            fdb.delete(old);
        }
        try {
            // cls needs a no-argument constructor; a reflective failure is rethrown unchecked.
            DBListBean row = cls.getDeclaredConstructor().newInstance();
            row.setUrl(url);
            row.setData(data);
            // The save time is the current epoch time in milliseconds, stored as text.
            row.setSave_time(String.valueOf(System.currentTimeMillis()));
            fdb.save(row);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when the active network is connected and is Wi-Fi; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** dp to pixels. */
    public static int dip2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * Variable.DENSITY + 0.5f);
    }

    /** A size given for a 320 px wide screen, scaled to this screen's width. */
    public static int parseSize320(int size) {
        // Multiplying before dividing keeps precision, and the result is truncated: 10 at width
        // 720 gives 7200 / 320 = 22.
        return size * Variable.WIDTH / 320;
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    /** A handler of the main thread. */
    public static Handler getHandler(Context context) {
        return new Handler(Looper.getMainLooper());
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            // The match is on the full class name, exactly.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from an hour on. */
    public static String generateTime(long millis) {
        long seconds = millis / DateUtils.SECOND_IN_MILLIS;
        // 3725000 ms gives 3725 s, so h 1, m 2, s 5 and "01:02:05"; 65000 ms gives "01:05".
        // Locale.US keeps the digits ASCII.
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    public static String enCodeUtf8(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number, and %032x pads back leading zeros
            // that BigInteger drops, so the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getImageUrlByWidthHeight(String url, int width, int height) {
        return ImageLoaderUtil.getImageUrlByWidthHeight(url, width, height);
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens another app (at mainActivity when given), passing it params as the extra "params". */
    public static void openApp(Context context, String packageName, String mainActivity, String params) {
        // Without mainActivity the package's launch intent is used; with it, that exact component
        // is started.
        Intent intent = TextUtils.isEmpty(mainActivity) ? context.getPackageManager().getLaunchIntentForPackage(packageName)
                : new Intent().setClassName(packageName, mainActivity);
        intent.putExtra("params", params);
        // NEW_TASK lets a non-activity context start the other app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A module that needs its access verified asks the server at url (the module's "activity_go"
     * api) whether it may open; a refusal shows the server's text.
     */
    public static void isNeedCheck(final Context context, String url, String sign, final IGoNextListener listener) {
        DataRequestUtil.getInstance(context).request(url + "&sign=" + sign, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                String text = ValidateHelper.getHogeValidData(context, response);
                // A refusal with text shows it; the listener is told true only for "success".
                if (!"success".equals(text) && !TextUtils.isEmpty(text)) {
                    CustomToast.showToast(context, text, 0);
                }
                listener.goNext("success".equals(text));
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // On a request error the toast tells a lost network apart from a failed request,
                // and the listener still gets false.
                CustomToast.showToast(context, isConnected() ? R.string.error_connection : R.string.no_connection, 100);
                listener.goNext(false);
            }
        });
    }

    /**
     * Shows fragment (kept in fmap under sign) in containerId in place of the fragment of oldSign,
     * and returns sign, the new oldSign.
     */
    public static String changeMainFragment(FragmentTransaction tran, int containerId, HashMap<String, Fragment> fmap,
                                            String oldSign, String sign, Fragment fragment, Bundle bundle) {
        Fragment old = oldSign == null ? null : fmap.get(oldSign);
        // The old fragment is hidden, not removed, so it keeps its state for when it is shown
        // again; if it is the same fragment it is left alone.
        if (old != null && old != fragment) {
            tran.hide(old);
        }
        if (fragment.isAdded()) {
            tran.show(fragment);
        } else {
            // Arguments are set only on the first add and only when none exist, as a copy of
            // bundle.
            if (fragment.getArguments() == null) {
                fragment.setArguments(new Bundle(bundle));
            }
            tran.add(containerId, fragment, sign);
        }
        // fmap keeps every fragment shown so far, so a later call passing this sign as oldSign
        // finds it to hide.
        fmap.put(sign, fragment);
        // The transaction is committed here, so callers pass a fresh one per call;
        // commitAllowingStateLoss does not throw when the activity has already saved its state.
        tran.commitAllowingStateLoss();
        return sign;
    }

    /** Shows the status bar, or hides it for full screen. */
    public static void showStatusBar(SystemBarTintUtil tintManager, Activity activity, View layout, boolean shown) {
        if (shown) {
            // Only FLAG_FULLSCREEN on the window is toggled.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
