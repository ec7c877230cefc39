package com.zenbefen.android.factory.bean;

import java.io.Serializable;

/**
 * What a play or share statistic is filed under: the program's id and title, its column and the
 * content, module and app ids.
 */
public class CloudStatisticsShareBean implements Serializable {
    private String id;
    private String title;
    private String column_id;
    private String content_id;
    private String module_id;
    private String bundle_id;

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

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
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
}
