package com.lannolix.fw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;

import com.lannolix.app.board.ItemPT;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Dialogs, display sizes, time stamps and the files of the app's files dir.
 */
public class ComUtil {
	/** Width in pixels that a list row's thumbnail is decoded down to, at most twice over. */
	private static final int THUMB_WIDTH = 250;
	private StringUtil m_String = new StringUtil();

	public void errorDialog(Context con, String msg) {
		showDialog(con, "Error", msg);
	}

	public void showDialog(Context con, String title, String msg) {
		new AlertDialog.Builder(con)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton("OK", null)
			.show();
	}

	/**
	 * The display size in dp.
	 */
	public Point get_pointByDensity(Display disp, Resources res) {
		Point size = new Point();
		overrideGetSize(disp, size);
		float density = res.getDisplayMetrics().density;
		// 1080 × 1920 px at density 3.0 give 360 × 640 dp; fractions are cut off.
		return new Point((int) (size.x / density), (int) (size.y / density));
	}

	/**
	 * Fills size with the display size in pixels.
	 */
	public void overrideGetSize(Display disp, Point size) {
		disp.getSize(size);
	}

	/**
	 * A file-name-safe time stamp down to the second, e.g. "20251206_090702".
	 */
	public String com_makeTimeString(Calendar cal) {
		// MONTH counts from 0, hence +1; the year is not padded.
		return cal.get(Calendar.YEAR)
			+ m_String.comConv_ZeroToStr(String.valueOf(cal.get(Calendar.MONTH) + 1), 2)
			+ m_String.comConv_ZeroToStr(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2) + "_"
			+ m_String.comConv_ZeroToStr(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2)
			+ m_String.comConv_ZeroToStr(String.valueOf(cal.get(Calendar.MINUTE)), 2)
			+ m_String.comConv_ZeroToStr(String.valueOf(cal.get(Calendar.SECOND)), 2);
	}

	/**
	 * Writes the bitmap as JPEG into the files dir under s_name.
	 */
	public boolean com_saveFile04(Context con, String s_name, Bitmap bmp) {
		// MODE_PRIVATE replaces a file of that name; the stream is closed on every path.
		try (FileOutputStream out = con.openFileOutput(s_name, Context.MODE_PRIVATE)) {
			// JPEG at quality 90; compress's own false is passed on.
			return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the bytes into the files dir under s_name.
	 */
	public boolean com_saveFile2SD(Context con, String s_name, byte[] data) {
		try (FileOutputStream out = con.openFileOutput(s_name, Context.MODE_PRIVATE)) {
			out.write(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean com_chkImageList(String s_path) {
		return new File(s_path).exists();
	}

	public Bitmap com_readBmp(String s_path) {
		return BitmapFactory.decodeFile(s_path);
	}

	/**
	 * Sets the item's image width and height from the file.
	 */
	public ItemPT get_sizeBmp(String s_path, ItemPT item) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Only the header is read, no pixels; a file that can't be decoded leaves both sizes -1.
		BitmapFactory.decodeFile(s_path, opt);
		item.setImageWidth(opt.outWidth);
		item.setImageHeight(opt.outHeight);
		return item;
	}

	/**
	 * Decodes with a power-of-two sample size that brings the width down to THUMB_WIDTH or just
	 * above it.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String s_path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(s_path, opt);
		int sample = 1;
		// Width 2000 gives sample 8 (250 px), 1000 gives 4 (250), 600 gives 2 (300); under 500,
		// and the -1 of a failed decode, gives 1.
		while (opt.outWidth / (sample * 2) >= THUMB_WIDTH) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(s_path, opt);
	}
}
