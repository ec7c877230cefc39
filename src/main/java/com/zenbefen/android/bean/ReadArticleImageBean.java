/*
 * Serializable holder for one article image record: an int id plus five string fields (dataId,
 * aid, issueId, indexPic, imgPath), each read and written through a plain getter and setter with
 * no checks, so any string field stays null until set.
 */
package com.zenbefen.android.bean;

import java.io.Serializable;

public class ReadArticleImageBean  implements Serializable {
	private int id;
	private String dataId;
	private String aid;
	private String issueId;
	private String indexPic;
	private String imgPath;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getIssueId() {
		return issueId;
	}
	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}
	public String getIndexPic() {
		return indexPic;
	}
	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
