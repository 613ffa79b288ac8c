package com.lannolix.app.board;

import static com.lannolix.app.board.Host.K;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A text post, a reblog with a comment and a photo post go to the user's blog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest {
	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.signIn();
	}

	/** The newest post of ann's blog. */
	private static JSONObject newest() throws Exception {
		return new JSONObject(Host.call("GET", K.URL_API_BLOG + "ann.tumblr.com/posts", "limit", 1))
				.getJSONObject("response").getJSONArray("posts").getJSONObject(0);
	}

	@Test
	public void textPostGoesToTheBlog() throws Exception {
		FBB003Activity act = Robolectric.buildActivity(FBB003Activity.class).setup().get();
		((EditText) act.findViewById(R.id.txt_fm03_tit)).setText(" Rainy day ");
		((EditText) act.findViewById(R.id.txt_fm03_text)).setText("Tea and a book.");
		Host.click(act, "Post");
		Host.settle();
		assertTrue(act.isFinishing());
		JSONObject post = newest();
		assertEquals("text", post.getString("type"));
		assertEquals("Rainy day", post.getString("title"));
		assertEquals("Tea and a book.", post.getString("body"));
	}

	private static FBB004Activity reblogScreen(Intent intent) {
		return Robolectric.buildActivity(FBB004Activity.class, intent).setup().get();
	}

	@Test
	public void reblogWithACommentGoesToTheBlog() throws Exception {
		FBB004Activity act = reblogScreen(new Intent().putExtra(K.STR_FM001_PT_ID, "411")
				.putExtra(K.STR_FM001_Reblog, "rk411").putExtra(K.STR_FM001_BlogNM, "cora"));
		((EditText) act.findViewById(R.id.txt_fm04_text)).setText("So sunny!");
		Host.click(act, "Reblog");
		Host.settle();
		assertTrue(act.isFinishing());
		JSONObject post = newest();
		assertEquals("411", post.getString("reblogged_from_id"));
		assertEquals("cora", post.getString("reblogged_from_name"));
		assertTrue(post.getString("caption").contains("So sunny!"));
	}

	@Test
	public void reblogWithoutIdOrKeyShowsAnError() throws Exception {
		FBB004Activity act = reblogScreen(new Intent().putExtra(K.STR_FM001_PT_ID, "411"));
		Host.click(act, "Reblog");
		assertEquals("Reblog-key is nothig,(Sys-error)", Host.dialogMessage());
		act = reblogScreen(new Intent().putExtra(K.STR_FM001_Reblog, "rk411"));
		Host.click(act, "Reblog");
		assertEquals("ID is nothig,(Sys-error)", Host.dialogMessage());
		assertFalse(act.isFinishing());
	}

	/** The photo screen with a gallery image picked. */
	private static FBB012Act photoScreen() throws Exception {
		FBB012Act act = Robolectric.buildActivity(FBB012Act.class).setup().get();
		Host.click(act, "Pick photo");
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File file = new File(act.getCacheDir(), "gallery.png");
		Bitmap bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return act;
	}

	@Test
	public void pickedPhotoIsPostedWithItsTitle() throws Exception {
		FBB012Act act = photoScreen();
		assertTrue(((ImageView) act.findViewById(R.id.imageView1)).getDrawable() != null);
		((EditText) act.findViewById(R.id.txt_fm03_tit)).setText("Harbour at dawn");
		Host.click(act, "Post");
		Host.settle();
		assertTrue(act.isFinishing());
		JSONObject post = newest();
		assertEquals("photo", post.getString("type"));
		assertEquals("Harbour at dawn", post.getString("caption"));
		JSONObject size = post.getJSONArray("photos").getJSONObject(0).getJSONObject("original_size");
		assertEquals(120, size.getInt("width"));
		assertEquals(80, size.getInt("height"));
	}

	@Test
	public void photoPostWithoutAPickedImageShowsError01() throws Exception {
		FBB012Act act = Robolectric.buildActivity(FBB012Act.class).setup().get();
		Host.click(act, "Post");
		assertEquals(act.getString(R.string.error01), Host.dialogMessage());
		assertFalse(act.isFinishing());
	}

	@Test
	public void rejectedPostsShowTheFailureAndKeepTheScreen() throws Exception {
		String newest = newest().getString("id");
		String token = Prefs.get(Host.app()).getString(K.KEY_Oauth_token, "");
		Prefs.get(Host.app()).edit().putString(K.KEY_Oauth_token, "expired").commit();
		FBB003Activity text = Robolectric.buildActivity(FBB003Activity.class).setup().get();
		((EditText) text.findViewById(R.id.txt_fm03_text)).setText("Tea and a book.");
		FBB004Activity reblog = reblogScreen(new Intent().putExtra(K.STR_FM001_PT_ID, "411")
				.putExtra(K.STR_FM001_Reblog, "rk411").putExtra(K.STR_FM001_BlogNM, "cora"));
		FBB012Act photo = photoScreen();
		Activity[] screens = {text, reblog, photo};
		String[] buttons = {"Post", "Reblog", "Post"};
		for (int i = 0; i < screens.length; i++) {
			Host.click(screens[i], buttons[i]);
			Host.settle();
			assertEquals(text.getString(R.string.msg_info_ng), Host.dialogMessage());
			assertFalse(screens[i].isFinishing());
		}
		assertEquals("Tea and a book.", ((EditText) text.findViewById(R.id.txt_fm03_text)).getText().toString());
		assertTrue(new File(photo.mPathImg).exists());
		Prefs.get(Host.app()).edit().putString(K.KEY_Oauth_token, token).commit();
		assertEquals(newest, newest().getString("id"));
	}
}
