/*
 * Tests the detail screen (FBB009Act) that opens from a tapped row of the loaded home list,
 * together with its action bar and the full-screen photo. open finds the row by post id, clicks
 * it, and builds the activity from the intent the app started. page walks a fixed nesting of view
 * groups under R.id.layer to reach the views of one post. Results are checked as the intents the
 * app starts, or through signed calls to the stub that read the posts and likes back.
 */
package com.lannolix.app.board;

import static com.lannolix.app.board.Host.K;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.lannolix.app.board.view.TagLsitView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The detail screen from a tapped home row, its bar, and the full-screen photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
	private FBB001Act home;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		home = Host.home();
		// Drops the splash intent that the home list starts, so later nextIntent calls return only
		// what a test triggers.
		Host.nextIntent();
	}

	/** Taps the home row of the post and opens the detail screen it asks for. */
	private FBB009Act open(String id) throws Exception {
		// Rows are matched by post id, not by position. An id with no row fails the test with an
		// AssertionError.
		List<ItemPT> items = Host.items(home);
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId().toString().equals(id)) {
				shadowOf(home.getListView()).performItemClick(i);
				FBB009Act act = Host.next(FBB009Act.class);
				Host.settle();
				return act;
			}
		}
		throw new AssertionError("no row of post " + id);
	}

	/** The views of the detail page of the pos-th post from the tapped one. */
	private static List<View> page(FBB009Act act, int pos) {
		// The first child of layer is the swipe view, and its first child holds one child per
		// page. Within a page, the post's views sit three levels down. Any change to this nesting
		// in the layout breaks the walk.
		ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) act.findViewById(R.id.layer)).getChildAt(0)).getChildAt(0);
		ViewGroup content = (ViewGroup) ((ViewGroup) ((ViewGroup) pages.getChildAt(pos)).getChildAt(0)).getChildAt(0);
		List<View> ret = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++) {
			ret.add(content.getChildAt(i));
		}
		return ret;
	}

	/**
	 * Returns the first view of the class in list order, or null when none matches.
	 */
	private static <T extends View> T of(List<View> views, Class<T> cls) {
		for (View v : views) {
			if (cls.isInstance(v)) {
				return cls.cast(v);
			}
		}
		return null;
	}

	private static JSONObject post(String blog, String id) throws Exception {
		// Reads up to 50 posts of the blog signed as the stored user. A null result is how the
		// tests tell that a post was deleted.
		JSONArray posts = new JSONObject(Host.call("GET", K.URL_API_BLOG + blog + ".tumblr.com/posts",
				"limit", 50)).getJSONObject("response").getJSONArray("posts");
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getString("id").equals(id)) {
				return posts.getJSONObject(i);
			}
		}
		return null;
	}

	private static void yes() {
		// Confirms the question dialog shown last by clicking its positive button.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsThePhotoCaptionTagsAndTheBlogItWasRebloggedFrom() throws Exception {
		// Post 104 is ann's own post. Its caption must appear in the HTML of the web view, and its
		// reblogged-from button names cora.
		FBB009Act act = open("104");
		List<View> views = page(act, 0);
		ImageView photo = of(views, ShowH_ScrollView.PhotoImageView.class);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		String html = shadowOf(of(views, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains(post("ann", "104").getString("caption")));
		assertNotNull(of(views, TagLsitView.class));
		Button from = of(views, Button.class);
		assertEquals("cora", from.getText().toString());
		from.performClick();
		Intent next = Host.nextIntent();
		assertEquals(FBB013Act.class.getName(), next.getComponent().getClassName());
		assertEquals("cora", next.getStringExtra(K.STR_FM001_BlogNM));
		// Opening cora's list also closes the detail screen.
		assertTrue(act.isFinishing());
	}

	@Test
	public void swipingMovesTheBarToTheNextPost() throws Exception {
		FBB009Act act = open("411");
		View swipe = ((ViewGroup) act.findViewById(R.id.layer)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A move at x 300, then an up at x 100 50 ms later, is a leftward drag of 200 px. It moves
		// the horizontal position for STR_P_KBN01 from 0 to 1 and builds page 1.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 100, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(1, DatArray.getPositonHsv_kbn(K.STR_P_KBN01));
		assertTrue(page(act, 1).size() > 0);
		// a tap elsewhere afterwards turns no page
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 20, 100, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 100, 0));
		assertEquals(1, DatArray.getPositonHsv_kbn(K.STR_P_KBN01));
		// After the swipe the bar works on the next post, so Link opens ann's post 104 rather than
		// the tapped 411.
		Host.click(act, "Link");
		Intent view = Host.nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://ann.tumblr.com/post/104", view.getDataString());
	}

	@Test
	public void barOfAnotherBlogsPostOpensInfoReblogLinkShareBlogAndLikes() throws Exception {
		FBB009Act act = open("411");
		// Post 411 belongs to cora, so the delete button is hidden.
		assertEquals(View.GONE, act.findViewById(R.id.btn_fm02_del).getVisibility());
		act.findViewById(R.id.btn_info).performClick();
		Intent info = Host.nextIntent();
		assertEquals(FBB011Act.class.getName(), info.getComponent().getClassName());
		assertEquals("cora", info.getStringExtra(K.STR_FM001_BlogNM));
		// Info is opened with the dashboard show type, which BlogTest shows as an unfollow button.
		assertEquals(K.STR_FM001_ShowTYP_DASH, info.getStringExtra(K.STR_FM008_ShowTYP));

		act.findViewById(R.id.btn_fm02_rt).performClick();
		Intent reblog = Host.nextIntent();
		assertEquals(FBB004Activity.class.getName(), reblog.getComponent().getClassName());
		assertEquals("411", reblog.getStringExtra(K.STR_FM001_PT_ID));
		// The reblog screen gets the post id and the post's reblog key.
		assertEquals("rk411", reblog.getStringExtra(K.STR_FM001_Reblog));

		act.findViewById(R.id.btn_fm02_share).performClick();
		Intent share = Host.nextIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://cora.tumblr.com/post/411", share.getStringExtra(Intent.EXTRA_TEXT));

		act.findViewById(R.id.btn_fm02_fav).performClick();
		// A like is asked first. After the answer and settle, the stub's likes list starts with
		// 411.
		yes();
		Host.settle();
		assertEquals("411", new JSONObject(Host.call("GET", K.URL_LIKES)).getJSONObject("response")
				.getJSONArray("liked_posts").getJSONObject(0).getString("id"));

		act.findViewById(R.id.btn_fm02_blog).performClick();
		Intent blog = Host.nextIntent();
		assertEquals(FBB013Act.class.getName(), blog.getComponent().getClassName());
		assertEquals("cora", blog.getStringExtra(K.STR_FM001_BlogNM));
		assertTrue(act.isFinishing());
	}

	@Test
	public void ownPostIsDeletedAfterAskingAndTheScreenCloses() throws Exception {
		FBB009Act act = open("104");
		// On an own post the like button is hidden and delete is offered instead.
		assertEquals(View.GONE, act.findViewById(R.id.btn_fm02_fav).getVisibility());
		act.findViewById(R.id.btn_fm02_del).performClick();
		yes();
		Host.settle();
		assertEquals(null, post("ann", "104"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void rejectedDeleteShowsTheFailureAndKeepsTheScreen() throws Exception {
		// The saved token is swapped for "expired" so the stub rejects the signed delete.
		String token = Prefs.get(Host.app()).getString(K.KEY_Oauth_token, "");
		Prefs.get(Host.app()).edit().putString(K.KEY_Oauth_token, "expired").commit();
		FBB009Act own = open("104");
		own.findViewById(R.id.btn_fm02_del).performClick();
		yes();
		Host.settle();
		assertEquals(own.getString(R.string.msg_info_ng), Host.dialogMessage());
		assertTrue(!own.isFinishing());
		// The token has to be restored before post(), because that call is signed with the stored
		// token; only then can it show the post is still there.
		Prefs.get(Host.app()).edit().putString(K.KEY_Oauth_token, token).commit();
		assertNotNull(post("ann", "104"));
	}

	@Test
	public void closeButtonClosesTheScreen() throws Exception {
		FBB009Act act = open("411");
		Host.click(act, "Close");
		assertTrue(act.isFinishing());
	}

	@Test
	public void tappedPhotoOpensFullScreenAndATapClosesIt() throws Exception {
		FBB009Act act = open("411");
		of(page(act, 0), ShowH_ScrollView.PhotoImageView.class).performClick();
		FBB112Act full = Host.next(FBB112Act.class);
		assertTrue(((ImageView) full.findViewById(R.id.img_fbb002)).getDrawable() instanceof BitmapDrawable);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point are a tap, and the tap closes the full-screen photo.
		full.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		full.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(full.isFinishing());
	}
}
