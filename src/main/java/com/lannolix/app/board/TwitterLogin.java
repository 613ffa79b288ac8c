package com.lannolix.app.board;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannolix.fw.AppConst;

/**
 * The sign-in page: loads the "auth_url" extra and, when the page goes to the callback URL,
 * finishes with RESULT_OK and the callback's oauth_verifier.
 */
public class TwitterLogin extends Activity {
	private AppConst m_Const = new AppConst();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		setContentView(web);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs that start with the callback are caught; every other page loads in the
				// WebView as usual.
				if (!url.startsWith(m_Const.URL_CALLBACK)) {
					return false;
				}
				Intent data = new Intent();
				// getQueryParameter answers null when the callback has no oauth_verifier, so the
				// extra can be null with RESULT_OK.
				data.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		});
		web.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
