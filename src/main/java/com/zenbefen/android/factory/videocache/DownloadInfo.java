/*
 * Holds one download's stored row. DownLoadUtil reads the url, the save path and the duration, and
 * writes state_int and progress; the other fields are only set here.
 */
package com.zenbefen.android.factory.videocache;

/**
 * A video download, as kept in the app's database: where from and to, what it shows (title,
 * picture, audio or not, duration), its state (HttpHandler.State's number), progress (percent) and
 * how far it has been watched.
 */
public class DownloadInfo {
    private int id;
    private String downloadUrl;
    private boolean autoRename;
    private boolean autoResume;
    private String fileName;
    /**
     * Folder that receives the video and its playlist; fetch creates it if it is missing.
     */
    private String fileSavePath;
    private int video_id;
    private String indexpic;
    private String is_audio;
    private String create_time;
    /**
     * fetch divides this by 1000 to get the playlist's seconds.
     */
    private long duration;
    /**
     * HttpHandler.State ordinal: STARTED when download begins, LOADING while fetching, then
     * SUCCESS or FAILURE.
     */
    private int state_int;
    /**
     * Whole percent from 0 to 100; report sets it on the main thread, apart from the reset to 0 in
     * download.
     */
    private int progress;
    private double watched_time;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public void setIs_audio(String is_audio) {
        this.is_audio = is_audio;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getState_int() {
        return state_int;
    }

    public void setState_int(int state_int) {
        this.state_int = state_int;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public double getWatched_time() {
        return watched_time;
    }
}
