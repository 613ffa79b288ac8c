package com.lannolix.app.board;

import static com.lannolix.app.board.Host.K;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first start signs in through the service's page; later starts go straight home. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	/** Starts the app with no stored sign-in and opens the sign-in page it asks for. */
	private Activity[] startToLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TwitterLogin.class.getName(), login.getComponent().getClassName());
		return new Activity[] {main, Robolectric.buildActivity(TwitterLogin.class, login).setup().get()};
	}

	@Test
	public void firstStartSignsInAndStoresTheTokens() throws Exception {
		Activity[] acts = startToLogin();
		MainActivity main = (MainActivity) acts[0];
		Host.browse(acts[1]);
		assertTrue(acts[1].isFinishing());
		shadowOf(main).receiveResult(acts[1].getIntent(), Activity.RESULT_OK,
				shadowOf(acts[1]).getResultIntent());
		Host.until(main::isFinishing);
		assertEquals(FBB001Act.class.getName(), Host.nextIntent().getComponent().getClassName());
		SharedPreferences prefs = Prefs.get(main);
		assertEquals(K.STR_FM001_STAT_OK, prefs.getString(K.KEY_statusOauth, ""));
		assertTrue(prefs.getString(K.KEY_Oauth_token, "").length() > 0);
		assertTrue(prefs.getString(K.KEY_Oauth_tokenSecret, "").length() > 0);
	}

	@Test
	public void storedSignInGoesStraightHome() throws Exception {
		Host.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(FBB001Act.class.getName(), Host.nextIntent().getComponent().getClassName());
	}

	@Test
	public void unreachableServiceShowsTheErrorAndNoSignInPage() throws Exception {
		Host.offline(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("system error, fail get RequestToken .", Host.dialogMessage());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void refusedAccessTokenShowsTheError() throws Exception {
		Activity[] acts = startToLogin();
		MainActivity main = (MainActivity) acts[0];
		shadowOf(main).receiveResult(acts[1].getIntent(), Activity.RESULT_OK,
				new Intent().putExtra("oauth_verifier", "wrong"));
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("system error, fail get AccessToken .",
				Host.dialogMessage());
		assertTrue(!main.isFinishing());
		assertEquals("", Prefs.get(main).getString(K.KEY_statusOauth, ""));
	}
}
