package com.lannolix.app.board;

import static com.lannolix.app.board.Host.K;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen's keyword, featured and blog modes and its history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.signIn();
	}

	private static FBB010Act open() {
		return Robolectric.buildActivity(FBB010Act.class).setup().get();
	}

	private static List<String> keys(FBB010Act act) {
		List<String> ret = new ArrayList<>();
		for (int i = 0; i < act.getListAdapter().getCount(); i++) {
			ret.add(((ItemSearch) act.getListAdapter().getItem(i)).getKey());
		}
		return ret;
	}

	private static void search(FBB010Act act, String text) throws Exception {
		((EditText) act.findViewById(R.id.txt_sc)).setText(text);
		act.findViewById(R.id.btn_sc).performClick();
		Host.settle();
	}

	private static void assertPicked(FBB010Act act, String key, String type) {
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent data = shadowOf(act).getResultIntent();
		assertEquals(key, data.getStringExtra("TextResult"));
		assertEquals(type, data.getStringExtra("TextType"));
	}

	private static void assertFailure(FBB010Act act) {
		assertFalse(act.isFinishing());
		assertEquals("Failure , Nothig result.",
				Host.dialogMessage());
	}

	@Test
	public void keywordWithPostsIsPicked() throws Exception {
		FBB010Act act = open();
		assertFalse(act.findViewById(R.id.btn_typ_sc).isEnabled());
		assertEquals("keyword input", ((EditText) act.findViewById(R.id.txt_sc)).getHint().toString());
		search(act, "cats");
		assertPicked(act, "cats", K.STR_FM010_TYP_Key);
	}

	@Test
	public void keywordWithoutPostsShowsTheFailure() throws Exception {
		FBB010Act act = open();
		search(act, "zzzz-nothing");
		assertFailure(act);
	}

	@Test
	public void featuredModeListsTheSeededTagsToPickFrom() throws Exception {
		FBB010Act act = open();
		act.findViewById(R.id.btn_typ_ps).performClick();
		assertEquals(View.INVISIBLE, act.findViewById(R.id.txt_sc).getVisibility());
		assertEquals(Arrays.asList("art", "food", "music", "photography", "travel"), keys(act));
		shadowOf(act.getListView()).performItemClick(1);
		assertPicked(act, "food", K.STR_FM010_TYP_Feature);
	}

	@Test
	public void blogModePicksABlogWithPostsAndRefusesAnUnknownOne() throws Exception {
		FBB010Act act = open();
		act.findViewById(R.id.btn_typ_blog).performClick();
		search(act, "nobody");
		assertFailure(act);
		search(act, "eve");
		assertPicked(act, "eve", K.STR_FM010_TYP_blog);
	}

	@Test
	public void historyKeepsOneRowPerKeyNewestFirstAndTheSeedOnce() throws Exception {
		for (String key : new String[] {"cats", "food", "cats"}) {
			search(open(), key);
			Thread.sleep(1100);
		}
		FBB010Act act = open();
		assertEquals(Arrays.asList("cats", "food"), keys(act));
		act.findViewById(R.id.btn_typ_ps).performClick();
		assertEquals(Arrays.asList("art", "music", "photography", "travel"), keys(act));
	}

	@Test
	public void leavingWithoutAPickCancels() throws Exception {
		FBB010Act act = open();
		act.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
	}
}
