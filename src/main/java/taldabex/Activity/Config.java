/*
 * Builds the settings screen from the preferences XML. Any exception thrown while creating or
 * inflating it is shown as a short toast and does not end the activity.
 */
package taldabex.Activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Toast;

/**
 * Settings screen on R.xml.preferences; the values land in the default SharedPreferences, where
 * DrawCanvas and AlermService read them.
 */
public class Config extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
