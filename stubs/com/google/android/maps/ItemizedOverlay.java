/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves and
 * whose tile server is gone. Only the members this project calls; no tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable m_defaultMarker;
	private final List<Item> m_items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		m_defaultMarker = defaultMarker;
	}

	// Puts the marker's centre on its point.
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		m_items.clear();
		for (int i = 0; i < size(); i++) m_items.add(createItem(i));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// This stub draws nothing on the shadow pass and gives every item the default marker. The
		// add-on's ItemizedOverlay draws each item's own marker where one is set, and draws a
		// shadow of it when shadow is true.
		if (shadow) return;
		for (Item item : m_items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			m_defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	// The topmost (last drawn) item whose marker covers the tap gets it.
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Rect bounds = m_defaultMarker.getBounds();
		for (int i = m_items.size() - 1; i >= 0; i--) {
			Point at = mapView.getProjection().toPixels(m_items.get(i).getPoint(), null);
			if (bounds.contains(tap.x - at.x, tap.y - at.y)) return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
