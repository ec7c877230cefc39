/*
 * Statistics calls take a CloudStatisticsShareBean built by getCloudBean and only log; favourites
 * are one comma-joined string under PROGRAMS that every call reads, edits as a list and writes
 * back whole; likes are VodDataBean rows saved one by one and filtered in memory.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.CloudStatisticsShareBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.bean.VodDataBean;

import net.tsz.afinal.db.FinalDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Video-on-demand helpers: the play statistics of a program (no statistics service is part of
 * this build, so they go to the log), the user's favourite columns (kept in the preferences) and
 * the comments the user has liked (kept by FinalDb).
 */
public class VodUtil {
    private static final String PROGRAMS = "vod_favor_programs";

    public static CloudStatisticsShareBean getCloudBean(VodBean bean) {
        CloudStatisticsShareBean cloud = new CloudStatisticsShareBean();
        // A null bean yields an empty statistics bean rather than null, so callers always get an
        // object.
        if (bean != null) {
            cloud.setId(bean.getId());
            cloud.setTitle(bean.getTitle());
        }
        return cloud;
    }

    /** A program's page was shown. */
    public static void vodPageFinished(Context context, CloudStatisticsShareBean bean) {
        if (bean != null) {
            LogUtil.i("vod page " + bean.getId() + " " + bean.getTitle());
        }
    }

    /** A program was played for seconds. */
    public static void onVodStatisticAction(Context context, CloudStatisticsShareBean bean, String seconds) {
        if (bean != null) {
            LogUtil.i("vod play " + bean.getId() + " " + seconds + "s");
        }
    }

    /** The favourite column ids, oldest first. */
    public static List<String> getAllPrograms() {
        String saved = SharedPreferenceService.getInstance(BaseApplication.getInstance()).get(PROGRAMS, "");
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(saved)) {
            // split drops trailing empty strings, and an id containing a comma would come back as
            // two ids; "7,9" gives [7, 9].
            list.addAll(Arrays.asList(saved.split(",")));
        }
        return list;
    }

    /** 1 when the column became a favourite, 0 when it was one already. */
    public static int addProgram(String id) {
        List<String> list = getAllPrograms();
        if (list.contains(id)) {
            return 0;
        }
        // New ids go to the end, which keeps the list oldest first.
        list.add(id);
        savePrograms(list);
        return 1;
    }

    /** 1 when the column was a favourite and no longer is, else 0. */
    public static int delProgram(String id) {
        List<String> list = getAllPrograms();
        // Only the first equal id is removed; addProgram never stores a duplicate.
        if (!list.remove(id)) {
            return 0;
        }
        savePrograms(list);
        return 1;
    }

    private static void savePrograms(List<String> list) {
        // An empty list is saved as "", which getAllPrograms reads back as an empty list.
        SharedPreferenceService.getInstance(BaseApplication.getInstance()).put(PROGRAMS, TextUtils.join(",", list));
    }

    /** Records that userId liked comment id in module sign. */
    public static void saveSupportData(FinalDb fdb, String sign, String id, String userId) {
        VodDataBean bean = new VodDataBean();
        bean.setSign(sign);
        bean.setData_id(id);
        bean.setUser_id(userId);
        // Each call adds a row, even for a like already recorded, so getSupportData can return
        // several.
        fdb.save(bean);
    }

    /** The likes userId gave comment id in module sign (empty when none). */
    public static ArrayList<VodDataBean> getSupportData(FinalDb fdb, String sign, String id, String userId) {
        ArrayList<VodDataBean> list = new ArrayList<VodDataBean>();
        // Every row is fetched and filtered here by sign, comment id and user id, all compared
        // null-safely by TextUtils.equals.
        for (VodDataBean bean : fdb.findAllByWhere(VodDataBean.class, null)) {
            if (TextUtils.equals(bean.getSign(), sign) && TextUtils.equals(bean.getData_id(), id)
                    && TextUtils.equals(bean.getUser_id(), userId)) {
                list.add(bean);
            }
        }
        return list;
    }
}
