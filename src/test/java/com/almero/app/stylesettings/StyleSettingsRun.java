/*
 * Renders the style settings screen once under Robolectric with native graphics, printing each
 * row's title, summary and enabled state and saving a PNG of the window. The facade theme, the
 * keyboard provider and keyboard index 2 are set up before the activity is built, so the rows
 * reflect those states.
 */
package com.almero.app.stylesettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/* Starts the app under Robolectric: mvn -B test -Dtest=StyleSettingsRun */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleSettingsRun {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Device state is prepared before the activity is built, so the fragment sees it on
		// creation.
		DeviceSetup.setUpFacadeTheme(context);
		DeviceSetup.registerKeyboardProvider();
		DeviceSetup.writeKeyboardThemeIndex(context, 2);

		Activity activity = Robolectric.buildActivity(StyleSettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// android.R.id.list is the list fragment's ListView, whose items are the preference rows.
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Preference row = (Preference) list.getItemAtPosition(i);
			System.out.println(row.getTitle() + " | " + row.getSummary() + " | enabled=" + row.isEnabled());
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup. A zero width or height there would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compress fails. The path is relative to the
		// working directory.
		try (FileOutputStream out = new FileOutputStream("target/style-settings.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/style-settings.png");
	}
}
