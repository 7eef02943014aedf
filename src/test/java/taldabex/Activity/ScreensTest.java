/*
 * Checks two plain screens: the preference screen Config and the Help page. Config's text-size
 * choice is followed into DrawCanvas by handing it a Canvas that records text sizes instead of
 * drawing. Help is checked for the asset URL it loads and for a phrase inside that asset.
 */
package taldabex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import taldabex.Object.DrawCanvas;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	@SuppressWarnings("deprecation")
	public void configShowsItsPreferencesAndTheChosenTextSizeIsDrawn() {
		Config config = Robolectric.buildActivity(Config.class).setup().get();
		// Every listed key must exist; the key is used as the failure message, so a missing key is
		// named.
		for (String key : new String[] {"pre_gps", "pre_background", "pre_textsize", "pre_ringtone", "pre_vibration"}) {
			assertTrue(key, config.findPreference(key) != null);
		}
		Preference gps = config.findPreference("pre_gps");
		// The GPS entry opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.getIntent().getAction());
		ListPreference size = (ListPreference) config.findPreference("pre_textsize");
		assertEquals("18", size.getValue());
		// setValue saves the choice to the preferences before DrawCanvas is made from the same
		// context.
		size.setValue("28");

		final List<Float> sizes = new ArrayList<Float>();
		// Records the size of every drawText call rather than painting, so the assertion reads the
		// size DrawCanvas chose.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				sizes.add(paint.getTextSize());
			}
		};
		DrawCanvas dc = new DrawCanvas(config, 480, 800);
		dc.set_canvas(canvas);
		dc.drawRemarks();
		// With "28" chosen, the first text drawRemarks writes has size 30.
		assertEquals(30f, sizes.get(0), 0);
	}

	@Test
	public void helpLoadsItsPage() throws Exception {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		WebView wv = (WebView) help.findViewById(R.id.webview);
		assertEquals("file:///android_asset/help.html", shadowOf(wv).getLastLoadedUrl());
		InputStream page = help.getAssets().open("help.html");
		// The "\\A" delimiter makes next() return the whole stream as one token.
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("コンパス画面"));
	}
}
