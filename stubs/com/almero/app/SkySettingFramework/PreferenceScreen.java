/*
 * Stand-in for the maker's settings framework, which is not available here:
 * a screen of preferences. Title, summary, enabled state, order and children
 * are android.preference's; the root adapter lists the children.
 */
package com.almero.app.SkySettingFramework;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.preference.PreferenceGroupAdapter;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PreferenceScreen extends PreferenceGroup implements Preference {
	private ListAdapter mRootAdapter;

	public PreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListAdapter getRootAdapter() {
		if (mRootAdapter == null)
			mRootAdapter = new PreferenceGroupAdapter(this);
		return mRootAdapter;
	}

	/* Open to PreferenceManager, which attaches a new screen to android.preference's manager */
	@Override
	protected void onAttachedToHierarchy(android.preference.PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
	}
}
