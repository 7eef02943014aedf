/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves and
 * whose tile server is gone. Only the members this project calls; no tiles are drawn.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
