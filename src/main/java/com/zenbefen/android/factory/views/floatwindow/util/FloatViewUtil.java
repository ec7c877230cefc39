/*
 * Holds what the audio float window reads, in static fields and in the app's FinalDb.
 * saveMusic2DBTask replaces the whole AudioHistoryBean table: the playing program is saved first,
 * its list follows, and every row carries the same picture. FloatWindowService then reads the
 * first row for its image. saveCurrentChannleBean likewise keeps at most one VodBean row.
 */
package com.zenbefen.android.factory.views.floatwindow.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.bean.AudioHistoryBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.util.Util;

import net.tsz.afinal.db.FinalDb;

import java.util.List;

/**
 * What the audio float window (FloatWindowService) and the VOD page share: the argument that
 * says a page is opened from the float window, the switches, and the audio kept for it in FinalDb
 * (the program playing and its list as AudioHistoryBean rows, the channel as a VodBean row).
 */
public class FloatViewUtil {
    /** Argument key: true when the page is opened from the float window. */
    public static String ISFromFloatView = "isFromFloatView";
    /** Whether the float window may be shown (settings' attrs/canShowQuickEntry). */
    public static boolean OPENSHOWQUICKENTRY = false;
    /** Whether the channel playing is audio. */
    public static boolean ISAUDIO = false;

    /**
     * Keeps current as the first history row and the rest of list after it, with the channel
     * picture indexPic; async saves on a background thread.
     */
    public static void saveMusic2DBTask(Context context, final VodBean current, final List<VodBean> list, final String indexPic, boolean async) {
        Runnable save = new Runnable() {
            @Override
            public void run() {
                FinalDb fdb = Util.getFinalDb();
                // A null where clause deletes every row, so each save replaces the history instead
                // of adding to it.
                fdb.deleteByWhere(AudioHistoryBean.class, null);
                // current must not be null; it is saved before any list item.
                fdb.save(toHistory(current, indexPic));
                if (list != null) {
                    for (VodBean bean : list) {
                        // Skips the list's copy of current by id; TextUtils.equals treats two null
                        // ids as equal, so when current's id is null every null-id item is skipped
                        // too.
                        if (!TextUtils.equals(bean.getId(), current.getId())) {
                            fdb.save(toHistory(bean, indexPic));
                        }
                    }
                }
            }
        };
        if (async) {
            // A new thread starts on each call, and the caller is not told when saving ends.
            new Thread(save).start();
        } else {
            save.run();
        }
    }

    private static AudioHistoryBean toHistory(VodBean bean, String indexPic) {
        AudioHistoryBean history = new AudioHistoryBean();
        history.setAudioid(bean.getId());
        history.setTitle(bean.getTitle());
        // The row's url is the VOD's video address, and every row takes the channel's picture, not
        // its own.
        history.setUrl(bean.getVideo());
        history.setIndexpic(indexPic);
        history.setContent_id(bean.getContent_id());
        history.setModule_id(bean.getModule_id());
        history.setBundle_id(bean.getBundle_id());
        history.setContent_fromid(bean.getContent_fromid());
        history.setColumn_id(bean.getColumn_id());
        return history;
    }

    /** Keeps channel as the one channel row. */
    public static void saveCurrentChannleBean(Context context, VodBean channel) {
        FinalDb fdb = Util.getFinalDb();
        // A null channel leaves the table empty.
        fdb.deleteByWhere(VodBean.class, null);
        if (channel != null) {
            fdb.save(channel);
        }
    }
}
