/*
 * Holds one selectable list row: an id, display text, a mode, a checked flag and a title-row flag,
 * all starting empty or false.
 */
package com.lannolix.app.board;

public class ItemSet {
	private static final String TAG = "ItemSet";
	private boolean m_Chk = false;
	private boolean m_TYP_TITLE = false;
	
    /**
     * Unlike the other fields, text is a String with package access, so code in this package can
     * read or write it without the accessors.
     */
    String text = "";
	private CharSequence m_ID = "";
	private CharSequence m_TXT = "";
	private CharSequence m_Mode = "";

	public ItemSet() {
		m_Chk = false;
		m_TYP_TITLE = false;
	}
	
	public CharSequence getId() {
		return m_ID;
	}
	public void setId(CharSequence id) {
		this.m_ID = id ;
	}

	public CharSequence getTXT() {
		return m_TXT;
	}
	public void setTXT(CharSequence src) {
		this.m_TXT = src ;
	}
	public CharSequence getMode() {
		return m_Mode;
	}
	public void setMode(CharSequence src) {
		this.m_Mode = src ;
	}

	public boolean	getChk() {
		return m_Chk;	
	}

	public boolean	getTYP_TITLE() {
		return m_TYP_TITLE;	
	}
	public void setChk(boolean src ) {
		this.m_Chk = src;
	}
	public void setTYP_TITLE(boolean src ) {
		this.m_TYP_TITLE = src;
	}

	public String getText() {
		return text;
	}
	public void setText(String src) {
		text = src;
	}
}
