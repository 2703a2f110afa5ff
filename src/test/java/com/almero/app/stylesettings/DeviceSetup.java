/*
 * Prepares device state under Robolectric for the style settings tests. Helpers register the home
 * activity as preferred, install two icon theme packages into the shadow package manager, write
 * the icon package system property, and register and fill the keyboard's content provider.
 * setUpFacadeTheme chains three of these. Tests call the helpers before launching the activity, or
 * before a pause and resume, so that the fragment reads the new state.
 */
package com.almero.app.stylesettings;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemProperties;

import com.almero.inputmethods.SkyIME.SkyIMEProvider;

import org.robolectric.Robolectric;

import java.io.File;

/* The device's part under Robolectric: the default home, the icon theme packages, the launcher's icon property and the keyboard's provider */
final class DeviceSetup {
	static final String FACADE_THEME = "com.almero.vegaicontheme.facade";
	static final String PLAIN_THEME = "com.almero.vegaicontheme.plain";
	/**
	 * The provider is registered under this authority and writes are addressed to it, so both
	 * keyboard helpers must use the same value for a query to find what was inserted.
	 */
	static final String KEYBOARD_AUTHORITY = "com.almero.inputmethods.SkyIME.SkyIMEProvider";

	/**
	 * Makes the launcher component the preferred handler for MAIN intents in the HOME category,
	 * using an empty-category match, so the package manager reports it as the default home.
	 * Without this call the icon style entry is expected to be disabled.
	 */
	static void makeLauncherDefault(Context context) {
		IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
		filter.addCategory("android.intent.category.HOME");
		context.getPackageManager().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null,
				new ComponentName("com.almero.launcher3", "com.almero.launcher3.Launcher"));
	}

	/* Installs the theme APKs that the build packed from stubs/iconthemes */
	static void installIconThemes(Context context) {
		for (String packageName : new String[] { FACADE_THEME, PLAIN_THEME }) {
			PackageInfo packageInfo = new PackageInfo();
			packageInfo.packageName = packageName;
			packageInfo.applicationInfo = new ApplicationInfo();
			packageInfo.applicationInfo.packageName = packageName;
			// Each package's source directory points at an APK under target that is named after
			// the package. publicSourceDir gets the same path, so either field resolves to that
			// file.
			packageInfo.applicationInfo.sourceDir = new File("target/" + packageName + ".apk").getAbsolutePath();
			packageInfo.applicationInfo.publicSourceDir = packageInfo.applicationInfo.sourceDir;
			shadowOf(context.getPackageManager()).installPackage(packageInfo);
		}
	}

	/* The launcher as the default home, the theme packages installed and the facade theme current */
	static void setUpFacadeTheme(Context context) {
		makeLauncherDefault(context);
		installIconThemes(context);
		// The icon property is set last, after the packages it names are installed.
		setIconPackage(FACADE_THEME);
	}

	static void setIconPackage(String packageName) {
		// The fragment is expected to pick up a change to this property only on launch, on resume,
		// or through its change callback.
		SystemProperties.set("persist.launcher2.iconpackage", packageName);
	}

	static void registerKeyboardProvider() {
		// This must run before writeKeyboardThemeIndex, because that insert goes through the
		// content resolver to this authority.
		Robolectric.setupContentProvider(SkyIMEProvider.class, KEYBOARD_AUTHORITY);
	}

	static void writeKeyboardThemeIndex(Context context, int index) {
		ContentValues values = new ContentValues();
		// The index is stored as a string in the provider's value column. The provider files it
		// under the uri's last segment, KeyboardThemeIndex.
		values.put(SkyIMEProvider.COLUMN_VALUE, String.valueOf(index));
		context.getContentResolver().insert(
				Uri.parse("content://" + KEYBOARD_AUTHORITY + "/data/KeyboardThemeIndex"), values);
	}
}
