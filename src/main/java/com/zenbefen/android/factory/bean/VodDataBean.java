/*
 * Holds one stored like of a comment by a user, with all values as text.
 */
package com.zenbefen.android.factory.bean;

/**
 * A like a user gave to a comment, kept by FinalDb: the module sign, the comment id and the user.
 */
public class VodDataBean {
    /**
     * Row key; it has no getter or setter, so only the store fills and reads it.
     */
    private int id;
    /**
     * A module sign, the same kind of value as ModuleBean.module_id.
     */
    private String sign;
    /**
     * The id of the liked CommentBean.
     */
    private String data_id;
    private String user_id;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
