/*
 * Shows the style settings screen by inflating its layout when the activity is created.
 */
package com.almero.app.stylesettings;

import android.app.Activity;
import android.os.Bundle;

public class StyleSettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.style_settings_fragment);
	}
}
