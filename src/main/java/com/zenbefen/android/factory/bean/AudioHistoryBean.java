/*
 * Holds one stored audio program with the fields needed to play it again and to file its comments
 * and statistics. Every field is text except the int row key, and all are set and read through
 * plain accessors.
 */
package com.zenbefen.android.factory.bean;

/**
 * An audio program kept by FinalDb so the float window and the VOD page can come back to it:
 * the first row is the program that played last, the rows after it the rest of its list.
 */
public class AudioHistoryBean {
    /**
     * Row key of the stored table; it has no getter or setter, so only the store fills and reads
     * it.
     */
    private int id;
    private String audioid;
    private String title;
    private String url;
    private String indexpic;
    /**
     * content_id, module_id, bundle_id, content_fromid and column_id are the same ids VodBean
     * carries, so a row holds what a program needs for its comments and statistics after a
     * restart.
     */
    private String content_id;
    private String module_id;
    private String bundle_id;
    private String content_fromid;
    private String column_id;

    /** The program's id. */
    public String getAudioid() {
        return audioid;
    }

    public void setAudioid(String audioid) {
        this.audioid = audioid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The media url. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The channel's picture. */
    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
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
}
