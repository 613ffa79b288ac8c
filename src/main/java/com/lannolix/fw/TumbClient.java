/*
 * Signs requests to the service and sends them, using one consumer built from AppConst's key,
 * secret and endpoints. Sign-in runs in order: getRequestToken stores a request pair, the caller
 * has the user approve it, then getAccessToken trades the request pair and the verifier for the
 * access pair, which the getters hand out. Each later call passes those tokens back into invoke or
 * invokeMultipart. These sign the parameters, open a connection carrying the Authorization header,
 * write any body and read the reply through reply().
 */
package com.lannolix.fw;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.OAuthServiceProvider;

/**
 * The service client: OAuth 1.0a sign-in and HMAC-SHA1 signed API calls. The OAuth parameters go
 * in the Authorization header only, the others in the query (GET) or the body (POST). A reply
 * that isn't 2xx throws.
 */
public class TumbClient {
	private AppConst m_Const = new AppConst();
	private OAuthConsumer mConsumer;
	/**
	 * Request pair from getRequestToken; "" until it runs, and null where the reply lacks that
	 * key.
	 */
	private String mReq_token = "";
	private String mReq_tokenSecret = "";
	/**
	 * Access pair from getAccessToken; "" until it succeeds.
	 */
	private String mAc_Token = "";
	private String mAc_TokenSecret = "";

	public TumbClient() {
		OAuthServiceProvider provider = new OAuthServiceProvider(m_Const.URL_REQUEST_TOKEN,
				m_Const.URL_AUTHORIZE, m_Const.URL_ACCESS_TOKEN);
		mConsumer = new OAuthConsumer(m_Const.URL_CALLBACK, m_Const.Oauth_CONSUMER_KEY,
				m_Const.Oauth_CONSUMER_SECRET, provider);
	}

	public void getRequestToken() throws Exception {
		// There is no token yet, so only the consumer secret signs. The callback is an oauth_
		// parameter, so invoke sends it in the header and the body stays empty.
		String res = invoke(null, null, "POST", m_Const.URL_REQUEST_TOKEN,
				OAuth.newList(OAuth.OAUTH_CALLBACK, m_Const.URL_CALLBACK));
		// The reply is form-encoded, e.g. oauth_token=a&oauth_token_secret=b, and is decoded into
		// a map by key.
		Map<String, String> map = OAuth.newMap(OAuth.decodeForm(res));
		mReq_token = map.get(OAuth.OAUTH_TOKEN);
		mReq_tokenSecret = map.get(OAuth.OAUTH_TOKEN_SECRET);
	}

	public String getAuthorizationURL() {
		return m_Const.URL_AUTHORIZE;
	}

	/**
	 * Uses the request pair passed in, not the fields that getRequestToken set.
	 */
	public void getAccessToken(String reqToken, String reqSecret, String verifier) throws Exception {
		String res = invoke(reqToken, reqSecret, "POST", m_Const.URL_ACCESS_TOKEN,
				OAuth.newList(OAuth.OAUTH_VERIFIER, verifier));
		Map<String, String> map = OAuth.newMap(OAuth.decodeForm(res));
		mAc_Token = map.get(OAuth.OAUTH_TOKEN);
		mAc_TokenSecret = map.get(OAuth.OAUTH_TOKEN_SECRET);
		if (mAc_Token == null || mAc_TokenSecret == null) {
			throw new IOException("no access token in the reply");
		}
	}

	public String getReq_token() {
		return mReq_token;
	}

	public String getReq_tokenSecret() {
		return mReq_tokenSecret;
	}

	public String getAc_Token() {
		return mAc_Token;
	}

	public String getAc_TokenSecret() {
		return mAc_TokenSecret;
	}

	/**
	 * A signed GET or POST; url may already carry a query. Answers the reply's body.
	 */
	public String invoke(String token, String secret, String method, String url,
			List<OAuth.Parameter> params) throws Exception {
		OAuthMessage msg = sign(token, secret, method, url, params);
		List<OAuth.Parameter> plain = new ArrayList<OAuth.Parameter>();
		// A null list iterates the empty plain list, so nothing is added.
		for (OAuth.Parameter p : params == null ? plain : params) {
			// oauth_ parameters already travel in the Authorization header, so only the rest go in
			// the query or body.
			if (!p.getKey().startsWith("oauth_")) {
				plain.add(p);
			}
		}
		String form = OAuth.formEncode(plain);
		String target = url;
		if ("GET".equals(method) && form.length() > 0) {
			// Appends with & when the url already holds a query: .../tagged?tag=cat plus limit=15
			// gives .../tagged?tag=cat&limit=15.
			target = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection con = open(target, method, msg);
		if (!"GET".equals(method)) {
			con.setRequestProperty("Content-Type", OAuth.FORM_ENCODED);
			send(con, form.getBytes(StandardCharsets.UTF_8));
		}
		return reply(con);
	}

	/**
	 * A signed multipart POST: the parameters as form parts, with the caption part as the title
	 * typed, and the file as the "data" part.
	 */
	public String invokeMultipart(String token, String secret, String method, String url,
			List<OAuth.Parameter> params, File file, String title) throws Exception {
		OAuthMessage msg = sign(token, secret, method, url, params);
		String boundary = "----board" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// params must not be null here, unlike in invoke.
		for (OAuth.Parameter p : params) {
			part(body, boundary, "form-data; name=\"" + p.getKey() + "\"", null);
			body.write(("caption".equals(p.getKey()) ? title : p.getValue())
					.getBytes(StandardCharsets.UTF_8));
		}
		part(body, boundary, "form-data; name=\"data\"; filename=\"" + file.getName() + "\"",
				"image/jpeg");
		// readAll closes the file stream once the bytes are copied.
		body.write(HttpUtil.readAll(new FileInputStream(file)));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

		HttpURLConnection con = open(url, method, msg);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		send(con, body.toByteArray());
		return reply(con);
	}

	private OAuthMessage sign(String token, String secret, String method, String url,
			List<OAuth.Parameter> params) throws Exception {
		OAuthAccessor accessor = new OAuthAccessor(mConsumer);
		accessor.accessToken = token;
		accessor.tokenSecret = secret;
		List<OAuth.Parameter> all = new ArrayList<OAuth.Parameter>();
		if (params != null) {
			all.addAll(params);
		}
		return accessor.newRequestMessage(method, url, all);
	}

	private HttpURLConnection open(String url, String method, OAuthMessage msg) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		// Redirects aren't followed: a 3xx reaches reply() and throws there.
		con.setInstanceFollowRedirects(false);
		// Passing null leaves out the realm; the header holds the oauth_ parameters and the
		// signature.
		con.setRequestProperty("Authorization", msg.getAuthorizationHeader(null));
		return con;
	}

	private void send(HttpURLConnection con, byte[] body) throws IOException {
		con.setDoOutput(true);
		// Fixed-length mode sends a Content-Length of the body's size and must be set before
		// getOutputStream.
		con.setFixedLengthStreamingMode(body.length);
		OutputStream out = con.getOutputStream();
		out.write(body);
		out.close();
	}

	private String reply(HttpURLConnection con) throws Exception {
		try {
			int code = con.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " " + con.getURL());
			}
			return new String(HttpUtil.readAll(con.getInputStream()), StandardCharsets.UTF_8);
		} finally {
			con.disconnect();
		}
	}

	private void part(ByteArrayOutputStream body, String boundary, String disposition,
			String type) throws IOException {
		// A CRLF goes before each boundary but the first, ending the previous part's value. For
		// example: --B, then Content-Disposition: form-data; name="type", a blank line, then the
		// value.
		String head = (body.size() > 0 ? "\r\n" : "") + "--" + boundary + "\r\n"
				+ "Content-Disposition: " + disposition + "\r\n"
				+ (type != null ? "Content-Type: " + type + "\r\n" : "") + "\r\n";
		body.write(head.getBytes(StandardCharsets.UTF_8));
	}
}
