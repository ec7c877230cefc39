/*
 * Holds the fields every row of a mixed list shares: the owning module's id, a title and a brief.
 */
package com.zenbefen.android.factory.bean;

/**
 * One row of a mixed list: the module it belongs to, its title and brief.
 */
public class ItemBaseBean {
    /**
     * All three stay null until set, so a row built without them shows nothing.
     */
    private String module_id;
    private String title;
    private String brief;

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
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
}
