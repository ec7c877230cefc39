package com.zenbefen.android.factory.bean;

/**
 * A cached detail response. It has the columns of DBListBean and a table of its own.
 */
public class DBDetailBean extends DBListBean {
}
