package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenbefen.android.factory.ModuleHostActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Routes between screens. A link names a screen as "sign/Class?key=value&...": the module sign,
 * the class (a simple name in com.zenbefen.android.factory, found as is or with "Activity" or
 * "Fragment" added; empty for the module's own screen, the "class" of its settings) and
 * parameters; a sign alone follows the module's outlink when the settings give one. An activity
 * is started with the bundle as its Bundle extra "extra"; a fragment runs in ModuleHostActivity,
 * which passes the bundle on the same way. A screen this program does not hold (a web page, a
 * class it lacks, an unknown module) gives the no_module toast.
 */
public class Go2Util {
    private static final String PACKAGE = "com.zenbefen.android.factory.";

    public static String join(String sign, String className, Map<String, String> params) {
        StringBuilder link = new StringBuilder(sign == null ? "" : sign).append('/').append(className == null ? "" : className);
        if (params != null) {
            char sep = '?';
            for (Map.Entry<String, String> e : params.entrySet()) {
                link.append(sep).append(e.getKey()).append('=').append(encode(e.getValue()));
                sep = '&';
            }
        }
        return link.toString();
    }

    /**
     * Opens link, or outlink when link is empty. With both, the screen of link gets outlink as
     * "url"; a title is passed as "title". bundle's values go with the link's parameters.
     */
    public static void goTo(Context context, String link, String outlink, String title, Bundle bundle) {
        String target = !TextUtils.isEmpty(link) ? link : outlink;
        if (TextUtils.isEmpty(target) || isWeb(target)) {
            noModule(context);
            return;
        }
        // A sign alone ("sign" or "sign/") opens its module as the tab menu does: by the settings'
        // outlink, where it names a screen of this program.
        ModuleBean module = ConfigureUtils.getModuleBeanBySign(target.replaceAll("/$", ""));
        if (module != null && !TextUtils.isEmpty(module.getOutlink()) && !isWeb(module.getOutlink())) {
            target = module.getOutlink();
        }
        Bundle extra = bundle == null ? new Bundle() : new Bundle(bundle);
        int q = target.indexOf('?');
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    extra.putString(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
            target = target.substring(0, q);
        }
        int slash = target.indexOf('/');
        String sign = slash < 0 ? target : target.substring(0, slash);
        String className = slash < 0 ? "" : target.substring(slash + 1);
        extra.putString("sign", sign);
        if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(outlink)) {
            extra.putString("url", outlink);
        }
        if (!TextUtils.isEmpty(title)) {
            extra.putString("title", title);
        }
        if (TextUtils.isEmpty(className)) {
            className = ConfigureUtils.getSingleValue(ConfigureUtils.getModuleData(sign), "class", "");
        }
        start(context, classOf(className), extra);
    }

    /** Opens the module of the bundle's "sign" as a screen of its own; its settings' url goes as "url". */
    public static void startExtraModule(Context context, Bundle bundle) {
        String sign = bundle.getString("sign");
        Bundle extra = new Bundle(bundle);
        ModuleBean bean = ConfigureUtils.getModuleBeanBySign(sign);
        if (bean != null && !extra.containsKey("url") && !TextUtils.isEmpty(bean.getUrl())) {
            extra.putString("url", bean.getUrl());
        }
        start(context, classOf(ConfigureUtils.getSingleValue(ConfigureUtils.getModuleData(sign), "class", "")), extra);
    }

    /** The share screen is not part of this program. */
    public static void goShareActivity(Context context, String sign, Bundle bundle, Map<String, String> shareMap) {
        noModule(context);
    }

    /** The comment list and comment editor are not part of this program. */
    public static void goToComment(Context context, String sign, boolean isWrite, Bundle bundle) {
        noModule(context);
    }

    private static void start(Context context, Class<?> cls, Bundle extra) {
        Intent intent;
        if (cls != null && Activity.class.isAssignableFrom(cls)) {
            intent = new Intent(context, cls);
        } else if (cls != null && Fragment.class.isAssignableFrom(cls)) {
            intent = new Intent(context, ModuleHostActivity.class).putExtra(ModuleHostActivity.FRAGMENT, cls.getName());
        } else {
            noModule(context);
            return;
        }
        intent.putExtra("extra", extra);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The class of a screen name, or null when this program has none. */
    static Class<?> classOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String[] names = name.contains(".") ? new String[]{name}
                : new String[]{PACKAGE + name, PACKAGE + name + "Activity", PACKAGE + name + "Fragment"};
        for (String n : names) {
            try {
                return Class.forName(n, false, Go2Util.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // try the next form
            }
        }
        return null;
    }

    private static boolean isWeb(String link) {
        return link.startsWith("http://") || link.startsWith("https://");
    }

    private static void noModule(Context context) {
        CustomToast.showToast(context, R.string.no_module, 100);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
