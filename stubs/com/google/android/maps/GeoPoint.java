/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves and
 * whose tile server is gone. Only the members this project calls; no tiles are drawn.
 */
package com.google.android.maps;

public class GeoPoint {
	private final int m_latitudeE6;
	private final int m_longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		m_latitudeE6 = latitudeE6;
		m_longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return m_latitudeE6;
	}

	public int getLongitudeE6() {
		return m_longitudeE6;
	}
}
