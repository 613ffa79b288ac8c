/*
 * Fetches a URL's body as bytes over a plain HttpURLConnection. readAll is package-visible so that
 * TumbClient reuses it to read both replies and files.
 */
package com.lannolix.fw;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers.
 */
public class HttpUtil {

	/**
	 * The body's bytes of an HTTP GET; a reply that isn't 2xx throws.
	 */
	public byte[] getBmpFromURL(String s_url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(s_url).openConnection();
		try {
			int code = con.getResponseCode();
			// Integer division keeps the status's hundreds digit: 200 and 299 pass, while 304 or
			// 404 give 3 or 4 and throw.
			if (code / 100 != 2) {
				throw new java.io.IOException("HTTP " + code + " " + s_url);
			}
			return readAll(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
