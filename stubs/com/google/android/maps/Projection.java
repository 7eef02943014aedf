/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves and
 * whose tile server is gone. Only the members this project calls; no tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Web Mercator around the view's centre at its zoom: the world is 256 * 2^zoom pixels wide.
 */
public class Projection {
	private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;
	private final MapView m_mapView;

	Projection(MapView mapView) {
		m_mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, m_mapView.getZoomLevel());
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(int latitudeE6) {
		double lat = Math.toRadians(latitudeE6 / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		GeoPoint center = m_mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + m_mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + m_mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = m_mapView.getMapCenter();
		double wx = worldX(center.getLongitudeE6()) + x - m_mapView.getWidth() / 2.0;
		double wy = worldY(center.getLatitudeE6()) + y - m_mapView.getHeight() / 2.0;
		double lon = wx / worldSize() * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / EARTH_CIRCUMFERENCE_M * worldSize());
	}
}
