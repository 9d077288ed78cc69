/*
 * Holds one comment as strings (its id, gid, date, text, source and author) plus a list of
 * replies, each itself a Comment, so replies can nest.
 */
package com.obnero.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */
public class Comment {
	private String commentId;
	private String gid;
	private String commentDate;// 评论时间
	private String commentString;// 评论内容
	private String derivation;// 来源
	private String userName;
	/**
	 * Created empty with the object and never replaced. getRestoreList hands out this same list,
	 * so callers add replies to it directly, as there is no setter.
	 */
	private List<Comment> restoreList = new ArrayList<Comment>();// 回复

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getCommentString() {
		return commentString;
	}

	public void setCommentString(String commentString) {
		this.commentString = commentString;
	}

	public String getDerivation() {
		return derivation;
	}

	public void setDerivation(String derivation) {
		this.derivation = derivation;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<Comment> getRestoreList() {
		return restoreList;
	}
}
