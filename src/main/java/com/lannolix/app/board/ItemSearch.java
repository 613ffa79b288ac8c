package com.lannolix.app.board;

/**
 * A search-history row: the key and its user id.
 */
public class ItemSearch {
	/**
	 * Both fields start as "", so getKey answers "" until setKey is called.
	 */
	private String mKey = "";
	private String mUID = "";

	public String getKey() {
		return mKey;
	}
	public void setKey(String src) {
		mKey = src;
	}

	public void setUID(String src) {
		mUID = src;
	}
}
