/*
 * Drives AreaMap, opened from Compass's menu, with two stored areas. It checks markers, balloon
 * taps, Entry round trips, the my-location menu, geocoder search and zoom persistence. Markers are
 * counted across every MyBalloonOverlay. Taps are real touch events at a point's projected pixels.
 * Entry results are handed back through receiveResult using the intent captured in m_toEntry.
 * GeocoderHost replaces Geocoder only in the test that declares it, answering from a static list
 * that the test fills and then clears.
 */
package taldabex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldabex.Fixtures.idle;
import static taldabex.Fixtures.ok;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import taldabex.Fixtures;
import taldabex.Launch;
import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Services.AlermService;

@RunWith(RobolectricTestRunner.class)
public class AreaMapTest {

	/** The phone's geocoding service: answers a place name with the addresses set here. */
	@Implements(Geocoder.class)
	public static class GeocoderHost {
		/**
		 * The list is static so the test can fill it without an instance; because it outlives a
		 * single test, it must be cleared after use.
		 */
		static final List<Address> s_addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			// Returns a new list of at most maxResults entries; with maxResults 5 and one address
			// set, that one address comes back, and an empty list yields no results.
			return new ArrayList<Address>(s_addresses.subList(0, Math.min(maxResults, s_addresses.size())));
		}
	}

	/**
	 * Points are in microdegrees, so 35000000 is 35.0°; the edit test types "35.0" and "135.0" to
	 * move an area onto KYOTO.
	 */
	private static final GeoPoint KYOTO = new GeoPoint(35000000, 135000000);
	private static final GeoPoint OSAKA = new GeoPoint(34700000, 135500000);

	private ServiceController<AlermService> m_service;
	private Compass m_compass;
	private Intent m_toEntry;

	@Before
	public void setUp() {
		Fixtures.store(Fixtures.area("駅", 35681236, 139767125), Fixtures.area("港", 35690236, 139767125));
		m_service = Launch.bindAlermService();
		m_compass = Robolectric.buildActivity(Compass.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		m_service.destroy();
	}


	/** Opens the map as Compass's menu does. */
	private ActivityController<AreaMap> open() {
		// Compass's menu item 1 is the one that starts AreaMap for a result.
		shadowOf(m_compass).clickMenuItem(1);
		Intent intent = shadowOf(m_compass).getNextStartedActivityForResult().intent;
		// setup takes the activity through create, start and resume before the overlays are
		// inspected.
		ActivityController<AreaMap> c = Robolectric.buildActivity(AreaMap.class, intent).setup();
		idle();
		return c;
	}

	private static MapView map(AreaMap m) {
		return (MapView) m.findViewById(R.id.mapview);
	}

	private static int markers(AreaMap m) {
		int n = 0;
		// Only MyBalloonOverlay items count as markers; the centre mark and the my-location
		// overlay are skipped.
		for (Overlay o : map(m).getOverlays()) if (o instanceof MyBalloonOverlay) n += ((MyBalloonOverlay) o).size();
		return n;
	}

	private Entry entry(AreaMap m) {
		m_toEntry = shadowOf(m).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Entry.class, m_toEntry).setup().get();
	}

	private void answer(AreaMap m, Entry e) {
		shadowOf(m).receiveResult(m_toEntry, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	private static void tap(MapView mv, GeoPoint p) {
		// Pixels come from the map's current projection, so the map must already be centred where
		// wanted; balloon centres it before tapping.
		Point at = mv.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// The DOWN and UP events are at the same spot 50 ms apart, which makes a plain tap rather
		// than a drag.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		idle();
	}

	private static int stored() {
		return new SQLiteDML(RuntimeEnvironment.getApplication()).selectAll(EdArea.values()).get().size();
	}

	@Test
	public void opensWithAMarkerPerAreaAndTheCentreMark() {
		AreaMap m = open().get();
		// The centre mark is expected first in the overlay list, so it is drawn beneath the
		// markers.
		assertTrue(map(m).getOverlays().get(0) instanceof AreaMap.FixedLocationOverlay);
		assertEquals(2, markers(m));
	}

	/** Registers an area at p, the map's centre, titled in Entry and answered with OK. */
	private void register(AreaMap m, GeoPoint p, String title) {
		map(m).getController().setCenter(p);
		// On AreaMap, menu item 1 registers a new area at the map's centre and opens Entry.
		shadowOf(m).clickMenuItem(1);
		Entry e = entry(m);
		((EditText) e.findViewById(R.id.et_areaname)).setText(title);
		e.findViewById(R.id.btn_ok).performClick();
		answer(m, e);
	}

	/** Taps the marker at p, then its balloon: the Entry that opens. */
	private Entry balloon(AreaMap m, GeoPoint p) {
		MapView mv = map(m);
		mv.getController().setCenter(p);
		tap(mv, p);
		// The only child is the balloon added by onTap. Clicking its body must both open Entry and
		// remove the balloon, which leaves no children.
		assertEquals(1, mv.getChildCount());
		mv.findViewById(R.id.balloon_inner_layout).performClick();
		assertEquals(0, mv.getChildCount());
		return entry(m);
	}

	private static String title(Entry e) {
		return ((EditText) e.findViewById(R.id.et_areaname)).getText().toString();
	}

	@Test
	public void registerOpensEntryAtTheCentreAndEachNewMarkerOpensItsOwnArea() {
		AreaMap m = open().get();
		register(m, KYOTO, "京都");
		// Entry receives the centre latitude as an int in microdegrees: KYOTO's 35000000.
		assertEquals(35000000, m_toEntry.getIntExtra(EdArea.LATITUDE.getNm(), 0));
		register(m, OSAKA, "大阪");
		// The two areas from setUp plus the two registered here give four markers and four stored
		// rows.
		assertEquals(4, markers(m));
		assertEquals(4, stored());
		// Each rebuild of the markers leaves one my-location overlay following the GPS.
		int following = 0;
		LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS listeners that are MyLocationOverlay instances are counted; any other listener
		// is ignored.
		for (LocationListener l : shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
			if (l instanceof MyLocationOverlay) following++;
		}
		assertEquals(1, following);
		assertEquals("京都", title(balloon(m, KYOTO)));
		assertEquals("大阪", title(balloon(m, OSAKA)));
	}

	@Test
	public void balloonOfAnAreaRegisteredInThisVisitOpensEntryWhoseDeleteRemovesTheArea() {
		AreaMap m = open().get();
		register(m, KYOTO, "京都");
		Entry e = balloon(m, KYOTO);
		e.findViewById(R.id.btn_delete).performClick();
		idle();
		ok();
		answer(m, e);
		// After the deletion, only the two areas from setUp remain, both on the map and in the
		// table.
		assertEquals(2, markers(m));
		assertEquals(2, stored());
	}

	@Test
	public void editThroughTheBalloonLeavesOneMarkerAtTheNewPlace() {
		AreaMap m = open().get();
		// This is the point of the second area from setUp, so the balloon there opens 港.
		Entry e = balloon(m, new GeoPoint(35690236, 139767125));
		assertEquals("港", title(e));
		((EditText) e.findViewById(R.id.et_latitude)).setText("35.0");
		((EditText) e.findViewById(R.id.et_longitude)).setText("135.0");
		e.findViewById(R.id.btn_ok).performClick();
		answer(m, e);
		assertEquals(2, markers(m));
		assertEquals(2, stored());
		// The count stays at two and the balloon at KYOTO now opens 港, so the edit moved the
		// existing marker instead of adding one.
		assertEquals("港", title(balloon(m, KYOTO)));
	}

	@Test
	public void myLocationWarnsUntilThereIsAFixThenCentresOnIt() {
		LocationManager lm = (LocationManager) m_compass.getSystemService(Compass.LOCATION_SERVICE);
		// With GPS off, the first visit must warn alert_not_gps. That activity is then torn down
		// so the next open starts fresh.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<AreaMap> off = open();
		shadowOf(off.get()).clickMenuItem(0);
		assertEquals(m_compass.getString(R.string.alert_not_gps), ShadowToast.getTextOfLatestToast());
		off.pause().stop().destroy();

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AreaMap m = open().get();
		shadowOf(m).clickMenuItem(0);
		// With GPS on but no fix yet, the same item warns alert_wait_gps. After a fix at 35.0,
		// 135.0, it centres on 35000000 and 135000000.
		assertEquals(m_compass.getString(R.string.alert_wait_gps), ShadowToast.getTextOfLatestToast());
		Launch.feedFix(35.0, 135.0);
		shadowOf(m).clickMenuItem(0);
		assertEquals(35000000, map(m).getMapCenter().getLatitudeE6());
		assertEquals(135000000, map(m).getMapCenter().getLongitudeE6());
	}

	@Test
	@Config(shadows = GeocoderHost.class)
	public void searchCentresOnTheFirstAddressAndWarnsWhenNone() {
		AreaMap m = open().get();
		((EditText) m.findViewById(R.id.editText1)).setText("京都駅");
		m.findViewById(R.id.bt_search).performClick();
		// With the host list still empty, the search finds nothing and warns alert_not_address.
		assertEquals(m.getString(R.string.alert_not_address), ShadowToast.getTextOfLatestToast());

		Address kyoto = new Address(Locale.JAPAN);
		kyoto.setLatitude(34.985849);
		kyoto.setLongitude(135.758767);
		GeocoderHost.s_addresses.add(kyoto);
		m.findViewById(R.id.bt_search).performClick();
		// Cleared right after the click, so later searches and tests see an empty list.
		GeocoderHost.s_addresses.clear();
		assertEquals(34985849, map(m).getMapCenter().getLatitudeE6());
		// 34.985849° becomes 34985849 microdegrees at the centre, and the search also zooms to 18.
		assertEquals(18, map(m).getZoomLevel());
	}

	@Test
	public void zoomIsSavedOnPauseAndUsedAtTheNextStart() {
		ActivityController<AreaMap> c = open();
		// The first start uses zoom 15. Setting 12 and then pausing saves it, and the next open
		// reads it back.
		assertEquals(15, map(c.get()).getZoomLevel());
		map(c.get()).getController().setZoom(12);
		c.pause().stop().destroy();
		assertEquals(12, map(open().get()).getZoomLevel());
	}
}
