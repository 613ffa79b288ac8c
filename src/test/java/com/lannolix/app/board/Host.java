package com.lannolix.app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.lannolix.app.board.db.AvatorDB;
import com.lannolix.app.board.db.HscDB3;
import com.lannolix.app.board.db.SearchDB;
import com.lannolix.app.board.db.ShowCacheDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.TumbClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.oauth.OAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ApiStub;

/**
 * The host's part, for the tests and the start: the stub on 127.0.0.1, the browser on the
 * sign-in page, the activities the app asks for, and the main looper.
 */
final class Host {
	/** The app's values, read after the app is pointed at the stub. */
	static AppConst K;
	private static ApiStub stub;
	private static boolean down;

	/** Fresh stub data and fresh app databases; the app pointed at the stub. */
	static void reset() throws Exception {
		if (stub == null) {
			// Port 0 takes any free port; one stub serves every test in the run.
			stub = ApiStub.start(0, Paths.get("stubs/board-data.txt"));
		} else {
			// Brings the stub back first, so reset reaches a running one.
			offline(false);
			stub.reset();
		}
		// Set before AppConst is built, so K reads the stub's address.
		System.setProperty("board.api", stub.baseUrl());
		K = new AppConst();
		// Cleared so the next test does not reuse the previous test's instances.
		HscDB3.instance = null;
		AvatorDB.instance = null;
		ShowCacheDB.instance = null;
		SearchDB.instance = null;
		DatArray.initialize();
	}

	/** Takes the service off the network, or brings it back on the same address with fresh data. */
	static void offline(boolean off) throws Exception {
		// Repeated calls with the same value do nothing.
		if (off && !down) {
			stub.stop();
		} else if (!off && down) {
			// Same port, because K keeps the address read at reset; the new start reloads the data
			// file.
			stub = ApiStub.start(new URL(stub.baseUrl()).getPort(), Paths.get("stubs/board-data.txt"));
		}
		down = off;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs the stub's user in through the app's client and stores the sign-in as the app does. */
	static TumbClient signIn() throws Exception {
		TumbClient c = new TumbClient();
		c.getRequestToken();
		// The authorize page redirects to the callback carrying oauth_verifier; it is read, not
		// followed.
		String back = location(c.getAuthorizationURL() + "?oauth_token=" + c.getReq_token());
		c.getAccessToken(c.getReq_token(), c.getReq_tokenSecret(),
				Uri.parse(back).getQueryParameter("oauth_verifier"));
		Prefs.get(app()).edit()
				.putString(K.KEY_Oauth_token, c.getAc_Token())
				.putString(K.KEY_Oauth_tokenSecret, c.getAc_TokenSecret())
				.putString(K.KEY_statusOauth, K.STR_FM001_STAT_OK)
				.putString(K.KEY_tumbUser, "ann").commit();
		return c;
	}

	/** A signed call as the stored user. */
	static String call(String method, String url, Object... params) throws Exception {
		List<OAuth.Parameter> list = new ArrayList<>();
		// Params go in name, value pairs; an odd count throws. String.valueOf lets numbers pass.
		for (int i = 0; i < params.length; i += 2) {
			list.add(new OAuth.Parameter((String) params[i], String.valueOf(params[i + 1])));
		}
		// Empty token and secret when nobody is signed in.
		return new TumbClient().invoke(Prefs.get(app()).getString(K.KEY_Oauth_token, ""),
				Prefs.get(app()).getString(K.KEY_Oauth_tokenSecret, ""), method, url, list);
	}

	/** Where a page sends the browser. */
	static String location(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Not followed, so the 302 and its Location can be read.
		con.setInstanceFollowRedirects(false);
		try {
			assertEquals(302, con.getResponseCode());
			return con.getHeaderField("Location");
		} finally {
			con.disconnect();
		}
	}

	/** Plays the web view of the sign-in page: opens it and follows where it is sent. */
	static void browse(Activity login) throws Exception {
		// The sign-in web view is the first child of the content view.
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		String back = location(shadowOf(web).getLastLoadedUrl());
		// Hands the callback to the app's web view client, as the page's redirect would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
	}

	/** Runs the main looper, with time, until cond holds. */
	static void until(BooleanSupplier cond) throws Exception {
		// 30 s of wall clock; each round runs 100 ms of looper time.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Waits, with the main looper stopped, until the background tasks asked for so far have run. */
	static void background() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this counts down only after every task
		// queued before it; the main looper does not run, so their results wait.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}

	/**
	 * Runs the main looper until no background task has run for 6 s of its time, longer than the
	 * app's polls wait before they go on.
	 */
	static void settle() throws Exception {
		// The pool's counts show background work; any activity restarts the count of quiet rounds.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		// 60 quiet rounds of 100 ms of looper time make the 6 s; the wall clock caps it at 60 s.
		for (long end = System.currentTimeMillis() + 60000; quiet < 60; ) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
	}

	/** Clicks the view of the activity that shows text. */
	static void click(Activity act, String text) {
		find(act, text).performClick();
	}

	static View find(Activity act, String text) {
		return find(act.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		// contentEquals compares text only, so spans do not matter; the search is depth first and
		// answers the first match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The items of a list screen's adapter. */
	static List<ItemPT> items(ListActivity act) {
		List<ItemPT> ret = new ArrayList<>();
		// No adapter yet gives an empty list.
		for (int i = 0; act.getListAdapter() != null && i < act.getListAdapter().getCount(); i++) {
			ret.add((ItemPT) act.getListAdapter().getItem(i));
		}
		return ret;
	}

	/** The message of the dialog shown last. */
	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Intent nextIntent() {
		return shadowOf((Application) app()).getNextStartedActivity();
	}

	/** Starts the activity that the app asked for last, which must be of cls. */
	static <T extends Activity> T next(Class<T> cls) {
		Intent i = nextIntent();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Built with the app's intent so its extras reach the activity.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Sets the activity up with the background tasks held until it is on screen, so that its
	 * first layout comes before its first page, as on a device.
	 */
	static <T extends Activity> T shown(ActivityController<T> c) {
		CountDownLatch up = new CountDownLatch(1);
		// Blocks the serial executor so tasks setup queues wait; finally releases it even when
		// setup throws.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				up.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			return c.setup().get();
		} finally {
			up.countDown();
		}
	}

	/** The home list of the signed-in user, loaded. */
	static FBB001Act home() throws Exception {
		signIn();
		FBB001Act act = shown(Robolectric.buildActivity(FBB001Act.class));
		settle();
		return act;
	}
}
