package com.lannolix.app.board;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (README's ./start): the host's part and no more. Starts MainActivity as a fresh
 * install, starts each activity the app asks for, delivers results, plays the browser on the
 * sign-in page, and once the home list shows prints its rows and writes a picture of the screen.
 * The app talks to the server at -Dboard.api (the stub from stubs/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardRun {
	@Test
	public void run() throws Exception {
		assertTrue("give -Dboard.api (README)", System.getProperty("board.api", "").length() > 0);
		Application app = (Application) Host.app();
		List<Activity> live = new ArrayList<>();
		List<Object[]> forResult = new ArrayList<>();
		live.add(Robolectric.buildActivity(MainActivity.class).setup().get());
		FBB001Act home = null;
		// Runs until home exists, its adapter is set and no splash is left open; 120 s of wall
		// clock at most.
		for (long end = System.currentTimeMillis() + 120000; home == null || home.getListAdapter() == null
				|| live.stream().anyMatch(a -> a instanceof SplashAct && !a.isFinishing()); ) {
			assertTrue("the home list did not show", System.currentTimeMillis() < end);
			realTime(100);
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				Activity act = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				System.out.println("started " + act.getClass().getSimpleName());
				// Pairs the started intent with a caller that asked for a result; filterEquals
				// ignores extras.
				for (Activity caller : live) {
					ShadowActivity.IntentForResult r = shadowOf(caller).peekNextStartedActivityForResult();
					if (r != null && r.intent.filterEquals(next)) {
						// Pops the matched request so the next peek sees the caller's next one.
						shadowOf(caller).getNextStartedActivityForResult();
						forResult.add(new Object[] {caller, next, act});
					}
				}
				live.add(act);
				if (act instanceof TwitterLogin) {
					Host.browse(act);
				}
				if (act instanceof FBB001Act) {
					home = (FBB001Act) act;
				}
			}
			// Iterates a copy because delivered entries are removed inside the loop.
			for (Object[] r : new ArrayList<>(forResult)) {
				Activity callee = (Activity) r[2];
				// A result goes back only once the callee finishes, with the code and intent it
				// set.
				if (callee.isFinishing()) {
					shadowOf((Activity) r[0]).receiveResult((Intent) r[1], shadowOf(callee).getResultCode(),
							shadowOf(callee).getResultIntent());
					forResult.remove(r);
				}
			}
		}
		// Lets work begun after the list showed run before the rows are printed.
		realTime(3000);
		print(home);
	}

	/** Runs the main looper in step with the clock, as a device does. */
	private static void realTime(int ms) throws Exception {
		// Steps of 50 ms: 100 ms makes 2 steps, and under 50 ms runs nothing. The sleep keeps
		// background threads in step with the looper clock.
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Prints each row's blog name and text, and writes the screen as a PNG. */
	private static void print(FBB001Act home) throws Exception {
		ListAdapter rows = home.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// A null convert view builds a fresh row each time.
			View row = rows.getView(i, null, home.getListView());
			TextView text = row.findViewById(R.id.textview1);
			System.out.println("row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.lbl_title)).getText()
					+ " (" + ((ItemPT) rows.getItem(i)).getType() + ")"
					+ (text != null ? ": " + text.getText().toString().trim().replace('\n', ' ') : ""));
		}
		View screen = home.getWindow().getDecorView();
		// A decor view of zero width or height makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		// Relative to the working directory.
		File png = new File("target/board-home.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless; the quality argument is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen picture: " + png);
	}
}
