/*
 * Extends VodBean with the publication day and builds, on each call, the picture and the share map
 * from the inherited fields.
 */
package com.zenbefen.android.factory.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A program as the column detail screen shows it: a VodBean with its publication day
 * ("yyyy-MM-dd"), its picture and what a share of it carries.
 */
public class VodDetailBean extends VodBean {
    private String publish_time;

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    /**
     * A new object on every call, with only the url set; width and height stay 0.
     */
    public ImageData getPic() {
        ImageData pic = new ImageData();
        pic.setUrl(getIndexpic());
        return pic;
    }

    /** title, content (the brief), content_url and pic_url. */
    public Map<String, String> getShareMap() {
        // A new HashMap on every call; a null field is stored as a null value under its key, not
        // left out.
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", getTitle());
        // The share text is the brief, under the key content.
        map.put("content", getBrief());
        map.put("content_url", getContent_url());
        map.put("pic_url", getIndexpic());
        return map;
    }
}
