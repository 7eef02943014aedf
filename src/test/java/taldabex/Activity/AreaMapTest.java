package taldabex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldabex.Fixtures.idle;
import static taldabex.Fixtures.ok;

import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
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
		static final List<Address> s_addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return new ArrayList<Address>(s_addresses.subList(0, Math.min(maxResults, s_addresses.size())));
		}
	}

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
		shadowOf(m_compass).clickMenuItem(1);
		Intent intent = shadowOf(m_compass).getNextStartedActivityForResult().intent;
		ActivityController<AreaMap> c = Robolectric.buildActivity(AreaMap.class, intent).setup();
		idle();
		return c;
	}

	private static MapView map(AreaMap m) {
		return (MapView) m.findViewById(R.id.mapview);
	}

	private static int markers(AreaMap m) {
		int n = 0;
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
		Point at = mv.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		idle();
	}

	private static int stored() {
		return new SQLiteDML(RuntimeEnvironment.getApplication()).selectAll(EdArea.values()).get().size();
	}

	@Test
	public void opensWithAMarkerPerAreaAndTheCentreMark() {
		AreaMap m = open().get();
		assertTrue(map(m).getOverlays().get(0) instanceof AreaMap.FixedLocationOverlay);
		assertEquals(2, markers(m));
	}

	@Test
	public void registerOpensEntryAtTheCentreAndOkAddsTheMarker() {
		AreaMap m = open().get();
		map(m).getController().setCenter(new GeoPoint(35000000, 135000000));
		shadowOf(m).clickMenuItem(1);
		Entry e = entry(m);
		assertEquals("35.0", ((EditText) e.findViewById(R.id.et_latitude)).getText().toString());
		((EditText) e.findViewById(R.id.et_areaname)).setText("京都");
		e.findViewById(R.id.btn_ok).performClick();
		answer(m, e);
		assertEquals(3, markers(m));
		assertEquals(3, stored());
	}

	@Test
	public void tappedMarkersBalloonOpensEntryWhoseDeleteRemovesTheArea() {
		AreaMap m = open().get();
		MapView mv = map(m);
		mv.getController().setCenter(new GeoPoint(35685000, 139767125));
		tap(mv, new GeoPoint(35690236, 139767125));
		assertEquals(1, mv.getChildCount());
		assertEquals("2,港", ((TextView) mv.findViewById(R.id.balloon_item_title)).getText().toString());
		mv.findViewById(R.id.balloon_inner_layout).performClick();
		Entry e = entry(m);
		assertEquals("港", ((EditText) e.findViewById(R.id.et_areaname)).getText().toString());
		assertEquals(0, mv.getChildCount());

		e.findViewById(R.id.btn_delete).performClick();
		idle();
		ok();
		answer(m, e);
		assertEquals(1, markers(m));
		assertEquals(1, stored());
	}

	@Test
	public void myLocationWarnsUntilThereIsAFixThenCentresOnIt() {
		LocationManager lm = (LocationManager) m_compass.getSystemService(Compass.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<AreaMap> off = open();
		shadowOf(off.get()).clickMenuItem(0);
		assertEquals(m_compass.getString(R.string.alert_not_gps), ShadowToast.getTextOfLatestToast());
		off.pause().stop().destroy();

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AreaMap m = open().get();
		shadowOf(m).clickMenuItem(0);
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
		assertEquals(m.getString(R.string.alert_not_address), ShadowToast.getTextOfLatestToast());

		Address kyoto = new Address(Locale.JAPAN);
		kyoto.setLatitude(34.985849);
		kyoto.setLongitude(135.758767);
		GeocoderHost.s_addresses.add(kyoto);
		m.findViewById(R.id.bt_search).performClick();
		GeocoderHost.s_addresses.clear();
		assertEquals(34985849, map(m).getMapCenter().getLatitudeE6());
		assertEquals(18, map(m).getZoomLevel());
	}

	@Test
	public void zoomIsSavedOnPauseAndUsedAtTheNextStart() {
		ActivityController<AreaMap> c = open();
		assertEquals(15, map(c.get()).getZoomLevel());
		map(c.get()).getController().setZoom(12);
		c.pause().stop().destroy();
		assertEquals(12, map(open().get()).getZoomLevel());
	}
}
