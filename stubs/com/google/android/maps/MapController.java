/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves and
 * whose tile server is gone. Only the members this project calls; no tiles are drawn.
 */
package com.google.android.maps;

public class MapController {
	private final MapView m_mapView;

	MapController(MapView mapView) {
		m_mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		m_mapView.m_zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		m_mapView.requestLayout();
		m_mapView.invalidate();
		return m_mapView.m_zoom;
	}

	public void setCenter(GeoPoint point) {
		m_mapView.m_center = point;
		m_mapView.requestLayout();
		m_mapView.invalidate();
	}

	// The stand-in moves at once, without animation.
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
