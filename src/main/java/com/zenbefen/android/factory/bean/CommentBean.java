/*
 * Holds one comment as loaded for a list, with the fields of the quoted comment beside it when it
 * is a reply. Every field is text, null until set, so callers read the like counts and ids as
 * strings and convert them themselves.
 */
package com.zenbefen.android.factory.bean;

/**
 * A comment on a content item: who wrote it, its text and like count, the content it is filed
 * under, and, for a reply, the comment it quotes (ori_*; fid is that comment's id).
 */
public class CommentBean {
    /**
     * The comment's own id; a reply points at another comment's id through fid.
     */
    private String id;
    private String fid;
    private String content;
    private String nickName;
    private String userName;
    private String avatar;
    /**
     * Kept as text, so showing it needs no conversion, but adding one to it requires parsing
     * first, and Integer.parseInt fails on null or non-numeric text.
     */
    private String useful;
    /**
     * ori_content, ori_useful and ori_username describe the quoted comment and are read only for a
     * reply, where fid is set.
     */
    private String ori_content;
    private String ori_useful;
    private String ori_username;
    /**
     * app_uniqueid and mod_uniqueid, with contentID, name the content the comment is filed under,
     * so a post or a lookup must send all three.
     */
    private String app_uniqueid;
    private String mod_uniqueid;
    private String contentID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** The like count, as text. */
    public String getUseful() {
        return useful;
    }

    public void setUseful(String useful) {
        this.useful = useful;
    }

    public String getOri_content() {
        return ori_content;
    }

    public void setOri_content(String ori_content) {
        this.ori_content = ori_content;
    }

    public String getOri_useful() {
        return ori_useful;
    }

    public void setOri_useful(String ori_useful) {
        this.ori_useful = ori_useful;
    }

    public String getOri_username() {
        return ori_username;
    }

    public void setOri_username(String ori_username) {
        this.ori_username = ori_username;
    }

    public String getApp_uniqueid() {
        return app_uniqueid;
    }

    public void setApp_uniqueid(String app_uniqueid) {
        this.app_uniqueid = app_uniqueid;
    }

    public String getMod_uniqueid() {
        return mod_uniqueid;
    }

    public void setMod_uniqueid(String mod_uniqueid) {
        this.mod_uniqueid = mod_uniqueid;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }
}
