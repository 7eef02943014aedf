/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves and
 * whose tile server is gone. Only the members this project calls; no tiles are drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Follows the GPS provider through the LocationManager while enabled and draws the last fix.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager m_lm;
	private final MapView m_mapView;
	private boolean m_enabled;
	private Location m_lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		m_lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		m_mapView = mapView;
	}

	// Enabled only while the GPS provider is on.
	public synchronized boolean enableMyLocation() {
		// The add-on's overlay registers for network-provider updates as well as GPS. This one
		// listens to GPS alone, so it stays disabled whenever GPS is off.
		m_enabled = m_lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (m_enabled) m_lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return m_enabled;
	}

	public synchronized void disableMyLocation() {
		m_lm.removeUpdates(this);
		m_enabled = false;
	}

	public boolean isMyLocationEnabled() {
		return m_enabled;
	}

	public Location getLastFix() {
		return m_lastFix;
	}

	public GeoPoint getMyLocation() {
		if (m_lastFix == null) return null;
		return new GeoPoint((int) (m_lastFix.getLatitude() * 1E6), (int) (m_lastFix.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location location) {
		m_lastFix = location;
		m_mapView.postInvalidate();
	}

	@Override
	public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (!shadow && m_enabled && m_lastFix != null) drawMyLocation(canvas, mapView, m_lastFix, getMyLocation(), when);
		return false;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		// Only a plain blue dot is drawn. The add-on also draws a circle sized to the fix's
		// accuracy.
		canvas.drawCircle(p.x, p.y, 6, paint);
	}
}
