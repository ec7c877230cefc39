/*
 * Pairs a tab's shown title with the object it stands for; both are set once in the constructor
 * and never changed.
 */
package com.zenbefen.android.factory.bean;

/**
 * One tab of a column bar: the title shown and the object the tab stands for.
 */
public class TabData {
    private String title;
    /**
     * Any object; a reader casts it back to the type the creator put in.
     */
    private Object tag;

    public TabData(String title, Object tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }
}
