package com.lannolix.app.board;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannolix.fw.AppConst;

/**
 * The app's preferences: the file KEY_PREF_USR that the sign-in writes the tokens into.
 */
public class Prefs {
	public static SharedPreferences get(Context context) {
		// Every caller gets the same file by name; MODE_PRIVATE keeps it to this app.
		return context.getSharedPreferences(new AppConst().KEY_PREF_USR, Context.MODE_PRIVATE);
	}
}
