package com.lannolix.app.board;

import static com.lannolix.app.board.Host.K;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannolix.app.board.db.AvatorDB;
import com.lannolix.app.board.db.HscDB3;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: text checks, reply parsing, page counts, cache paging, API errors. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final ComFunc2 func = new ComFunc2();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.signIn();
	}

	private static Map<String, List<ItemPT>> byId(List<ItemPT> items) {
		Map<String, List<ItemPT>> ret = new HashMap<>();
		for (ItemPT item : items) {
			ret.computeIfAbsent(item.getId().toString(), k -> new ArrayList<>()).add(item);
		}
		return ret;
	}

	private String blogPosts(String blog, int limit) throws Exception {
		return Host.call("GET", K.URL_API_BLOG + blog + ".tumblr.com/posts", "limit", limit);
	}

	@Test
	public void isNotNullOrEmptyIsTrueOnlyForText() {
		StringUtil s = new StringUtil();
		assertTrue(s.Is_notNullOrEmpty("a"));
		assertFalse(s.Is_notNullOrEmpty(""));
		assertFalse(s.Is_notNullOrEmpty(null));
	}

	@Test
	public void pageCountRoundsUp() {
		assertEquals(0, func.com_getTotal(0));
		assertEquals(1, func.com_getTotal(1));
		assertEquals(1, func.com_getTotal(15));
		assertEquals(2, func.com_getTotal(16));
	}

	@Test
	public void blogPostsGiveAnItemPerPhotoAndEachTypesFields() throws Exception {
		List<ItemPT> items = func.com_get_tumb(blogPosts("eve", 50), K.STR_FM001_ShowTYP_BLOG, 3);
		assertEquals("22", func.getPosts());
		assertEquals("", func.getLikedPosts());
		Map<String, List<ItemPT>> posts = byId(items);
		List<ItemPT> set = posts.get("611");
		assertEquals(3, set.size());
		for (int i = 0; i < 3; i++) {
			ItemPT photo = set.get(i);
			assertEquals(i, photo.getPt_no());
			assertTrue(photo.getUrl_img().toString().matches(".*/img/611/" + i + "/\\d+"));
			int w = Integer.parseInt(photo.getUrl_img().toString().replaceAll(".*/", ""));
			int t = Integer.parseInt(photo.getUrl_img_t().toString().replaceAll(".*/", ""));
			assertTrue(w <= 500 && t < w);
			assertEquals(String.valueOf(t), photo.getTumbWidth().toString());
			assertEquals(K.STR_FM001_ShowTYP_BLOG, photo.getShowTyp().toString());
			assertEquals(3, photo.getAnum());
		}
		assertNotEquals(set.get(0).getFileName().toString(), set.get(1).getFileName().toString());
		ItemPT video = posts.get("605").get(0);
		assertEquals("video", video.getType().toString());
		assertTrue(video.getVideoURL().toString().startsWith("https://"));
		assertTrue(video.getUrl_img_t().toString().contains("/img/605/"));
		assertTrue(video.getFileName().length() > 0);
		ItemPT link = posts.get("604").get(0);
		assertTrue(link.getLinkURL().toString().startsWith("https://"));
		assertTrue(link.getLinkDesc().length() > 0);
		ItemPT text = posts.get("602").get(0);
		assertEquals("On repeat", text.getTitle().toString());
		assertTrue(text.getBody().length() > 0);
	}

	@Test
	public void reblogsCarryWhereTheyCameFrom() throws Exception {
		ItemPT reblog = byId(func.com_get_tumb(blogPosts("ann", 50), K.STR_FM001_ShowTYP_BLOG, 1))
				.get("104").get(0);
		assertEquals("405", reblog.getReb_from_id().toString());
		assertEquals("cora", reblog.getReb_from_name().toString());
		assertEquals("dan", reblog.getReb_root_name().toString());
		assertEquals("https://cora.tumblr.com/post/405", reblog.getReb_from_url().toString());
	}

	@Test
	public void likesAndTaggedRepliesAreRead() throws Exception {
		List<ItemPT> liked = func.com_get_tumb(Host.call("GET", K.URL_LIKES), K.STR_FM001_ShowTYP_LIKE, 1);
		assertEquals("5", func.getLikedPosts());
		assertEquals(5, byId(liked).size());
		List<ItemPT> tagged = func.com_get_tumb(Host.call("GET", K.URL_SC, "tag", "cats", "limit", 15),
				K.STR_FM001_ShowTYP_SC, 1);
		assertEquals(15, byId(tagged).size());
		assertEquals("", func.getPosts());
		for (ItemPT item : tagged) {
			assertTrue(func.get_tagList(item.getTag().toString()).contains("cats"));
		}
	}

	@Test
	public void cachePagesAfterTheLastShownRowWithoutGapsOrRepeats() throws Exception {
		List<ItemPT> items = func.com_get_tumb(blogPosts("eve", 50), K.STR_FM001_ShowTYP_BLOG, 1);
		HscDB3.getInstance(Host.app()).insert_byArrays(new ArrayList<>(items), K.STR_P_KBN02);
		List<ItemPT> shown = new ArrayList<>();
		long after = 0;
		for (List<ItemPT> page; !(page = func.get_dbItems(Host.app(), after, 1, K.STR_FM001_ShowTYP_BLOG,
				10, K.STR_P_KBN02)).isEmpty(); after = func.get_maxId_byarray(new ArrayList<>(page))) {
			assertTrue(page.size() <= 10);
			shown.addAll(page);
		}
		assertEquals(items.size(), shown.size());
		for (int i = 0; i < items.size(); i++) {
			assertEquals(items.get(i).getFileName().toString(), shown.get(i).getFileName().toString());
			assertEquals(i + 1, shown.get(i).getTblID());
		}
		assertEquals(0, func.get_dbItems(Host.app(), 0, 1, K.STR_FM001_ShowTYP_SC, 10, K.STR_P_KBN02).size());
	}

	@Test
	public void searchModeShowsThePostsFirstPhotoOnly() throws Exception {
		List<ItemPT> tagged = func.com_get_tumb(Host.call("GET", K.URL_SC, "tag", "cats", "limit", 50),
				K.STR_FM001_ShowTYP_SC, 1);
		HscDB3.getInstance(Host.app()).insert_byArrays(new ArrayList<>(tagged), K.STR_P_KBN01);
		List<ItemPT> shown = func.get_dbItems(Host.app(), 0, 1, K.STR_FM001_ShowTYP_SC, 50, K.STR_P_KBN01);
		assertTrue(tagged.size() > shown.size());
		assertEquals(byId(tagged).size(), byId(shown).size());
		assertEquals(shown.size(), byId(shown).size());
	}

	@Test
	public void closedCachesOpenAgainOnTheirNextUse() throws Exception {
		HscDB3 posts = HscDB3.getInstance(Host.app());
		posts.exists_byId("101").close();
		posts.close();
		posts.exists_byId("101").close();
		AvatorDB avatars = AvatorDB.getInstance(Host.app());
		avatars.findAll().close();
		avatars.close();
		avatars.findAll().close();
	}

	@Test
	public void apiErrorReachesTheCaller() throws Exception {
		try {
			Host.call("GET", K.URL_API_BLOG + "nobody.tumblr.com/info");
			fail();
		} catch (java.io.IOException e) {
			assertTrue(e.getMessage().contains("404"));
		}
	}
}
