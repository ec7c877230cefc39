package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's settings, read from one JSON text, the asset {@link #SETTINGS_FILE}:
 * <pre>
 * {
 *   "systemset": {"api_base": "http://127.0.0.1:PORT/", "debug": "0"},
 *   "config":    {"attrs": {"menuStyle": "1", "menuHeight": "50", "colorScheme": "#ff4c87"},
 *                 "menuGravity": "0", "moduleSeparatorline": "0"},
 *   "template":  {"menuHeight": "50"},
 *   "api":       {"comment": {"comment_url": "comment/comment_list"}},
 *   "modules":   [{"id": "1", "module_id": "vod6", "name": "点播", "ename": "VOD",
 *                  "class": "ModVodStyle6Fragment", "outlink": "", "url": "", "icon": "",
 *                  "normal_pic": {"url": "", "width": 0, "height": 0}, "press_pic": {"url": ""},
 *                  "attrs": {"tabar_navi": "0"}, "api": {"vod": "vod/vod_list"}}]
 * }
 * </pre>
 * Each part becomes a map of texts (systemset_map, config_map, template_map, api_map; a module's
 * entry is its module data, keyed by its module_id, the module's sign). A nested object stays as
 * its JSON text, and a key "a/b" reads into it (getMultiValue). An api value that is not a full
 * url is resolved against systemset "api_base", the address of the API server. A module's
 * "class" names the fragment (or activity) that serves it: a simple name in
 * com.zenbefen.android.factory, or a full class name. mAppList holds the modules in order.
 */
public class ConfigureUtils {
    public static final String SETTINGS_FILE = "settings.json";

    public static Map<String, String> systemset_map = new HashMap<String, String>();
    public static Map<String, String> config_map = new HashMap<String, String>();
    public static Map<String, String> template_map = new HashMap<String, String>();
    public static Map<String, String> api_map = new HashMap<String, String>();
    public static List<ModuleBean> mAppList = new ArrayList<ModuleBean>();
    /** Modules by module_id. */
    public static Map<String, ModuleBean> mAppMap = new HashMap<String, ModuleBean>();
    private static Map<String, Map<String, String>> moduleDataMap = new HashMap<String, Map<String, String>>();

    /**
     * Reads the settings: those that WriteConfigures unpacked from the debug settings zip where they
     * stand, else the file packaged with the app.
     */
    public static void initConfigData() throws Exception {
        Context context = BaseApplication.getInstance();
        File unpacked = new File(StorageUtils.getCacheDirectory(context), WriteConfigures.ZIPDIR + SETTINGS_FILE);
        initConfigData(DataRequestUtil.readText(unpacked.exists() ? new FileInputStream(unpacked) : context.getAssets().open(SETTINGS_FILE)));
    }

    /** Replaces the settings with those of the given JSON text. */
    public static void initConfigData(String settings) throws JSONException {
        JSONObject root = new JSONObject(settings);
        systemset_map = toMap(root.optString("systemset"));
        config_map = toMap(root.optString("config"));
        template_map = toMap(root.optString("template"));
        api_map = toMap(root.optString("api"));
        List<ModuleBean> list = new ArrayList<ModuleBean>();
        Map<String, ModuleBean> map = new HashMap<String, ModuleBean>();
        Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();
        JSONArray modules = root.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject m = modules.getJSONObject(i);
            ModuleBean bean = new ModuleBean();
            bean.setId(m.optString("id"));
            bean.setModule_id(m.optString("module_id"));
            bean.setName(m.optString("name"));
            bean.setEname(m.optString("ename"));
            bean.setOutlink(m.optString("outlink"));
            bean.setUrl(m.optString("url"));
            bean.setIcon(m.optString("icon"));
            bean.setNormal_pic(toImageData(m.optJSONObject("normal_pic")));
            bean.setPress_pic(toImageData(m.optJSONObject("press_pic")));
            list.add(bean);
            map.put(bean.getModule_id(), bean);
            data.put(bean.getModule_id(), toMap(m.toString()));
        }
        mAppList = list;
        mAppMap = map;
        moduleDataMap = data;
    }

    private static ImageData toImageData(JSONObject obj) {
        ImageData img = new ImageData();
        if (obj != null) {
            img.setUrl(obj.optString("url"));
            img.setWidth(obj.optInt("width"));
            img.setHeight(obj.optInt("height"));
        }
        return img;
    }

    /** The members of a JSON object as texts; empty for anything else. */
    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.optString(key));
            }
        } catch (JSONException e) {
            // not an object: no values
        }
        return map;
    }

    public static Map<String, String> getModuleData(String sign) {
        return moduleDataMap.get(sign);
    }

    public static ModuleBean getModuleBeanBySign(String sign) {
        return mAppMap.get(sign);
    }

    /** The value under key itself; def when it is missing or empty. */
    public static String getSingleValue(Map<String, String> map, String key, String def) {
        String value = map == null ? null : map.get(key);
        return TextUtils.isEmpty(value) ? def : value;
    }

    /** The value under a key path "a/b/c", read through nested objects; def when missing or empty. */
    public static String getMultiValue(Map<String, String> map, String key, String def) {
        if (map == null || key == null) {
            return def;
        }
        if (map.containsKey(key)) {
            return getSingleValue(map, key, def);
        }
        String[] parts = key.split("/");
        String value = map.get(parts[0]);
        for (int i = 1; i < parts.length && !TextUtils.isEmpty(value); i++) {
            value = toMap(value).get(parts[i]);
        }
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static int getMultiNum(Map<String, String> map, String key, int def) {
        return ConvertUtils.toInt(getMultiValue(map, key, ""), def);
    }

    /** A colour text such as "#ff4c87"; 0 (transparent) when it does not read. */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    public static int getMultiColor(Map<String, String> map, String key, String def) {
        return parseColor(getMultiValue(map, key, def));
    }

    /** The module's own colour, else the app's main colour, else def. */
    public static int getMultiColorByMain(Map<String, String> moduleData, Map<String, String> configMap, String key, String mainKey, String def) {
        return parseColor(getMultiValue(moduleData, key, getMultiValue(configMap, mainKey, def)));
    }

    /** The url of an api key, with a query part for the callers to add parameters to. */
    public static String getUrl(Map<String, String> api, String key) {
        String path = getMultiValue(api, key, "");
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String url = path.startsWith("http://") || path.startsWith("https://") ? path
                : getSingleValue(systemset_map, "api_base", "") + path;
        return url.contains("?") ? url : url + "?";
    }

    public static String getUrl(Map<String, String> api, String key, Map<String, String> params) {
        StringBuilder url = new StringBuilder(getUrl(api, key));
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                try {
                    url.append('&').append(e.getKey()).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        return url.toString();
    }

    /** A new fragment of the module named by the bundle's "sign", with the bundle as arguments; null when the module has none. */
    public static Fragment getFragment(Bundle bundle) {
        Class<?> cls = Go2Util.classOf(getSingleValue(getModuleData(bundle.getString("sign")), "class", ""));
        if (cls == null || !Fragment.class.isAssignableFrom(cls)) {
            return null;
        }
        try {
            Fragment fragment = (Fragment) cls.getDeclaredConstructor().newInstance();
            fragment.setArguments(new Bundle(bundle));
            return fragment;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** 1 to 4: the layout of the menu's items. */
    public static int getMenuStyle() {
        return getMultiNum(config_map, "attrs/menuStyle", 1);
    }

    /** Whether the side menu draws lines between its items. */
    public static boolean hasSeparatorline() {
        return ConvertUtils.toBoolean(getMultiValue(config_map, "moduleSeparatorline", "0"));
    }

    public static ColorStateList getMenuTextColor() {
        return selectedColors(getMultiColor(config_map, "attrs/menuTextPressColor", "#666666"),
                getMultiColor(config_map, "attrs/menuTextNormalColor", "#333333"));
    }

    /** Tab titles of a module: its main colour when selected. */
    public static ColorStateList getTabTextColor(Map<String, String> moduleData) {
        return selectedColors(getMultiColorByMain(moduleData, config_map, "attrs/button_backgroundcolor", "attrs/colorScheme", "#ff4c87"),
                getMultiColor(moduleData, "attrs/column_normal_color", "#646464"));
    }

    private static ColorStateList selectedColors(int selected, int normal) {
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{selected, selected, normal});
    }

    /** A module that is not one of the tab bar's five, or that opens as a screen of its own. */
    public static boolean isMoreModule(String sign) {
        int i = mAppList.indexOf(mAppMap.get(sign));
        return i < 0 || i >= 5 || ConvertUtils.toBoolean(getMultiValue(getModuleData(sign), "attrs/tabar_navi", "0"));
    }

    public static boolean isCanFaver() {
        return ConvertUtils.toBoolean(getMultiValue(config_map, "attrs/isCanFaver", "1"));
    }
}
