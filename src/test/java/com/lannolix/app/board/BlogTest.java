/*
 * Tests the blog info screen (FBB011Act) and one blog's post list (FBB013Act) against the stub,
 * which is reset and signed in before each test. The info screen is built from an intent that
 * carries a blog name and a show type. The test reads the HTML its web view loaded, clicks the
 * follow button, lets the background work finish, and then checks the dialog message and the
 * following count the stub reports. The list tests page by calling onScroll at the footer and then
 * alternating Host.background and Host.settle.
 */
package com.lannolix.app.board;

import static com.lannolix.app.board.Host.K;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A blog's info with the follow button, and a blog's post list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlogTest {
	@Before
	public void setUp() throws Exception {
		// Fresh stub data in every test keeps the expected following counts (3 after a follow, 1
		// after an unfollow) from carrying over between tests.
		Host.reset();
		Host.signIn();
	}

	private static FBB011Act info(String blog, String showTyp) throws Exception {
		FBB011Act act = Robolectric.buildActivity(FBB011Act.class, new Intent()
				.putExtra(K.STR_FM001_BlogNM, blog).putExtra(K.STR_FM008_ShowTYP, showTyp)).setup().get();
		// setup() only creates, starts and resumes the activity; settle lets its info request
		// finish before the views are read.
		Host.settle();
		return act;
	}

	private static int following() throws Exception {
		// The call is signed with the token that signIn stored, so it reads the signed-in user's
		// own count.
		return new JSONObject(Host.call("GET", K.URL_INFO)).getJSONObject("response")
				.getJSONObject("user").getInt("following");
	}

	@Test
	public void blogInfoShowsTheBlogAndFollowsIt() throws Exception {
		FBB011Act act = info("dan", K.STR_FM001_ShowTYP_BLOG);
		String html = shadowOf((WebView) act.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("dan.tumblr.com/avatar/128"));
		assertTrue(html, html.contains("<b>blog :</b> dan"));
		assertTrue(html, html.contains("<b>post:</b> 5"));
		assertTrue(html, html.contains("Film photography, mostly black and white."));
		Button follow = act.findViewById(R.id.btn_follow);
		// Opened as a blog page the button offers a follow; opened from the dashboard it offers an
		// unfollow instead.
		assertEquals(act.getString(R.string.str_info_follow), follow.getText().toString());
		follow.performClick();
		Host.settle();
		assertEquals(act.getString(R.string.msg_info_ok), Host.dialogMessage());
		assertEquals(3, following());
	}

	@Test
	public void fromTheDashboardTheButtonUnfollows() throws Exception {
		FBB011Act act = info("bob", K.STR_FM001_ShowTYP_DASH);
		Button follow = act.findViewById(R.id.btn_follow);
		assertEquals(act.getString(R.string.str_info_Unfollow), follow.getText().toString());
		follow.performClick();
		Host.settle();
		assertEquals(act.getString(R.string.msg_info_ok), Host.dialogMessage());
		assertEquals(1, following());
	}

	@Test
	public void refusedFollowShowsTheFailure() throws Exception {
		// The stub refuses a follow of "nobody", so the negative message is expected.
		FBB011Act act = info("nobody", K.STR_FM001_ShowTYP_BLOG);
		act.findViewById(R.id.btn_follow).performClick();
		Host.settle();
		assertEquals(act.getString(R.string.msg_info_ng), Host.dialogMessage());
	}

	private static FBB013Act eve() {
		// Host.shown holds the background tasks until the activity is set up, so the list's first
		// layout comes before its first page.
		return Host.shown(Robolectric.buildActivity(FBB013Act.class,
				new Intent().putExtra(K.STR_FM001_BlogNM, "eve")));
	}

	/**
	 * Scrolls to the footer until no more rows come; the rows read in the background reach the
	 * list only on the main thread. Answers the posts shown, each row once.
	 */
	private static Set<String> scrollToEnd(FBB013Act act) throws Exception {
		// before starts at -1 so the first pass always runs. Passing before + 1 as both the
		// visible and the total count puts the footer row in view.
		for (int before = -1; before != Host.items(act).size(); ) {
			before = Host.items(act).size();
			act.onScroll(act.getListView(), 0, before + 1, before + 1);
			Host.background();
			// The page has been read, but the main looper is stopped, so the row count must not
			// have changed yet.
			assertEquals(before, Host.items(act).size());
			Host.settle();
		}
		Set<Long> ids = new HashSet<>();
		Set<String> posts = new HashSet<>();
		for (ItemPT item : Host.items(act)) {
			assertEquals("eve", item.getBlogName().toString());
			// add returns false on a table id seen before, so a row listed twice fails here.
			assertTrue(ids.add(item.getTblID()));
			posts.add(item.getId().toString());
		}
		return posts;
	}

	@Test
	public void blogListPagesThroughEveryPostOnceAndStopsAtTheLastPage() throws Exception {
		FBB013Act act = eve();
		Host.settle();
		assertEquals("eve", ((TextView) act.findViewById(R.id.lbl_title)).getText().toString());
		assertTrue(Host.items(act).size() >= K.NUM_FM101_PAGE_10);
		assertEquals(22, scrollToEnd(act).size());
		List<ItemPT> items = Host.items(act);
		// The 22 posts make 26 rows, so some posts fill several rows that share one post id but
		// each have their own table id.
		assertEquals(26, items.size());

		shadowOf(act.getListView()).performItemClick(1);
		Intent detail = Host.nextIntent();
		assertEquals(FBB009Act.class.getName(), detail.getComponent().getClassName());
		assertEquals(K.STR_P_KBN02, detail.getStringExtra(K.STR_FM101_Pkbn));
		Host.click(act, "Back");
		assertTrue(act.isFinishing());
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgain() throws Exception {
		FBB013Act act = eve();
		// With the main looper stopped, these two calls run the first page and its images in the
		// background without posting them.
		Host.background(); // the first page
		Host.background(); // its images
		Host.offline(true);
		// While the stub is down, settle posts the first page and lets the request that follows it
		// fail. Once the stub is back, scrolling must still reach all 22 posts, so the failed page
		// has to be requested again.
		Host.settle();
		Host.offline(false);
		assertEquals(22, scrollToEnd(act).size());
	}
}
