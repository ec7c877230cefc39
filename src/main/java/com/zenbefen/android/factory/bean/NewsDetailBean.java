/*
 * Holds the detail of one content item with getters only; DetailJsonUtil fills the fields from
 * members of the same names. Every value is kept as text, even is_audio and duration, so callers
 * convert them themselves.
 */
package com.zenbefen.android.factory.bean;

/**
 * The detail of a content item (DetailJsonUtil reads it from the detail response, a member of the
 * same name per field): its text, picture, video and the ids that place it (column, app bundle,
 * module, the content it comes from), and an optional treasure.
 */
public class NewsDetailBean {
    /**
     * Field names are the response member names, so renaming one changes which member fills it and
     * leaves the getter returning null.
     */
    private String title;
    private String content;
    private String indexpic;
    private String video_url;
    /**
     * Text, so a check must compare strings with equals rather than test a boolean; an item
     * missing the member gives null.
     */
    private String is_audio;
    private String duration;
    private String content_id;
    private String content_fromid;
    private String column_id;
    private String column_name;
    private String bundle_id;
    private String module_id;
    private String keywords;
    /**
     * treasure_id and treasure_img stay null when the response has no treasure, so callers test
     * them before use.
     */
    private String treasure_id;
    private String treasure_img;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getIs_audio() {
        return is_audio;
    }

    public String getDuration() {
        return duration;
    }

    public String getContent_id() {
        return content_id;
    }

    public String getContent_fromid() {
        return content_fromid;
    }

    public String getColumn_id() {
        return column_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getTreasure_id() {
        return treasure_id;
    }

    public String getTreasure_img() {
        return treasure_img;
    }
}
