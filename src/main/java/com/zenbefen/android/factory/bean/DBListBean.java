/*
 * Holds one stored response keyed by its request url; a reader compares save_time with the current
 * time in milliseconds to judge its age.
 */
package com.zenbefen.android.factory.bean;

/**
 * A cached response, stored by FinalDb: the request url it answers, the response text and the
 * time it was saved (milliseconds, as text).
 */
public class DBListBean {
    /**
     * Row key; it has no getter or setter, so only the store fills and reads it.
     */
    private int id;
    private String url;
    private String data;
    /**
     * Milliseconds as text: parse it with Long.parseLong before comparing; a value such as "60000"
     * means one minute after the epoch, and null or empty text fails to parse.
     */
    private String save_time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}
