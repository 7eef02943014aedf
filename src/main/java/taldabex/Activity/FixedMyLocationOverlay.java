/*
 * Replaces MyLocationOverlay's own drawing of the fix. The geo point is projected to screen
 * pixels, and the reported accuracy in metres becomes a pixel radius. A translucent blue disc with
 * a stronger outline is drawn first, then the marker bitmap, which is decoded once in the
 * constructor and reused on every draw. The bitmap is offset by half its width and its full
 * height, so a 32×48 marker at pixel (100,200) is drawn from (84,152) and its bottom centre
 * touches the fix.
 */
package taldabex.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * Draws the own position itself: the accuracy circle and the human3 marker at the projected fix.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {

	private Bitmap m_marker;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FixedMyLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
		m_marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.human3);
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point p = mapView.getProjection().toPixels(myLocation, null);
		// The radius follows the current zoom: an accuracy of 12 m becomes the pixel length of 12
		// m at the equator for this projection.
		float radius = mapView.getProjection().metersToEquatorPixels(lastFix.getAccuracy());

		// 精度の円
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(Color.argb(40, 0, 0, 255));
		canvas.drawCircle(p.x, p.y, radius, m_paint);
		// The outline is drawn after the fill so it stays on top. Alpha 40 for the fill against
		// 160 for the outline keeps the map visible through the disc.
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setColor(Color.argb(160, 0, 0, 255));
		canvas.drawCircle(p.x, p.y, radius, m_paint);

		// 現在地（下端中央が位置）
		canvas.drawBitmap(m_marker, p.x - m_marker.getWidth() / 2, p.y - m_marker.getHeight(), null);
	}
}
