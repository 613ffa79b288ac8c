package com.lannolix.fw;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * True when the string holds text; false for null or "". Callers go on with the value only
	 * when this is true.
	 */
	public boolean Is_notNullOrEmpty(String src) {
		return src != null && src.length() > 0;
	}

	/**
	 * Pads with leading zeros to i_len digits: ("3", 2) gives "03".
	 */
	public String comConv_ZeroToStr(String src, int i_len) {
		// Never shortens: ("123", 2) stays "123"; a null src throws.
		StringBuilder sb = new StringBuilder(src);
		while (sb.length() < i_len) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
