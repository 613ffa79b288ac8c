package com.lannolix.fw;

/**
 * The app's fixed values: service URLs, preference and intent keys, codes and numbers. Read
 * through an instance; the URLs point at the system property board.api when it is set.
 */
public class AppConst {
	/** API base; board.api (a run or a test) points the app at another server. */
	private final String URL_API = base("https://api.tumblr.com");
	/** Sign-in base. */
	private final String URL_WWW = base("https://www.tumblr.com");

	public final String TUMB_DNS = "tumblr.com";
	/**
	 * Ends in "/" so the blog name follows directly.
	 */
	public final String URL_API_BLOG = URL_API + "/v2/blog/";
	public final String URL_DASH = URL_API + "/v2/user/dashboard";
	public final String URL_LIKES = URL_API + "/v2/user/likes";
	public final String URL_SC = URL_API + "/v2/tagged";
	public final String URL_INFO = URL_API + "/v2/user/info";
	public final String URL_LIKE = URL_API + "/v2/user/like";
	public final String URL_FOLLOW = URL_API + "/v2/user/follow";
	public final String URL_UNFOLLOW = URL_API + "/v2/user/unfollow";
	//OAuth 1.0a
	public final String URL_REQUEST_TOKEN = URL_WWW + "/oauth/request_token";
	public final String URL_AUTHORIZE = URL_WWW + "/oauth/authorize";
	public final String URL_ACCESS_TOKEN = URL_WWW + "/oauth/access_token";
	/**
	 * Sent as oauth_callback and matched by prefix in TwitterLogin; both uses take it from here.
	 */
	public final String URL_CALLBACK = "boardapp://callback";

	/** The app's registration with the service: put the real key and secret here (README). */
	public final String Oauth_CONSUMER_KEY = "board-consumer-key";
	public final String Oauth_CONSUMER_SECRET = "board-consumer-secret";

	public final String OK_CODE = "OK";
	public final String NG_CODE = "NG";
	public final String STR_FM001_STAT_OK = "stat_ok";

	//preference
	public final String KEY_PREF_USR = "board_usr";
	public final String KEY_Oauth_token = "oauth_token";
	public final String KEY_Oauth_tokenSecret = "oauth_token_secret";
	public final String KEY_statusOauth = "status_oauth";
	public final String KEY_tumbUser = "tumb_user";
	public final String KEY_MODE_LAND = "mode_land";

	//intent extras
	public final String STR_FM001_TblId = "fm001_tbl_id";
	public final String STR_FM001_PT_ID = "fm001_pt_id";
	public final String STR_FM001_PT_URL = "fm001_pt_url";
	public final String STR_FM001_PT_FNM = "fm001_pt_fnm";
	public final String STR_FM001_Reblog = "fm001_reblog";
	public final String STR_FM001_BlogNM = "fm001_blog_nm";
	public final String STR_FM001_PostURL = "fm001_post_url";
	public final String STR_FM001_PostType = "fm001_post_type";
	public final String STR_FM001_TextTitle = "fm001_text_title";
	public final String STR_FM001_TextBody = "fm001_text_body";
	public final String STR_FM001_LinkURL = "fm001_link_url";
	public final String STR_FM001_LinkDesc = "fm001_link_desc";
	public final String STR_FM001_PT_CAPTION = "fm001_pt_caption";
	public final String STR_FM008_ShowTYP = "fm008_show_typ";
	public final String STR_FM101_Pkbn = "fm101_pkbn";
	public final String STR_FM101_LandKbn = "fm101_land_kbn";
	public final String STR_FM001_Del_01 = "del_01";

	//post types
	public final String STR_FM001_TYP_PT = "photo";
	public final String STR_FM001_TYP_VIDEO = "video";
	public final String STR_FM001_TYP_TEXT = "text";
	public final String STR_FM001_TYP_LINK = "link";
	//show modes
	public final String STR_FM001_ShowTYP_DASH = "dash";
	public final String STR_FM001_ShowTYP_BLOG = "blog";
	public final String STR_FM001_ShowTYP_LIKE = "like";
	public final String STR_FM001_ShowTYP_SC = "sc";
	//search kinds
	public final String STR_FM010_TYP_Key = "key";
	public final String STR_FM010_TYP_Feature = "feature";
	public final String STR_FM010_TYP_blog = "blog";

	/** Pasted into SQL unquoted and parsed as int. */
	public final String STR_P_KBN01 = "1";
	public final String STR_P_KBN02 = "2";

	//files
	public final String STR_HD_AVAOR = "ava_";
	public final String STR_HD_IMG = "img_";
	public final String mExtJpg = ".jpg";

	/**
	 * Posts per page; com_getTotal divides by it.
	 */
	public final int NUM_FM001_PAGE_One15 = 15;
	public final int NUM_FM101_PAGE_10 = 10;
	public final int NUM_FM101_PAGE_30 = 30;
	public final int NUM_FM101_PAGE_40 = 40;
	public final int NUM_TIME_THREAD_300 = 300;
	public final int NUM_TIME_THREAD_500 = 500;
	/**
	 * Milliseconds for the slide menu's animation.
	 */
	public final int NUM_SLIDE_DURATION_300 = 300;
	public final int NUM_MAX_THREAD_COUNT_30 = 30;
	public final int NUM_WITH_600 = 600;
	public final int NUM_FM001_SC_MAX = 10;
	public final int NUM_FM001_NEXT_ZAN = 5;
	public final int NUM_MAX_THREAD_COUNT = 10;
	/** A keyword is accepted when its search returns more posts than this. */
	public final int NUM_FM010_ITEM_MAX = 0;
	public final int NUM_FM110_SideWidth = 50;
	public final int NUM_IETM_TitleSize = 16;

	/**
	 * Runs per instance, so each new AppConst() reads the property again; "" counts as unset, and
	 * one value replaces both the api and the www base.
	 */
	private static String base(String url) {
		String s = System.getProperty("board.api", "");
		return s.length() > 0 ? s : url;
	}
}
