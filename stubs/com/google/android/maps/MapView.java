/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves and
 * whose tile server is gone. Only the members this project calls; no tiles are drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a centre and a zoom level, draws a plain background and then each overlay, and hands a
 * tap to the overlays, topmost first. Child views are placed at their LayoutParams' point.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	GeoPoint m_center = new GeoPoint(0, 0);
	int m_zoom = MIN_ZOOM;
	private final List<Overlay> m_overlays = new ArrayList<Overlay>();
	private final MapController m_controller = new MapController(this);
	private final Projection m_projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return m_controller;
	}

	public GeoPoint getMapCenter() {
		return m_center;
	}

	public int getZoomLevel() {
		return m_zoom;
	}

	public List<Overlay> getOverlays() {
		return m_overlays;
	}

	public Projection getProjection() {
		return m_projection;
	}

	// The stand-in draws no zoom buttons.
	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		// Each overlay is drawn once, with shadow false. The add-on's MapView first draws every
		// overlay with shadow true, then again with false.
		for (Overlay overlay : m_overlays) overlay.draw(canvas, this, false, getDrawingTime());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lifting is handled, as a tap on the overlays. Unlike the add-on's MapView,
		// dragging never pans the map and no gesture zooms it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = m_projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = m_overlays.size() - 1; i >= 0; i--) {
				if (m_overlays.get(i).onTap(p, this)) break;
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = m_projection.toPixels(lp.point, null);
			int left = p.x + lp.x - child.getMeasuredWidth() / 2;
			int top = p.y + lp.y - child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Places a child with its bottom centre at a point, moved by (x, y) pixels.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int x;
		public int y;

		/**
		 * The alignment argument is ignored and children always hang bottom-centre from their
		 * point. The add-on's LayoutParams places the child by the alignment given.
		 */
		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
		}
	}
}
