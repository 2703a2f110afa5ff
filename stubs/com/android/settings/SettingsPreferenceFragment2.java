/*
 * Stand-in for the base fragment of the phone's Settings app, which is not
 * available here: shows a SkySettingFramework screen inflated from XML as a
 * list and hands a tapped row to onPreferenceTreeClick.
 */
package com.android.settings;

import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import com.almero.app.SkySettingFramework.Preference;
import com.almero.app.SkySettingFramework.PreferenceManager;
import com.almero.app.SkySettingFramework.PreferenceScreen;

import org.xmlpull.v1.XmlPullParser;

public class SettingsPreferenceFragment2 extends ListFragment {
	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;

	/* The root tag stands for the screen; each tag inside it names the class of a row */
	public void addPreferencesFromResource(int preferencesResId) {
		mPreferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
		try (XmlResourceParser parser = getResources().getXml(preferencesResId)) {
			AttributeSet attrs = Xml.asAttributeSet(parser);
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && parser.getDepth() > 1) {
					mPreferenceScreen.addPreference((android.preference.Preference) Class.forName(parser.getName())
							.getConstructor(Context.class, AttributeSet.class).newInstance(getActivity(), attrs));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot inflate preferences " + preferencesResId, e);
		}
		setListAdapter(mPreferenceScreen.getRootAdapter());
	}

	public android.preference.Preference findPreference(CharSequence key) {
		return mPreferenceScreen.findPreference(key);
	}

	public PreferenceScreen getPreferenceScreen() {
		return mPreferenceScreen;
	}

	public PreferenceManager getPreferenceManager() {
		if (mPreferenceManager == null)
			mPreferenceManager = new PreferenceManager(getActivity());
		return mPreferenceManager;
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		onPreferenceTreeClick(mPreferenceScreen, (Preference) l.getItemAtPosition(position));
	}

	public ContentResolver getContentResolver() {
		return getActivity().getContentResolver();
	}

	public PackageManager getPackageManager() {
		return getActivity().getPackageManager();
	}
}
