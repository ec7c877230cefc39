/*
 * A plain mutable holder built by EventUtil.post; subscribers match sign and action through
 * EventUtil.isEvent and cast object themselves.
 */
package com.zenbefen.android.library.bean;

/**
 * An event posted through EventUtil: the module sign it is meant for, what happened, and its
 * object.
 */
public class EventBean {
    public String sign;
    public String action;
    public Object object;

    public EventBean(String sign, String action, Object object) {
        this.sign = sign;
        this.action = action;
        this.object = object;
    }
}
