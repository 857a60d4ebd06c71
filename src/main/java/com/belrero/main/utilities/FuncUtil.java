/*
 * Stores and reads string values in the app's default shared preferences; a key never stored reads
 * back as an empty string.
 */
package com.belrero.main.utilities;

import android.content.Context;
import android.preference.PreferenceManager;

public class FuncUtil {
	
	public static void PutStrInPrefs(Context context, String key, String value)
	{
		// commit() writes synchronously, so a read right after sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
	public static String GetStrFromPrefs(Context context, String key)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

}
