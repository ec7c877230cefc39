/*
 * Holds either a channel or a program of the video-on-demand modules in one class, with the fields
 * each needs left null in the other. It is Serializable so a program can be passed in an Intent
 * extra, and VodDetailBean extends it with the day and share data.
 */
package com.zenbefen.android.factory.bean;

/**
 * A channel (column) or a program of the video-on-demand modules, as the server lists them. A
 * channel has a name and tells whether its programs are audio; a program has a title, its media
 * url (video), its picture and the ids its comments and statistics are filed under. FinalDb keeps
 * the last channel played (the field id is the row key).
 */
public class VodBean implements java.io.Serializable {
    /**
     * Row key for the stored last channel as well as the server's id.
     */
    private String id;
    private String name;
    private String title;
    private String brief;
    private String indexpic;
    /**
     * VodDetailBean.getShareMap sends this as content_url when the program is shared.
     */
    private String content_url;
    private String is_audio;
    private String video;
    /**
     * Width and height of the aspect ratio, 4:3 unless set; for a 720-pixel width that ratio gives
     * 720 * 3 / 4 = 540.
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;
    /**
     * Seconds as text, so multiply by 1000 after parsing to get milliseconds; "1000" becomes
     * 1,000,000.
     */
    private String publish_time_stamp;
    /**
     * content_id, module_id, bundle_id, content_fromid and column_id are the ids comments and
     * statistics are filed under, copied into AudioHistoryBean for replay.
     */
    private String content_id;
    private String module_id;
    private String bundle_id;
    private String content_fromid;
    private String column_id;
    /** The advertisement shown before the program; there is no ad service in this program. */
    private transient Object ad_basebean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    /** "1" for an audio channel or program. */
    public String getIs_audio() {
        return is_audio;
    }

    public void setIs_audio(String is_audio) {
        this.is_audio = is_audio;
    }

    /** The media url. */
    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public void setRatioWidth(int ratioWidth) {
        this.ratioWidth = ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public void setRatioHeight(int ratioHeight) {
        this.ratioHeight = ratioHeight;
    }

    /** Publication time in seconds, as text. */
    public String getPublish_time_stamp() {
        return publish_time_stamp;
    }

    public void setPublish_time_stamp(String publish_time_stamp) {
        this.publish_time_stamp = publish_time_stamp;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public void setBundle_id(String bundle_id) {
        this.bundle_id = bundle_id;
    }

    public String getContent_fromid() {
        return content_fromid;
    }

    public void setContent_fromid(String content_fromid) {
        this.content_fromid = content_fromid;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public Object getAd_basebean() {
        return ad_basebean;
    }
}
