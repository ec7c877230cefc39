package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import net.tsz.afinal.db.FinalDb;

import java.util.Map;

/**
 * The user's favourites, kept in the app's database: one row per content id and module, with the
 * title and picture to list it by.
 */
public class FavoriteUtil {

    public interface HandleFavor {
        void removeFavorite();

        void addFavorite();
    }

    public interface IsFavor {
        void isFavorite();
    }

    /** A favourite as stored. */
    public static class FavorBean {
        private int id;
        private String content_id;
        private String module_id;
        private String title;
        private String pic1;
    }

    /** Removes the item (isFavor) or adds it (map: id, module_id, title, pic1), then tells callback. */
    public static void handlerFavor(boolean isFavor, FinalDb fdb, Map<String, String> map, HandleFavor callback) {
        if (isFavor) {
            FavorBean row;
            while ((row = find(fdb, map.get("id"), map.get("module_id"))) != null) {
                fdb.delete(row);
            }
            callback.removeFavorite();
        } else {
            FavorBean row = new FavorBean();
            row.content_id = map.get("id");
            row.module_id = map.get("module_id");
            row.title = map.get("title");
            row.pic1 = map.get("pic1");
            fdb.save(row);
            callback.addFavorite();
        }
    }

    /** Runs the caller's check of its favourite state. */
    public static void isFavor(IsFavor callback) {
        callback.isFavorite();
    }

    public static boolean isFavor(FinalDb fdb, String id, String module_id) {
        return find(fdb, id, module_id) != null;
    }

    private static FavorBean find(FinalDb fdb, String id, String module_id) {
        for (FavorBean row : fdb.findAllByWhere(FavorBean.class, null)) {
            if (TextUtils.equals(row.content_id, id) && TextUtils.equals(row.module_id, module_id)) {
                return row;
            }
        }
        return null;
    }
}
