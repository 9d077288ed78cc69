/*
 * Pairs text totals of comments and pages with a list of Comment entries, and has no reset method.
 */
package com.obnero.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表数据
 */
public class CommentContainer {
	
	public String totalItem;// 总记录条数
	public String totalPage;// 总页数
	public List<Comment> appLists = new ArrayList<Comment>();

}
