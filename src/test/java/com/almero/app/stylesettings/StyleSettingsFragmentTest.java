/*
 * Checks the style settings fragment by driving its hosting activity under Robolectric and reading
 * the fragment's preference list. launch builds and sets up the activity, drains the main looper
 * and fetches the fragment by tag. resume pauses and resumes the same controller, so the fragment
 * rereads device state. keys, tap and summary read the rows, click a row by its key and return the
 * activity that the click started.
 */
package com.almero.app.stylesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StyleSettingsFragmentTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * launch sets this controller and both resume and tap reuse it, so launch must run first in
	 * each test.
	 */
	private ActivityController<StyleSettingsActivity> mController;

	private StyleSettingsFragment launch() {
		mController = Robolectric.buildActivity(StyleSettingsActivity.class).setup();
		// Idling the main looper lets posted work finish before the test reads the list.
		shadowOf(Looper.getMainLooper()).idle();
		return (StyleSettingsFragment) mController.get().getFragmentManager().findFragmentByTag("style_settings");
	}

	private void resume() {
		// Pausing before resuming makes the same fragment instance go through its resume path
		// again rather than creating a new one.
		mController.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String keys(StyleSettingsFragment fragment) {
		ListView list = fragment.getListView();
		StringBuilder keys = new StringBuilder();
		// Keys are joined with single spaces in list order and the trailing space is trimmed, so
		// an empty list gives an empty string.
		for (int i = 0; i < list.getCount(); i++)
			keys.append(((Preference) list.getItemAtPosition(i)).getKey()).append(' ');
		return keys.toString().trim();
	}

	private Intent tap(StyleSettingsFragment fragment, String key) {
		// A key's index in the split key string equals its list position, because keys lists every
		// row in order. An absent key gives -1.
		int position = Arrays.asList(keys(fragment).split(" ")).indexOf(key);
		// The click goes through the ListView so the fragment's row handler runs.
		// getNextStartedActivity returns null if the tap started nothing.
		fragment.getListView().performItemClick(null, position, position);
		return shadowOf(mController.get()).getNextStartedActivity();
	}

	private CharSequence summary(StyleSettingsFragment fragment, String key) {
		return fragment.findPreference(key).getSummary();
	}

	@Test
	public void launcherActivityShowsTheEntriesInOrder() {
		StyleSettingsFragment fragment = launch();

		// Without any DeviceSetup state the facade background row is absent, so five rows show.
		assertEquals("wallpaper icon_style keyboard_style font download_appsplay", keys(fragment));
		assertEquals("Wallpaper", ((Preference) fragment.getListView().getItemAtPosition(0)).getTitle());
	}

	@Test
	public void tapOnEachEntryStartsItsIntent() {
		StyleSettingsFragment fragment = launch();
		String[][] expected = {
				{ "wallpaper", "android.intent.action.WALLPAPER_SETTING" },
				{ "font", "com.almero.app.skydisplay.fontsetting" },
				{ "icon_style", "com.almero.app.iconstyleagent.action.VEGA_ICON_STYLE" },
				{ "keyboard_style", "com.almero.inputmethod.skyime.THEME_TYPE" } };
		for (String[] entry : expected) {
			Intent intent = tap(fragment, entry[0]);
			assertEquals(entry[1], intent.getAction());
			// assertEquals compares the whole flag set, so these four entries must carry exactly
			// the exclude-from-recents flag and nothing else.
			assertEquals(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, intent.getFlags());
		}

		Intent intent = tap(fragment, "download_appsplay");
		assertEquals("com.almero.app.appsplay.action.VIEW", intent.getAction());
		// The default of 0 differs from the expected 10, so a missing ENTRY_TYPE extra fails the
		// check.
		assertEquals(10, intent.getIntExtra("ENTRY_TYPE", 0));
	}

	@Test
	public void facadeThemeShowsItsTitleAndBackgroundEntryUntilAnotherThemeIsCurrent() {
		DeviceSetup.setUpFacadeTheme(mContext);
		StyleSettingsFragment fragment = launch();

		assertTrue(fragment.findPreference("icon_style").isEnabled());
		assertEquals("Current: Facade", summary(fragment, "icon_style"));
		// With the facade theme current, a pacade_icon_background row appears right after
		// keyboard_style, giving six rows.
		assertEquals("wallpaper icon_style keyboard_style pacade_icon_background font download_appsplay", keys(fragment));
		Intent intent = tap(fragment, "pacade_icon_background");
		assertEquals("com.almero.app.iconstyleagent.action.FACADE_STYLE_EDIT", intent.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());

		// The property changes before the resume, so the new summary and the removal of the
		// background row come from the fragment rereading state on resume.
		DeviceSetup.setIconPackage(DeviceSetup.PLAIN_THEME);
		resume();
		assertEquals("Current: Plain", summary(fragment, "icon_style"));
		assertEquals("wallpaper icon_style keyboard_style font download_appsplay", keys(fragment));
	}

	@Test
	public void iconStyleIsDisabledWithoutTheLauncherAndUnknownWithoutItsTheme() {
		StyleSettingsFragment fragment = launch();
		// No preferred home is set yet, so the entry is expected to be disabled and to show the
		// home-screen message.
		assertFalse(fragment.findPreference("icon_style").isEnabled());
		assertEquals("Available with the default home screen only", summary(fragment, "icon_style"));

		DeviceSetup.makeLauncherDefault(mContext);
		// This package is not installed. After the resume the default home enables the entry, but
		// its summary falls back to the unknown text.
		DeviceSetup.setIconPackage("com.almero.vegaicontheme.missing");
		resume();
		assertTrue(fragment.findPreference("icon_style").isEnabled());
		assertEquals("Unknown icon style", summary(fragment, "icon_style"));
	}

	@Test
	public void themeChangedBroadcastUpdatesTheSummary() {
		DeviceSetup.setUpFacadeTheme(mContext);
		StyleSettingsFragment fragment = launch();

		// The broadcast names the new package only in its icon_package extra, while the property
		// still names the facade theme, so the Plain summary can only come from the extra.
		mContext.sendBroadcast(new Intent("android.intent.action.MOBILE_THEME_CHANGED_RESPONSE")
				.putExtra("icon_package", DeviceSetup.PLAIN_THEME));
		// Idling delivers the broadcast to registered receivers on the main looper before the
		// assertion runs.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Current: Plain", summary(fragment, "icon_style"));
	}

	@Test
	public void newIconPackChosenFromTheIconStyleEntryGoesHome() {
		DeviceSetup.setUpFacadeTheme(mContext);
		StyleSettingsFragment fragment = launch();
		// This tap's started intent is consumed here, so the getNextStartedActivity call below
		// returns the intent started after the resume.
		tap(fragment, "icon_style");

		DeviceSetup.setIconPackage(DeviceSetup.PLAIN_THEME);
		resume();

		// A resume with a different icon package after that tap is expected to show this toast and
		// start the home screen.
		assertEquals("The new icon style shows on the home screen", ShadowToast.getTextOfLatestToast());
		Intent home = shadowOf(mController.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void iconStyleChangeRefreshesTheSummary() {
		DeviceSetup.setUpFacadeTheme(mContext);
		StyleSettingsFragment fragment = launch();

		DeviceSetup.setIconPackage(DeviceSetup.PLAIN_THEME);
		// The cast works only if the row implements the framework's Preference interface as well
		// as android.preference's. The new value is null, so the summary has to follow the
		// property rather than the argument.
		fragment.onPreferenceChange((com.almero.app.SkySettingFramework.Preference) fragment.findPreference("icon_style"), null);

		assertEquals("Current: Plain", summary(fragment, "icon_style"));
	}

	@Test
	public void keyboardIndexShowsItsStyle() {
		DeviceSetup.registerKeyboardProvider();
		// Index 19 is expected to read as Style 20.
		DeviceSetup.writeKeyboardThemeIndex(mContext, 19);

		assertEquals("Style 20", summary(launch(), "keyboard_style"));
	}

	@Test
	public void keyboardIndexOutOfRangeOrMissingLeavesTheSummary() {
		DeviceSetup.registerKeyboardProvider();
		StyleSettingsFragment fragment = launch();
		// Nothing has been written yet, so the provider returns a cursor with no row and the
		// summary stays null.
		assertNull(summary(fragment, "keyboard_style"));

		// Index 20 is expected to fall out of range, so after the resume the summary stays null
		// and the list keeps its five rows.
		DeviceSetup.writeKeyboardThemeIndex(mContext, 20);
		resume();
		assertNull(summary(fragment, "keyboard_style"));
		assertEquals(5, fragment.getListView().getCount());
	}
}
