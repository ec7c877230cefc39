/*
 * Runs each video download on its own daemon thread. download replaces any stored record of the
 * same url and saves the new one as started at 0%. fetch then streams the file into the record's
 * save folder and writes a one-entry m3u8 playlist that names it. Every progress step, success or
 * failure goes through report, which posts to the main looper, so the record update and the
 * DataChanger notice happen on the main thread in posting order.
 */
package com.zenbefen.android.factory.videocache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.http.HttpHandler;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads videos into the app's video cache. A download fetches the video file into its
 * DownloadInfo's save path (a folder of its own) and writes beside it the playlist
 * {@link #PLAYLIST} that plays it from there. Its state and progress are kept in the app's
 * database and each change is told to DataChanger's watchers, on the main thread.
 */
public class DownLoadUtil {
    /**
     * Name of the playlist that fetch writes into each download's save folder, beside the video.
     */
    public static final String PLAYLIST = "m3u8File.m3u8";

    /** The folder of the video cache. */
    public static String getPath() {
        return new File(BaseApplication.getInstance().getFilesDir(), "videocache").getAbsolutePath() + "/";
    }

    /** The download of url, or null. */
    public static DownloadInfo getDownloadInfo(String url) {
        // Scans every stored DownloadInfo row and returns the first whose url equals url;
        // TextUtils.equals treats two nulls as equal, so a null url matches a record with no url.
        for (DownloadInfo info : Util.getFinalDb().findAllByWhere(DownloadInfo.class, null)) {
            if (TextUtils.equals(info.getDownloadUrl(), url)) {
                return info;
            }
        }
        return null;
    }

    /** Starts the download of info, in place of any earlier one of its url. */
    public static void download(final DownloadInfo info) {
        DownloadInfo old;
        // Deletes one match per pass until none is left, so every duplicate record of the url is
        // gone before the new one is saved.
        while ((old = getDownloadInfo(info.getDownloadUrl())) != null) {
            Util.getFinalDb().delete(old);
        }
        // State is stored as the HttpHandler.State ordinal, the form state_int holds.
        info.setState_int(HttpHandler.State.STARTED.ordinal());
        info.setProgress(0);
        Util.getFinalDb().save(info);
        MyLog.d("download " + info.getDownloadUrl());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(info);
                    // Reached only when fetch returns without throwing, so 100 is reported once,
                    // after both the file and the playlist exist.
                    report(info, HttpHandler.State.SUCCESS, 100);
                } catch (IOException e) {
                    MyLog.d("download failed: " + e);
                    // A failure keeps whatever progress info holds when the exception arrives.
                    report(info, HttpHandler.State.FAILURE, info.getProgress());
                }
            }
        }, "DownLoadUtil");
        // A daemon thread does not keep the process alive, so an unfinished download ends with the
        // process.
        thread.setDaemon(true);
        thread.start();
    }

    private static void fetch(DownloadInfo info) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
        try {
            // Any status other than 200 throws, so it lands in download's failure branch.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length; progress then stays 0 until success
            // reports 100.
            long length = conn.getContentLengthLong();
            File dir = new File(info.getFileSavePath());
            dir.mkdirs();
            // The saved file is named after the last segment of the url's path, e.g. /a/clip.mp4
            // gives clip.mp4; the playlist refers to the file by this relative name.
            String name = new File(new URL(info.getDownloadUrl()).getPath()).getName();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, name));
            try {
                byte[] buf = new byte[4096];
                long done = 0;
                int n;
                int shown = 0;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Whole percent done, e.g. 2048 of 8192 bytes gives 25; the long multiply
                    // keeps done * 100 from overflowing an int.
                    int progress = length > 0 ? (int) (done * 100 / length) : 0;
                    // Reports only when the whole percent changes and is below 100, which leaves
                    // 100 to the success report.
                    if (progress != shown && progress < 100) {
                        shown = progress;
                        report(info, HttpHandler.State.LOADING, progress);
                    }
                }
            } finally {
                // Closing in finally frees both streams even when a read or a write throws.
                out.close();
                in.close();
            }
            // duration / 1000, floored at 1, e.g. 90500 gives 90 and 0 gives 1; the value fills
            // both the target duration and the single segment's length.
            long seconds = Math.max(1, info.getDuration() / 1000);
            OutputStream playlist = new FileOutputStream(new File(dir, PLAYLIST));
            // The playlist has one segment and ends with EXT-X-ENDLIST, so a player treats the
            // whole file as one finished segment.
            playlist.write(("#EXTM3U\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:" + seconds + ",\n" + name
                    + "\n#EXT-X-ENDLIST\n").getBytes("UTF-8"));
            playlist.close();
        } finally {
            conn.disconnect();
        }
    }

    /** Keeps the download's state and progress and tells the watchers, on the main thread. */
    private static void report(final DownloadInfo info, final HttpHandler.State state, final int progress) {
        // The setters run when the post executes, not when report is called, so the record write
        // and the notice always happen on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                info.setState_int(state.ordinal());
                info.setProgress(progress);
                Util.getFinalDb().update(info);
                DataChanger.getInstance().notifyDataChange();
            }
        });
    }
}
