/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves and
 * whose tile server is gone. Only the members this project calls; no tiles are drawn.
 */
package com.google.android.maps;

/**
 * Unlike the add-on's OverlayItem, no per-item marker can be set.
 */
public class OverlayItem {
	private final GeoPoint m_point;
	private final String m_title;
	private final String m_snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		m_point = point;
		m_title = title;
		m_snippet = snippet;
	}

	public GeoPoint getPoint() {
		return m_point;
	}

	public String getTitle() {
		return m_title;
	}

	public String getSnippet() {
		return m_snippet;
	}
}
