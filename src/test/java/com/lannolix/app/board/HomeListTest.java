/*
 * Tests the home list (FBB001Act) that Host.home builds after a reset and a sign-in, comparing
 * what it shows with what the stub answers to signed calls. posts and rows turn the stub's JSON
 * into expected counts, and scrollToEnd pages the list the way the blog list is paged. Other tests
 * drive the bar, the blog picker dialog, the slide menu, and search results handed back through
 * receiveResult, then read the intents the app starts. One test skips the screen and runs the
 * image and avatar downloaders directly on items whose post was deleted.
 */
package com.lannolix.app.board;

import static com.lannolix.app.board.Host.K;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolix.app.board.db.AvatorDB;
import com.lannolix.app.board.db.ShowCacheDB;
import com.lannolix.app.board.network.AvatorDownloadTask;
import com.lannolix.app.board.network.MultiTheadImageDownloader;
import com.lannolix.app.board.view.ListImageView;
import com.lannolix.app.board.view.SlideView;
import com.lannolix.fw.ComFunc2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home list and what its bar and menu open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeListTest {
	@Before
	public void setUp() throws Exception {
		// Only the stub and the databases are reset here. Sign-in is left to Host.home or to the
		// test itself.
		Host.reset();
	}

	/** The posts of a stub reply, newest first. */
	private static JSONArray posts(String url, String key) throws Exception {
		// The limit of 100 only covers every post while the stub holds no more than that.
		return new JSONObject(Host.call("GET", url, "limit", 100)).getJSONObject("response")
				.getJSONArray(key);
	}

	/** How many list rows the posts make: one a photo, one for each other post. */
	private static int rows(JSONArray posts) throws Exception {
		// optJSONArray gives null when a post has no photos, which counts as one row. For example,
		// a post with 3 photos plus two text posts gives 3 + 1 + 1 = 5 rows.
		int n = 0;
		for (int i = 0; i < posts.length(); i++) {
			JSONArray photos = posts.getJSONObject(i).optJSONArray("photos");
			n += photos == null ? 1 : photos.length();
		}
		return n;
	}

	/** Scrolls to the footer until no more rows come. */
	private static void scrollToEnd(FBB001Act act) throws Exception {
		// This works like the blog list's paging: before starts at -1, the footer is put in view,
		// and the count must hold until the main looper runs.
		for (int before = -1; before != act.getListAdapter().getCount(); ) {
			before = act.getListAdapter().getCount();
			act.onScroll(act.getListView(), 0, before + 1, before + 1);
			Host.background();
			assertEquals(before, act.getListAdapter().getCount());
			Host.settle();
		}
	}

	@Test
	public void homeListShowsTheDashboardOverTheSplash() throws Exception {
		FBB001Act act = Host.home();
		// The first activity the home list starts is the splash.
		assertEquals(SplashAct.class.getName(), Host.nextIntent().getComponent().getClassName());
		JSONArray dash = posts(K.URL_DASH, "posts");
		List<ItemPT> items = Host.items(act);
		assertTrue(items.size() >= K.NUM_FM101_PAGE_10);
		assertEquals(dash.getJSONObject(0).getString("blog_name"), items.get(0).getBlogName());
		assertEquals("ann", Prefs.get(act).getString(K.KEY_tumbUser, ""));
		// Sign-in stores ann as the user, and the home load fills DatArray with her two blogs.
		assertEquals(Arrays.asList("ann", "ann-sketches"), DatArray.getBlog());
		// each type gets its row, the photo's thumbnail and the avatar from the files dir
		ListView lv = act.getListView();
		for (int i = 0; i < items.size(); i++) {
			View row = act.getListAdapter().getView(i, null, lv);
			String typ = items.get(i).getType().toString();
			assertEquals(items.get(i).getBlogName(), ((TextView) row.findViewById(R.id.lbl_title)).getText().toString());
			// Photo and video rows carry a ListImageView and no text view; every other type is the
			// reverse. Each image row's file, and each blog's avatar file, must already be in the
			// files dir.
			boolean image = typ.equals("photo") || typ.equals("video");
			assertEquals(image, row.findViewById(R.id.image_pt) instanceof ListImageView);
			assertEquals(!image, row.findViewById(R.id.textview1) != null);
			if (image) {
				assertTrue(act.getFileStreamPath(items.get(i).getFileName().toString()).exists());
			}
			assertTrue(act.getFileStreamPath(K.STR_HD_AVAOR + items.get(i).getBlogName()).exists());
		}
	}

	@Test
	public void imagesAndAvatarsThatAreGoneAreNotCachedAsDownloaded() throws Exception {
		// Only the signed calls are needed here; no screen is opened.
		Host.signIn();
		// the two photos of a post deleted after it was listed, one said to be of a blog that is gone
		ArrayList<ItemPT> items = new ArrayList<>();
		// The stub's reply for ann's posts is parsed as the app would. Only the rows of post 102
		// are kept, one per photo.
		for (ItemPT item : new ComFunc2().com_get_tumb(Host.call("GET", K.URL_API_BLOG + "ann.tumblr.com/posts"),
				K.STR_FM001_ShowTYP_BLOG, 1)) {
			if (item.getId().toString().equals("102")) {
				items.add(item);
			}
		}
		Host.call("POST", K.URL_API_BLOG + "ann.tumblr.com/post/delete", "id", 102);
		// Renaming the first item's blog to "gone" makes its avatar a download that cannot
		// succeed.
		items.get(0).setBlogName("gone");
		ShowCacheDB.getInstance(Host.app()).insert_byArrays(items);
		MultiTheadImageDownloader.execute(Host.app(), items);
		new AvatorDownloadTask(Host.app()).execute(items);
		Host.settle();
		for (ItemPT item : items) {
			assertFalse(Host.app().getFileStreamPath(item.getFileName().toString()).exists());
			// A failed download may leave neither a file nor a completed-download record behind.
			assertEquals(0, ShowCacheDB.getInstance(Host.app()).Is_completeDL(item.getFileName().toString()).getCount());
		}
		assertFalse(Host.app().getFileStreamPath(K.STR_HD_AVAOR + "gone").exists());
		assertEquals(0, AvatorDB.getInstance(Host.app()).exists_byFilename(K.STR_HD_AVAOR + "gone").getCount());
	}

	@Test
	@Config(qualifiers = "w700dp-h1000dp")
	public void wideScreensGetThe600Rows() throws Exception {
		FBB001Act act = Host.home();
		View row = act.getListAdapter().getView(0, null, act.getListView());
		View narrow = act.getLayoutInflater().inflate(R.layout.fbb001_row, null);
		View wide = act.getLayoutInflater().inflate(R.layout.fbb001_row600, null);
		// The two row layouts must differ in avatar width; otherwise the check below would prove
		// nothing.
		assertTrue(wide.findViewById(R.id.img_ava).getLayoutParams().width
				!= narrow.findViewById(R.id.img_ava).getLayoutParams().width);
		// On a 700dp-wide screen the list's row takes the avatar width of fbb001_row600.
		assertEquals(wide.findViewById(R.id.img_ava).getLayoutParams().width,
				row.findViewById(R.id.img_ava).getLayoutParams().width);
	}

	@Test
	public void scrollingShowsTheNextCachedRowsAndThePrefetchedPage() throws Exception {
		FBB001Act act = Host.home();
		scrollToEnd(act);
		List<ItemPT> items = Host.items(act);
		for (int i = 1; i < items.size(); i++) {
			// Table ids rise strictly, so scrolled rows are appended in cache order without
			// duplicates.
			assertTrue(items.get(i).getTblID() > items.get(i - 1).getTblID());
		}
		// The first post of the page at offset 15 must be shown, so the page fetched ahead reached
		// the list.
		String page2 = new JSONObject(Host.call("GET", K.URL_DASH, "limit", 15, "offset", 15))
				.getJSONObject("response").getJSONArray("posts").getJSONObject(0).getString("id");
		List<String> shown = new ArrayList<>();
		for (ItemPT item : items) {
			shown.add(item.getId().toString());
		}
		assertTrue(shown.contains(page2));
	}

	@Test
	public void reloadShowsTheDashboardAgain() throws Exception {
		FBB001Act act = Host.home();
		// A new text post titled Fresh is added to the stub; after Reload it must come first.
		Host.call("POST", K.URL_API_BLOG + "ann.tumblr.com/post", "type", "text", "title", "Fresh", "body", "new");
		Host.click(act, "Reload");
		Host.settle();
		assertEquals("Fresh", Host.items(act).get(0).getTitle().toString());
	}

	@Test
	public void blogPickerShowsABlogThenTheDashboard() throws Exception {
		FBB001Act act = Host.home();
		act.findViewById(R.id.categorybutton).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The picker lists 3 entries. Entry 2 is ann-sketches, and entry 0 brings the dashboard
		// back.
		assertEquals(3, dlg.getListView().getAdapter().getCount());
		assertEquals("ann-sketches", dlg.getListView().getAdapter().getItem(2));
		shadowOf(dlg).clickOnItem(2);
		Host.settle();
		// Picking a blog lists exactly its rows and stores it as the current user.
		assertEquals(rows(posts(K.URL_API_BLOG + "ann-sketches.tumblr.com/posts", "posts")), Host.items(act).size());
		for (ItemPT item : Host.items(act)) {
			assertEquals("ann-sketches", item.getBlogName().toString());
		}
		assertEquals("ann-sketches", Prefs.get(act).getString(K.KEY_tumbUser, ""));

		act.findViewById(R.id.categorybutton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle();
		assertEquals(posts(K.URL_DASH, "posts").getJSONObject(0).getString("blog_name"),
				Host.items(act).get(0).getBlogName());
	}

	@Test
	public void slideMenuOpensItsScreensAndTheDimmedAreaClosesIt() throws Exception {
		FBB001Act act = Host.home();
		View dim = act.findViewById(R.id.lay_base);
		SlideView menu = act.findViewById(R.id.slideView1);
		// The menu starts off screen to the left. Menu slides it to 0 and shows the dim area, and
		// a click on the dim area hides it again.
		assertTrue(menu.getTranslationX() < 0);
		Host.click(act, "Menu");
		Host.settle();
		assertEquals(View.VISIBLE, dim.getVisibility());
		assertEquals(0f, menu.getTranslationX(), 0.1f);
		dim.performClick();
		Host.settle();
		assertEquals(View.INVISIBLE, dim.getVisibility());
		assertTrue(menu.getTranslationX() < 0);

		ListView list = (ListView) menu.getChildAt(0);
		// The array is indexed by menu position. The nulls mark positions this test does not
		// check.
		Class<?>[] opens = {null, null, FBB010Act.class, null, FBB003Activity.class, FBB012Act.class};
		for (int pos : new int[] {2, 4, 5}) {
			shadowOf(list).performItemClick(pos);
			assertEquals(opens[pos].getName(), Host.nextIntent().getComponent().getClassName());
		}
		shadowOf(list).performItemClick(6);
		// Position 6 opens the about screen, whose text carries the app's version name.
		assertNotNull(Host.find(Host.next(AboutAct.class), "Board\nversion " + BuildConfig.VERSION_NAME));
	}

	@Test
	public void likesListShowsTheLikedPosts() throws Exception {
		FBB001Act act = Host.home();
		Host.click(act, "Menu");
		// Menu position 1 lists the liked posts.
		shadowOf((ListView) ((SlideView) act.findViewById(R.id.slideView1)).getChildAt(0)).performItemClick(1);
		JSONArray liked = posts(K.URL_LIKES, "liked_posts");
		Host.settle();
		assertEquals(rows(liked), Host.items(act).size());
		Set<String> likedIds = new HashSet<>();
		for (int i = 0; i < liked.length(); i++) {
			likedIds.add(liked.getJSONObject(i).getString("id"));
		}
		for (ItemPT item : Host.items(act)) {
			assertTrue(likedIds.contains(item.getId().toString()));
		}
	}

	/** Opens the search screen from the menu and hands its result back. */
	private static void searchResult(FBB001Act act, int code, Intent data) throws Exception {
		// Position 2 starts the search screen. Its intent is taken from the queue and handed back
		// to the home list as the result, with the given code and data.
		Host.click(act, "Menu");
		shadowOf((ListView) ((SlideView) act.findViewById(R.id.slideView1)).getChildAt(0)).performItemClick(2);
		Intent search = Host.nextIntent();
		shadowOf(act).receiveResult(search, code, data);
	}

	@Test
	public void tagSearchListsTheTaggedPostsPagedByTime() throws Exception {
		FBB001Act act = Host.home();
		// A keyword search for "cats": after paging, every row's tag must contain cats, no post
		// may repeat, and the count must equal the stub's full tag result.
		searchResult(act, Activity.RESULT_OK, new Intent().putExtra("TextResult", "cats")
				.putExtra("TextType", K.STR_FM010_TYP_Key));
		Host.settle();
		scrollToEnd(act);
		JSONArray all = new JSONObject(Host.call("GET", K.URL_SC, "tag", "cats", "limit", 100))
				.getJSONArray("response");
		Set<String> shown = new HashSet<>();
		for (ItemPT item : Host.items(act)) {
			assertTrue(item.getTag().toString().contains("cats"));
			assertTrue(shown.add(item.getId().toString()));
		}
		assertEquals(all.length(), shown.size());
	}

	@Test
	public void blogPickedInTheSearchOpensItsList() throws Exception {
		FBB001Act act = Host.home();
		// Drops the splash intent so that searchResult takes the search screen's intent, and the
		// list intent comes next.
		Host.nextIntent();
		searchResult(act, Activity.RESULT_OK, new Intent().putExtra("TextResult", "eve")
				.putExtra("TextType", K.STR_FM010_TYP_blog));
		Intent list = Host.nextIntent();
		assertEquals(FBB013Act.class.getName(), list.getComponent().getClassName());
		assertEquals("eve", list.getStringExtra(K.STR_FM001_BlogNM));
	}

	@Test
	public void leavingTheSearchWithoutAPickToasts() throws Exception {
		FBB001Act act = Host.home();
		searchResult(act, Activity.RESULT_CANCELED, new Intent());
		// A cancelled search with no pick shows this toast.
		assertEquals("Keyword is Nothing.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAVideoOpensItsUrlAndOtherRowsTheDetail() throws Exception {
		FBB001Act act = Host.home();
		List<ItemPT> items = Host.items(act);
		for (int i = 0; i < items.size(); i++) {
			// Video rows open their URL with ACTION_VIEW. Every other row opens the detail screen
			// with its table id as a string.
			shadowOf(act.getListView()).performItemClick(i);
			Intent next = Host.nextIntent();
			if (items.get(i).getType().toString().equals("video")) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals(items.get(i).getVideoURL().toString(), next.getDataString());
			} else {
				assertEquals(FBB009Act.class.getName(), next.getComponent().getClassName());
				assertEquals(String.valueOf(items.get(i).getTblID()), next.getStringExtra(K.STR_FM001_TblId));
			}
		}
	}
}
