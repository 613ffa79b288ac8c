/*
 * Holds a blog's name, description and post count, all as strings that start empty; the setters
 * store any value, null included.
 */
package com.lannolix.app.board;

public class ItemBlogInfo {
	private String mName = "";
	private String mDesc = "";
	private String mPostnum = "";

	public String getName() {
		return mName;
	}
	public void setName(String src) {
		mName = src;
	}

	public String getDesc() {
		return mDesc;
	}
	public void setDesc(String src) {
		mDesc = src;
	}

	public String getPostnum() {
		return mPostnum;
	}
	public void setPostnum(String src) {
		mPostnum = src;
	}
}
