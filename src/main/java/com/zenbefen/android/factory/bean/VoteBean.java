/*
 * Holds one vote list entry with every value as text, so a status test compares the flag string
 * and a login test compares isLogin with "1".
 */
package com.zenbefen.android.factory.bean;

/**
 * 投票列表中的一项: id(数字), 标题, 状态(ing/over/close/will)及状态文字, 图片地址, 是否需要登录("1")
 */
public class VoteBean {
    private String id;
    private String title;
    /**
     * One of four strings, so a branch on it should compare with equals and handle any other
     * value, null included.
     */
    private String status_flag;
    private String status_text;
    private String picUrl;
    /**
     * Test with "1".equals(getIsLogin()) so a null value means no login and does not throw.
     */
    private String isLogin;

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

    public String getStatus_flag() {
        return status_flag;
    }

    public void setStatus_flag(String status_flag) {
        this.status_flag = status_flag;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }
}
