package com.lannolix.fw;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.lannolix.app.board.ItemBlogInfo;
import com.lannolix.app.board.ItemPT;
import com.lannolix.app.board.Prefs;
import com.lannolix.app.board.db.AvatorDB;
import com.lannolix.app.board.db.HscDB3;
import com.lannolix.app.board.db.ShowCacheDB;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the API v2 replies into items, pages the post cache HscDB3 and empties the image caches.
 */
public class ComFunc2 {
	/** Widest photo size taken for the shown image, and for the thumbnail. */
	private static final int IMG_WIDTH = 500;
	private static final int THUMB_WIDTH = 250;
	private AppConst m_Const = new AppConst();
	/** The last reply's response.blog.posts, "" where absent. */
	private String mPosts = "";
	/** The last reply's response.liked_count, "" where absent. */
	private String mLikedPosts = "";

	public String getPosts() {
		return mPosts;
	}

	public String getLikedPosts() {
		return mLikedPosts;
	}

	/**
	 * The posts of a dashboard, blog posts, likes or tagged reply; a photo post gives one item per
	 * photo.
	 */
	public ArrayList<ItemPT> com_get_tumb(String res, String s_showTyp, int i_page) throws Exception {
		ArrayList<ItemPT> ret = new ArrayList<ItemPT>();
		// Reset first so a reply without blog or liked_count keeps nothing of the previous call.
		mPosts = "";
		mLikedPosts = "";
		Object response = new JSONObject(res).get("response");
		JSONArray posts;
		// response is either the post array itself or an object holding posts or liked_posts.
		if (response instanceof JSONArray) {
			posts = (JSONArray) response;
		} else {
			JSONObject obj = (JSONObject) response;
			// An object with neither array makes getJSONArray throw.
			posts = obj.has("posts") ? obj.getJSONArray("posts") : obj.getJSONArray("liked_posts");
			JSONObject blog = obj.optJSONObject("blog");
			if (blog != null) {
				// optString gives "" for a blog without posts.
				mPosts = blog.optString("posts");
			}
			mLikedPosts = obj.optString("liked_count");
		}
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.getJSONObject(i);
			String s_typ = post.optString("type");
			String s_id = post.optString("id");
			// One item per photo; the names id_0, id_1 keep a post's photos apart, e.g. post 123
			// with two photos gives "123_0" and "123_1".
			if (s_typ.equals(m_Const.STR_FM001_TYP_PT)) {
				JSONArray photos = post.getJSONArray("photos");
				for (int j = 0; j < photos.length(); j++) {
					ItemPT item = set_post(post, s_showTyp, i_page);
					item.setPt_no(j);
					item.setFileName(s_id + "_" + j);
					// A photo without alt_sizes throws and ends the whole parse.
					JSONArray sizes = photos.getJSONObject(j).getJSONArray("alt_sizes");
					item.setUrl_img(get_size(sizes, IMG_WIDTH).getString("url"));
					JSONObject thumb = get_size(sizes, THUMB_WIDTH);
					item.setUrl_img_t(thumb.getString("url"));
					item.setTumbWidth(thumb.optString("width"));
					item.setTumbHeight(thumb.optString("height"));
					ret.add(item);
				}
				continue;
			}
			ItemPT item = set_post(post, s_showTyp, i_page);
			if (s_typ.equals(m_Const.STR_FM001_TYP_VIDEO)) {
				// The "_v" ending keeps a video's file name apart from photo names of the same id.
				item.setFileName(s_id + "_v");
				item.setUrl_img_t(post.optString("thumbnail_url"));
				item.setTumbWidth(post.optString("thumbnail_width"));
				item.setTumbHeight(post.optString("thumbnail_height"));
				String s_video = post.optString("video_url");
				// The first non-empty of video_url, permalink_url, post_url; all three absent
				// gives "".
				if (s_video.length() < 1) {
					s_video = post.optString("permalink_url");
				}
				if (s_video.length() < 1) {
					s_video = post.optString("post_url");
				}
				item.setVideoURL(s_video);
			} else if (s_typ.equals(m_Const.STR_FM001_TYP_TEXT)) {
				item.setTitle(post.optString("title"));
				item.setBody(post.optString("body"));
			} else if (s_typ.equals(m_Const.STR_FM001_TYP_LINK)) {
				item.setTitle(post.optString("title"));
				item.setLinkURL(post.optString("url"));
				item.setLinkDesc(post.optString("description"));
			}
			// Types other than photo, video, text and link still give an item with the common
			// fields only.
			ret.add(item);
		}
		return ret;
	}

	/** The fields every post type has. */
	private ItemPT set_post(JSONObject post, String s_showTyp, int i_page) {
		ItemPT item = new ItemPT();
		item.setId(post.optString("id"));
		item.setBlogName(post.optString("blog_name"));
		item.setPost_url(post.optString("post_url"));
		item.setType(post.optString("type"));
		item.setDate(post.optString("date"));
		item.setTimeStamp(post.optString("timestamp"));
		item.setReblog_key(post.optString("reblog_key"));
		item.setNote_count(post.optString("note_count"));
		item.setCaption(post.optString("caption"));
		JSONArray tags = post.optJSONArray("tags");
		StringBuilder sb = new StringBuilder();
		// Tags are joined with commas, ["a","b"] gives "a,b", which get_tagList splits back; a tag
		// holding a comma comes back as two.
		for (int i = 0; tags != null && i < tags.length(); i++) {
			sb.append(i > 0 ? "," : "").append(tags.optString(i));
		}
		item.setTag(sb.toString());
		item.setReb_from_id(post.optString("reblogged_from_id"));
		item.setReb_from_url(post.optString("reblogged_from_url"));
		item.setReb_from_name(post.optString("reblogged_from_name"));
		item.setReb_from_title(post.optString("reblogged_from_title"));
		item.setReb_root_url(post.optString("reblogged_root_url"));
		item.setReb_root_name(post.optString("reblogged_root_name"));
		item.setReb_root_title(post.optString("reblogged_root_title"));
		item.setShowTyp(s_showTyp);
		// The item keeps the page it was read for.
		item.setAnum(i_page);
		return item;
	}

	/** The widest size no wider than i_max, else the narrowest. */
	private JSONObject get_size(JSONArray sizes, int i_max) throws Exception {
		JSONObject fit = null;
		JSONObject least = null;
		for (int i = 0; i < sizes.length(); i++) {
			JSONObject size = sizes.getJSONObject(i);
			int w = size.getInt("width");
			// Widths 1280, 500, 250, 100 with i_max 500 give 500; with i_max 75 give 100. An empty
			// array answers null.
			if (w <= i_max && (fit == null || w > fit.getInt("width"))) {
				fit = size;
			}
			if (least == null || w < least.getInt("width")) {
				least = size;
			}
		}
		return fit != null ? fit : least;
	}

	/** The number of pages of NUM_FM001_PAGE_One15 posts. */
	public int com_getTotal(int i_posts) {
		// Rounds up: 31 posts give (31 + 14) / 15 = 3 pages, 30 give 2, 0 give 0.
		return (i_posts + m_Const.NUM_FM001_PAGE_One15 - 1) / m_Const.NUM_FM001_PAGE_One15;
	}

	/**
	 * The next shown page from HscDB3: up to i_limit rows after l_min, pt_no 0 only in the search
	 * mode.
	 */
	public ArrayList<ItemPT> get_dbItems(Context con, long l_min, int i_page, String s_showTyp,
			int i_limit, String p_kbn) throws Exception {
		ArrayList<ItemPT> ret = new ArrayList<ItemPT>();
		HscDB3 db = HscDB3.getInstance(con);
		Cursor c;
		if (s_showTyp.equals(m_Const.STR_FM001_ShowTYP_SC)) {
			c = db.find_minSc(l_min, i_limit, p_kbn, s_showTyp);
		} else {
			c = db.find_minId(l_min, i_limit, p_kbn, s_showTyp);
		}
		// moveToNext from before the first row reads every row; an empty cursor gives an empty
		// list.
		while (c.moveToNext()) {
			ret.add(com_set_itemPT(c, i_page));
		}
		c.close();
		return ret;
	}

	/** An item from a row of HscDB3's post queries. */
	public ItemPT com_set_itemPT(Cursor c, int i_page) {
		ItemPT item = new ItemPT();
		// Every named column must be in the query, as getColumnIndex gives -1 for a missing one.
		item.setTblID(c.getLong(c.getColumnIndex("_id")));
		item.setFileName(col(c, "fileName"));
		item.setId(col(c, "pid"));
		item.setUrl_img(col(c, "s_url"));
		item.setUrl_img_t(col(c, "s_url_t"));
		item.setTitle(col(c, "s_title"));
		item.setBlogName(col(c, "blogName"));
		item.setPost_url(col(c, "postUrl"));
		item.setType(col(c, "postType"));
		item.setDate(col(c, "postDate"));
		item.setReblog_key(col(c, "reblogKey"));
		item.setBody(col(c, "s_body"));
		item.setCaption(col(c, "s_caption"));
		item.setLinkURL(col(c, "linkUrl"));
		item.setLinkDesc(col(c, "linkDesc"));
		item.setVideoURL(col(c, "videoUrl"));
		item.setReb_from_id(col(c, "s_reb_from_id"));
		item.setReb_from_name(col(c, "s_reb_from_name"));
		item.setNote_count(col(c, "s_note_count"));
		item.setTag(col(c, "s_tag"));
		item.setAnum(i_page);
		return item;
	}

	private String col(Cursor c, String name) {
		// A NULL column becomes "", so the item holds no null strings from here.
		String s = c.getString(c.getColumnIndex(name));
		return s == null ? "" : s;
	}

	/** The largest TblID of the list, 0 for none. */
	public long get_maxId_byarray(ArrayList<ItemPT> lst) {
		long ret = 0;
		for (ItemPT item : lst) {
			// Starts at 0, so an empty list, or one with no id above 0, gives 0.
			ret = Math.max(ret, item.getTblID());
		}
		return ret;
	}

	/** Rows of p_kbn after l_min. */
	public int get_countBy_minId(long l_min, String p_kbn, Context con) throws Exception {
		return count(HscDB3.getInstance(con).count_minId(l_min, p_kbn));
	}

	/** Rows of i_kbn whose image is downloaded. */
	public int get_dlNum_ByKbn(Context con, int i_kbn) throws Exception {
		return count(HscDB3.getInstance(con).count_CompleteByKbn(i_kbn));
	}

	private int count(Cursor c) {
		// No row gives 0; the cursor is closed either way.
		int ret = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return ret;
	}

	/** Empties the thumbnail cache and its files (Del_01 is the one mode there is). */
	public void com_deleteShowDB(Context con, String s_mode) throws Exception {
		delete_cache(con, ShowCacheDB.getInstance(con));
	}

	/** Empties the avatar cache and its files. */
	public void com_deleteDb_avator(Context con) throws Exception {
		delete_cache(con, AvatorDB.getInstance(con));
	}

	private void delete_cache(Context con, AvatorDB db) throws Exception {
		Cursor c = db.find_all();
		while (c.moveToNext()) {
			// Column 0 is taken as the file name; rows with a null name delete no file.
			String s_fnm = c.getString(0);
			if (s_fnm != null) {
				con.deleteFile(s_fnm);
			}
		}
		c.close();
		// The rows go after every file named in them was tried; deleteFile's false for a missing
		// file is ignored.
		db.delete_all();
	}

	/** response.user.name of user/info. */
	public String com_get_userInfo(String res) throws Exception {
		return new JSONObject(res).getJSONObject("response").getJSONObject("user").getString("name");
	}

	/** The names of response.user.blogs of user/info. */
	public ArrayList<String> com_get_blogs(String res) throws Exception {
		ArrayList<String> ret = new ArrayList<String>();
		JSONArray blogs = new JSONObject(res).getJSONObject("response").getJSONObject("user")
				.getJSONArray("blogs");
		for (int i = 0; i < blogs.length(); i++) {
			ret.add(blogs.getJSONObject(i).getString("name"));
		}
		return ret;
	}

	/** Stores the blog that posts go to. */
	public void set_prefBlogName(Context con, String s_name) {
		SharedPreferences.Editor editor = Prefs.get(con).edit();
		editor.putString(m_Const.KEY_tumbUser, s_name);
		// commit writes before returning, so a read right after sees the name.
		editor.commit();
	}

	public String[] get_blogList(ArrayList<String> lst) {
		return lst.toArray(new String[0]);
	}

	/** The featured tags that the search screen's featured list is seeded with. */
	public ArrayList<String> get_featArray() {
		return new ArrayList<String>(Arrays.asList("art", "photography", "travel", "food", "music"));
	}

	/** response.blog of blog/.../info. */
	public ItemBlogInfo parse_blogInfo(String res) throws Exception {
		JSONObject blog = new JSONObject(res).getJSONObject("response").getJSONObject("blog");
		ItemBlogInfo ret = new ItemBlogInfo();
		ret.setName(blog.optString("name"));
		ret.setDesc(blog.optString("description"));
		ret.setPostnum(blog.optString("posts"));
		return ret;
	}

	/** The detail screen's HTML of a post. */
	public String get_HtmlConv(String s_typ, ItemPT item) {
		String s_body;
		if (s_typ.equals(m_Const.STR_FM001_TYP_TEXT)) {
			s_body = "<h3>" + item.getTitle() + "</h3>" + item.getBody();
		} else if (s_typ.equals(m_Const.STR_FM001_TYP_LINK)) {
			// Title, body, link and description go in as they are, so markup in them renders.
			s_body = "<h3><a href='" + item.getLinkURL() + "'>" + item.getTitle() + "</a></h3>"
					+ item.getLinkDesc();
		} else {
			// Photo, video and any other type show the caption.
			s_body = item.getCaption().toString();
		}
		return "<html><body>" + s_body + "</body></html>";
	}

	/** The height that keeps the item's image proportions at i_width. */
	public float get_heightBySize(int i_width, ItemPT item) {
		// An unknown width, 0 or the -1 of a failed bounds decode, answers a square.
		if (item.getImageWidth() < 1) {
			return i_width;
		}
		// The cast makes this float math: width 400, height 300 at i_width 200 give 150.
		return (float) i_width * item.getImageHeight() / item.getImageWidth();
	}

	/** The tags of a post's tag string. */
	public ArrayList<String> get_tagList(String s_tags) {
		ArrayList<String> ret = new ArrayList<String>();
		// "" gives no tags; "a, b,,c" gives a, b, c.
		for (String s : s_tags.split(",")) {
			if (s.trim().length() > 0) {
				ret.add(s.trim());
			}
		}
		return ret;
	}
}
