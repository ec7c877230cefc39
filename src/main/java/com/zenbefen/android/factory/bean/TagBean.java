/*
 * Holds one channel row with every field as text, and compares channels by id alone so list and
 * set operations match a channel however it was loaded.
 */
package com.zenbefen.android.factory.bean;

import android.text.TextUtils;

/**
 * 频道(栏目)，由FinalDb按字段存表
 */
public class TagBean {
    /**
     * The only field equals and hashCode use; two beans with id "12" but different names count as
     * the same channel.
     */
    private String id;
    private String name;
    private String title;
    private String sign;
    private String is_dy;
    private String subscribe;
    private String new_tag;
    private String keyword;
    private String isKeyWord;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getIs_dy() {
        return is_dy;
    }

    public void setIs_dy(String is_dy) {
        this.is_dy = is_dy;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public void setNew_tag(String new_tag) {
        this.new_tag = new_tag;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * 网络列表与数据库读出的是不同实例，按id比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TagBean)) return false;
        // A null id is never equal to another instance, not even one with a null id; only the same
        // object matches.
        return id != null && TextUtils.equals(id, ((TagBean) o).id);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal beans share a hash and HashSet or HashMap finds a
        // stored channel from a fresh copy; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
