/*
 * Stand-in for the maker's settings framework, which is not available here:
 * makes screens attached to android.preference's manager of the activity.
 */
package com.almero.app.SkySettingFramework;

import android.app.Activity;
import android.content.Context;

public class PreferenceManager {
	private final android.preference.PreferenceManager mManager;

	public PreferenceManager(Activity activity) {
		mManager = new android.preference.PreferenceManager(activity, 0);
	}

	public PreferenceScreen createPreferenceScreen(Context context) {
		PreferenceScreen screen = new PreferenceScreen(context, null);
		screen.onAttachedToHierarchy(mManager);
		return screen;
	}
}
