/*
 * Stand-in for the maker's settings framework, which is not available here:
 * the type of a row on a SkySettingFramework screen and its change listener.
 */
package com.almero.app.SkySettingFramework;

public interface Preference {

	interface OnPreferenceChangeListener {
		boolean onPreferenceChange(Preference preference, Object newValue);
	}
}
