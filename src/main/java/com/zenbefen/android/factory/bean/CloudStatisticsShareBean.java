/*
 * Carries the two values a play or share statistic needs, and is Serializable so it can travel as
 * an Intent or Bundle extra.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

/**
 * What a play or share statistic is filed under: the program's id and title.
 */
public class CloudStatisticsShareBean implements Serializable {
    /**
     * Both fields are plain text and stay null until set.
     */
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
