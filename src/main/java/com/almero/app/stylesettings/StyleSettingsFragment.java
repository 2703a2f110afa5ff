/*
 * Builds the style settings screen from an XML resource and sends taps on its entries to other
 * apps through intents. On create and on each resume, updateState refreshes two summaries. The
 * icon summary comes from a system property that names an icon package, plus that package's own
 * "theme_title" string. The keyboard summary comes from an index read from a content provider.
 * While the screen is resumed, a broadcast receiver updates the icon summary, and the facade
 * background entry is added or removed in code to follow the current icon package.
 */
package com.almero.app.stylesettings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.settings.SettingsPreferenceFragment2;
import com.almero.app.SkySettingFramework.Preference;
import com.almero.app.SkySettingFramework.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;

public class StyleSettingsFragment extends SettingsPreferenceFragment2
		implements Preference.OnPreferenceChangeListener {
	final String KEY_WALLPAPER = "wallpaper";
	final String KEY_ICON = "icon_style";
	final String KEY_KEYBOARD = "keyboard_style";
	final String KEY_DIAL = "dial_style";
	final String KEY_FONT = "font";
	final String KEY_PACADE_ICON = "pacade_icon_background";
	final String KEY_APPSPLAY = "download_appsplay";

	/**
	 * Extra key and category value passed to the apps-play view activity when its entry is tapped.
	 */
	final String INTENT_KEY_ENTRY_TYPE = "ENTRY_TYPE";
	final int ENTRY_TYPE_CATEGORY_MAIN = 10;

	private PreferenceScreen mWallpaper;
	private PreferenceScreen mIcon;
	private PreferenceScreen mKeyboard;
	private PreferenceScreen mFont;
	/**
	 * Null whenever the facade background entry is not on the screen; setPacadePreference and
	 * updateIconStyle keep this field in step with the preference tree.
	 */
	private PreferenceScreen mPacade = null;
	private PreferenceScreen mAppsPlay;

	private final String DEFAULT_PACKAGE_NAME = "default";
	/**
	 * Set when the icon picker is opened and cleared by the next updateIconStyle, so only a return
	 * from the picker can trigger the go-home step.
	 */
	private boolean isHomeIconSelected = false;
	/**
	 * Icon package seen at the last check. It starts at "default", so the first comparison after
	 * creation never asks to go home.
	 */
	private String oldHomeIconPkgName = DEFAULT_PACKAGE_NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.style_main);
		
		mWallpaper = (PreferenceScreen) findPreference(KEY_WALLPAPER);
		mIcon = (PreferenceScreen) findPreference(KEY_ICON);
		mKeyboard = (PreferenceScreen) findPreference(KEY_KEYBOARD);
		mFont = (PreferenceScreen) findPreference(KEY_FONT);
		mAppsPlay = (PreferenceScreen) findPreference(KEY_APPSPLAY);
		updateState();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only the icon entry reacts to a change here; it recomputes its summary.
		if (preference == mWallpaper) {

		} else if (preference == mIcon) {
			updateIconStyle();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.MOBILE_THEME_CHANGED_RESPONSE");
		// Registered on every resume and unregistered in onPause, so these two calls must stay
		// paired across the lifecycle.
		getContext().registerReceiver(mIconStyleReceiver, intentFilter);

		updateState();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference == mWallpaper) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setAction("android.intent.action.WALLPAPER_SETTING");
			startActivity(intent);
		} else if (preference == mFont) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setAction("com.almero.app.skydisplay.fontsetting");
			startActivity(intent);
		} else if (preference == mIcon) {
			// Marks that the picker was opened, so that updateIconStyle, run from onResume on
			// return, compares the old and new icon packages.
			isHomeIconSelected = true;
			Intent intent = new Intent("com.almero.app.iconstyleagent.action.VEGA_ICON_STYLE");
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
		} else if (preference == mKeyboard) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setAction("com.almero.inputmethod.skyime.THEME_TYPE");
			startActivity(intent);
		}
		else if(preference == mPacade)
		{
			Intent mIntent = new Intent("com.almero.app.iconstyleagent.action.FACADE_STYLE_EDIT");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// SINGLE_TOP with REORDER_TO_FRONT brings an existing facade editor forward instead of
			// stacking a new copy.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mIntent);
		}
		else if(preference == mAppsPlay) {
			Intent oIntent = new Intent("com.almero.app.appsplay.action.VIEW");
			oIntent.putExtra(INTENT_KEY_ENTRY_TYPE, ENTRY_TYPE_CATEGORY_MAIN);
			startActivity(oIntent);
		}

		// Every tap, handled here or not, still goes to the parent class.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onPause() {
		super.onPause();
		getContext().unregisterReceiver(mIconStyleReceiver);
	}

	private void updateState() {
		updateIconStyle();
		updateKeyboardStyle();
	}
	
	private void setPacadePreference(){

		// The facade entry is not in the XML; it is built here and placed at order 3 among its
		// siblings on the root screen.
		PreferenceScreen mtmpPreference = this.getPreferenceManager().createPreferenceScreen(getActivity());
		mtmpPreference.setKey(KEY_PACADE_ICON);
		mtmpPreference.setTitle(getString(R.string.pacade_icon_background_title));
		mtmpPreference.setSummary(getString(R.string.pacade_icon_background_summary));
		PreferenceScreen mRootPreference = this.getPreferenceScreen();
		mRootPreference.addPreference(mtmpPreference);
		mtmpPreference.setOrder(3);

		mPacade = mtmpPreference;
	}

	public void updateIconStyle() {
		boolean needToGoHome = false;
		// The icon entry is enabled only when the preferred home activity's package equals one of
		// these two names. Disabling it also clears the picker flag, so no go-home can follow.
		if (isDefaultHomeLuncher("com.almero.launcher3") || isDefaultHomeLuncher("com.almero.launcher3.Launcher")) {
			if (mIcon != null)
				mIcon.setEnabled(true);
		} else {
			if (mIcon != null) {
				mIcon.setEnabled(false);
				isHomeIconSelected = false;
			}
		}

		// Resolving the package named here may fail; getResourcesFromOtherPackage then returns
		// null and the "unknown" summary is shown.
		String mHomeIconPkgName = SystemProperties.get("persist.launcher2.iconpackage", "");
		if (isHomeIconSelected) {
			// Example: the picker is opened while the old package is pkgA, and the property reads
			// pkgB on return, so needToGoHome becomes true. If the old value is "default" or still
			// equals the property, nothing happens.
			if (!oldHomeIconPkgName.equals(DEFAULT_PACKAGE_NAME)
					&& !oldHomeIconPkgName.equals(mHomeIconPkgName)) {
				needToGoHome = true;
			}
			isHomeIconSelected = false;
		}
		// Stored on every call, so the next comparison is against the latest package.
		oldHomeIconPkgName = mHomeIconPkgName;
		if (mIcon != null) {
			if (mIcon.isEnabled()) {
				Resources mRes = getResourcesFromOtherPackage(mHomeIconPkgName);
				if (mRes != null) {
					int mIdentifier = mRes.getIdentifier("theme_title", "string", mHomeIconPkgName);
					// The theme title from the other package is formatted into this app's summary
					// template.
					String mHomeIconPkgHomeName = getString(R.string.home_icon_summary, mRes.getString(mIdentifier));
					mIcon.setSummary(mHomeIconPkgHomeName);
					if(mHomeIconPkgName.equals(PACADE_PACKAGENAME )){
						/* The facade icon theme gets an extra background preference */
						if(mPacade == null)
							setPacadePreference();
					}
					else{ 
						if(mPacade != null ){
							PreferenceScreen mRootPreference = this.getPreferenceScreen();
							// The entry is looked up again by its key before it is removed from
							// the root screen.
							mPacade = (PreferenceScreen)findPreference(KEY_PACADE_ICON);
							mRootPreference.removePreference(mPacade);
							mPacade = null;
						}
							
					}
				} else {
					mIcon.setSummary(getString(R.string.home_icon_unknown));
				}
			} else {
				mIcon.setSummary(R.string.home_icon_disabled);
			}
		}

		if (needToGoHome) {
			Toast.makeText(getContext(),
					getString(R.string.home_icon_go_home), Toast.LENGTH_SHORT).show();
			// ACTION_MAIN with CATEGORY_HOME and a new task brings up the home screen, so the
			// launcher applies the new icon package.
			Intent intentLauncher = new Intent(Intent.ACTION_MAIN);
			intentLauncher.addCategory(Intent.CATEGORY_HOME);
			intentLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentLauncher);
		}
	}

	/**
	 * Maps the provider's keyboard theme index to a summary string: index 0 gives style_1, and
	 * index 19 gives style_20.
	 */
	private int [] KEYBOARD_TYPE_ID = {R.string.style_1,R.string.style_2,
			R.string.style_3,R.string.style_4,
			R.string.style_5,R.string.style_6,
			R.string.style_7,R.string.style_8,
			R.string.style_9,R.string.style_10,
			R.string.style_11,R.string.style_12,
			R.string.style_13,R.string.style_14,
			R.string.style_15,R.string.style_16,
			R.string.style_17,R.string.style_18,
			R.string.style_19,R.string.style_20};

	/* Keyboard theme indexes at or above this have no summary string */
	final int KEYBOARD_TYPE_ID_MAX = 20;
	private void updateKeyboardStyle() {
		try {
			// Starts at the maximum, so an empty cursor leaves the summary unchanged.
			int preId = KEYBOARD_TYPE_ID_MAX;
			Cursor mCursor = getContentResolver().query(
					Uri.parse("content://com.almero.inputmethods.SkyIME.SkyIMEProvider/data/KeyboardThemeIndex"), null,
					null, null, null);
			if (mCursor != null) {
				try {
					if (mCursor.moveToFirst()) {
						String mResult = mCursor.getString(0);
						// A non-numeric value throws NumberFormatException; the finally block
						// still closes the cursor, and the outer catch logs the error.
						preId = Integer.parseInt(mResult);
					}
				} finally {
					mCursor.close();
				}

				if (mKeyboard != null && preId < KEYBOARD_TYPE_ID_MAX) {
					BaseAdapter ba = (BaseAdapter) getPreferenceScreen().getRootAdapter();
					// Example: the provider returns "4", so the summary becomes style_5, and the
					// root adapter is notified so the list redraws.
					mKeyboard.setSummary(this.getString(KEYBOARD_TYPE_ID[preId]));
					ba.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches pName against the package names of the preferred activities for MAIN with HOME. The
	 * method returns false when no preferred home activity is set.
	 */
	public boolean isDefaultHomeLuncher(String pName) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);

		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);

		List<ComponentName> activities = new ArrayList<ComponentName>();
		getPackageManager().getPreferredActivities(filters, activities, null);

		for (ComponentName activity : activities) {
			if (activity.getPackageName().equals(pName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates the icon summary from the package in each theme-change response. It does not add or
	 * remove the facade entry. Storing the package in oldHomeIconPkgName means that if the
	 * property already names it at the next updateIconStyle call, no go-home is triggered.
	 */
	private BroadcastReceiver mIconStyleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mHomeIconPkgName = intent.getStringExtra("icon_package");
			oldHomeIconPkgName = mHomeIconPkgName;

			Resources mRes = getResourcesFromOtherPackage(mHomeIconPkgName);
			if (mIcon != null) {
				if (mRes != null) {
					int mIdentifier = mRes.getIdentifier("theme_title", "string",
							mHomeIconPkgName);
					String mHomeIconPkgHomeName = getString(R.string.home_icon_summary,
							mRes.getString(mIdentifier));
					mIcon.setSummary(mHomeIconPkgHomeName);
				} else {
					mIcon.setSummary(getString(R.string.home_icon_unknown));
				}
			}
		}
	};

	/**
	 * Returns null when the package is not installed; the lookup error is only logged.
	 */
	private Resources getResourcesFromOtherPackage(String pkgName) {
		Context context = null;
		try {
			context = getActivity().createPackageContext(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Resources res = null;
		if (context != null) {
			res = context.getResources();
		}

		return res;
	}
	
	/* Icon theme package that uses the facade background preference */
	String PACADE_PACKAGENAME = "com.almero.vegaicontheme.facade";
}
