/*
 * Checks Compass with AlermService bound. Fixes fed through Launch.feedFix must reach the accuracy
 * text and CompassView, and the zoom and toggle buttons must persist across a restart. The welcome
 * dialog must appear only once, and orientation events must turn the view only while the compass
 * toggle is on. The menu, foot, aim and alarm buttons must store areas, aim at one, and start or
 * stop the service. Activities started for a result are built separately and their results handed
 * back through receiveResult, and the view's fields are read directly to see what it draws.
 */
package taldabex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldabex.Fixtures.idle;
import static taldabex.Fixtures.ok;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import taldabex.Fixtures;
import taldabex.Launch;
import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.Record;
import taldabex.Object.Table;
import taldabex.Services.AlermService;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
	private Application m_app;
	private ServiceController<AlermService> m_service;

	@Before
	public void setUp() {
		m_app = RuntimeEnvironment.getApplication();
		// The service is bound again for each test and destroyed in tearDown.
		m_service = Launch.bindAlermService();
	}

	@After
	public void tearDown() {
		m_service.destroy();
	}

	private ActivityController<Compass> start() {
		ActivityController<Compass> c = Robolectric.buildActivity(Compass.class).setup();
		idle();
		return c;
	}


	private static CompassView view(Activity a) {
		return (CompassView) a.findViewById(R.id.MainView);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<String>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			// Only AlertDialogs are collected; a null message becomes the text "null" through
			// String.valueOf.
			if (d instanceof AlertDialog) messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		}
		return messages;
	}

	private Table areas() {
		return new SQLiteDML(m_app).selectAll(EdArea.values());
	}

	@Test
	public void fixShowsAccuracyAndSpeedAndReachesTheView() {
		Compass a = start().get();
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		assertEquals("精度:12m\n速度:36km", ((TextView) a.findViewById(R.id.tv_accuarary)).getText().toString());
		assertEquals(Fixtures.LAT, view(a).m_Location.getLatitude(), 0);
	}

	@Test
	public void zoomButtonsStepWithinBoundsAndZoomIsRestored() {
		ActivityController<Compass> c = start();
		Compass a = c.get();
		// Zoom starts at 7. The minus button raises the number and plus lowers it, so 7 goes to 8,
		// then to 6 after two plus presses. Ten more plus presses stop at 2, and twenty minus
		// presses stop at 14.
		assertEquals(7, view(a).getzoom());
		click(a, R.id.ib_zoomminus);
		assertEquals(8, view(a).getzoom());
		click(a, R.id.ib_zoomplus);
		click(a, R.id.ib_zoomplus);
		assertEquals(6, view(a).getzoom());
		for (int i = 0; i < 10; i++) click(a, R.id.ib_zoomplus);
		assertEquals(2, view(a).getzoom());
		for (int i = 0; i < 20; i++) click(a, R.id.ib_zoomminus);
		assertEquals(14, view(a).getzoom());
		c.pause().stop().destroy();
		// The value 14 survives pause, stop and destroy, and a new start reads it back.
		assertEquals(14, view(start().get()).getzoom());
	}

	@Test
	public void togglesAreSavedAndRestoredAndEcoDimsTheWindow() {
		ActivityController<Compass> c = start();
		Compass a = c.get();
		float before = a.getWindow().getAttributes().screenBrightness;
		click(a, R.id.bt_eco);
		// Eco sets the window brightness to 0.1, and turning eco off must restore the value read
		// before it was turned on.
		assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 0.001);
		assertTrue(view(a).m_ecomode);
		click(a, R.id.bt_eco);
		assertEquals(before, a.getWindow().getAttributes().screenBrightness, 0.001);
		// All three toggles are left on before the restart.
		click(a, R.id.bt_eco);
		click(a, R.id.bt_sleep);
		click(a, R.id.bt_compass);
		c.pause().stop().destroy();

		Compass again = start().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.bt_eco)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.bt_sleep)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.bt_compass)).isChecked());
		assertEquals(0.1f, again.getWindow().getAttributes().screenBrightness, 0.001);
		// With the sleep toggle restored on, the window must have FLAG_KEEP_SCREEN_ON set.
		assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void firstStartShowsTheWelcomeOnce() {
		String welcome = m_app.getString(R.string.info_app_first);
		// The first start must show info_app_first. Once it is torn down and the record of shown
		// dialogs is reset, a second start must not show it again.
		start().pause().stop().destroy();
		assertTrue(shownMessages().contains(welcome));
		ShadowDialog.reset();
		start();
		// contains is used because other dialogs may also be shown on start.
		assertFalse(shownMessages().contains(welcome));
	}

	@Test
	public void orientationTurnsTheViewOnlyWithTheCompassToggleOn() {
		SensorManager sm = (SensorManager) m_app.getSystemService(Application.SENSOR_SERVICE);
		// The orientation sensor is added before start so Compass can find it when it registers
		// its listeners.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(sensor);
		Compass a = start().get();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {90, 0, 0}).build());
		// With the toggle off, an azimuth of 90 leaves m_direction at 0; after turning the toggle
		// on, the same event gives 90.
		assertEquals(0f, view(a).m_direction, 0);
		click(a, R.id.bt_compass);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {90, 0, 0}).build());
		assertEquals(90f, view(a).m_direction, 0);
	}

	@Test
	public void controlButtonHidesAndShowsTheBar() {
		Compass a = start().get();
		View bar = a.findViewById(R.id.ll_controll);
		assertEquals(View.VISIBLE, bar.getVisibility());
		click(a, R.id.ib_controll);
		// Each press of ib_controll flips the bar between VISIBLE and GONE.
		assertEquals(View.GONE, bar.getVisibility());
		click(a, R.id.ib_controll);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** Marks the fix through the menu, titles it in Entry and answers OK; the intent to Entry. */
	private Intent markNow(Compass a, String title) {
		// Compass's menu item 2 marks the current fix and opens Entry.
		shadowOf(a).clickMenuItem(2);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		Entry entry = Robolectric.buildActivity(Entry.class, intent).setup().get();
		((TextView) entry.findViewById(R.id.et_areaname)).setText(title);
		click(entry, R.id.btn_ok);
		// RESULT_OK is passed explicitly together with Entry's result intent.
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
		return intent;
	}

	private static List<String> idsAndTitles(Table table) {
		List<String> list = new ArrayList<String>();
		// Joining the key and the title, for example "1駅", lets one list comparison check ids,
		// titles and order together.
		for (Record rec : table.get()) list.add(rec.GetKeyValue() + rec.get(EdArea.TITLE.getNm()));
		return list;
	}

	/** Compass's table, which the view draws, holds the stored areas under their ids. */
	private void assertViewHoldsTheStoredAreas(Compass a, int count) {
		List<String> stored = idsAndTitles(areas());
		assertEquals(count, stored.size());
		// Matching the view's table shows the view was handed a refreshed table after each store.
		assertEquals(stored, idsAndTitles(view(a).m_table));
	}

	@Test
	public void markNowOpensEntryAtTheFixAndOkStoresEachArea() {
		Compass a = start().get();
		shadowOf(a).clickMenuItem(2);
		// With no fix yet, the menu item starts nothing.
		assertNull(shadowOf(m_app).getNextStartedActivity());

		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		Intent intent = markNow(a, "東京駅");
		// A fix given in degrees reaches Entry as microdegrees: 35681236 and 139767125.
		assertEquals(35681236, intent.getIntExtra(EdArea.LATITUDE.getNm(), 0));
		assertEquals(139767125, intent.getIntExtra(EdArea.LONGITUDE.getNm(), 0));
		markNow(a, "有楽町");
		assertViewHoldsTheStoredAreas(a, 2);
		// Rows come back in insertion order, so the first mark is first.
		assertEquals("東京駅", areas().get().get(0).get(EdArea.TITLE.getNm()));
	}

	@Test
	public void footButtonStoresEachFixTitledWithTheTime() {
		Compass a = start().get();
		// Before the first fix there is nothing to mark.
		click(a, R.id.ib_foot);
		assertEquals(0, areas().get().size());
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		click(a, R.id.ib_foot);
		click(a, R.id.ib_foot);
		assertViewHoldsTheStoredAreas(a, 2);
		Record rec = areas().get().get(0);
		// The title is two digits, a slash and two digits, then a space and two digits, a colon
		// and two digits.
		assertTrue(rec.get(EdArea.TITLE.getNm()).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		// Foot marks always get the area_gnome_apps icon, and their latitude is stored as
		// microdegree text.
		assertEquals("area_gnome_apps", rec.get(EdArea.ICON.getNm()));
		assertEquals("35681236", rec.get(EdArea.LATITUDE.getNm()));
	}

	/** Presses aim and answers the chooser with OK, after tapping the row at item unless it is -1. */
	private static void aim(Compass a, int item) {
		click(a, R.id.ib_aim);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		AreaDialog chooser = Robolectric.buildActivity(AreaDialog.class, intent).setup().get();
		// An item of -1 clicks no row, which leaves the chooser's default checked row.
		if (item >= 0) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		ok();
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
	}

	@Test
	public void aimShowsTheChosenAreasTitleAndDistanceUntilPressedAgain() {
		Fixtures.store(Fixtures.area("駅", 35681236, 139767125));
		Compass a = start().get();
		// The fix at 35.690236 makes markNow store 港 at that latitude, north of 駅.
		Launch.feedFix(35.690236, Fixtures.LON);
		markNow(a, "港");
		// OK alone aims at the row shown checked, the first.
		aim(a, -1);
		// 35.685 lies between the two areas; the aim text must still name 駅.
		Launch.feedFix(35.685, Fixtures.LON);
		assertEquals("駅", ((TextView) a.findViewById(R.id.tv_aim)).getText().toString());
		// Pressing ib_aim while aiming ends aim mode; aim(a, 1) then picks the second row, 港.
		click(a, R.id.ib_aim);
		aim(a, 1);
		// The chooser lists both stored areas.
		assertEquals(2, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);

		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_aim).getVisibility());
		assertEquals("港", ((TextView) a.findViewById(R.id.tv_aim)).getText().toString());
		// From Fixtures.LAT, 35.681236, to 港 at 35.690236 is 0.009° of latitude on the same
		// longitude, shown as "999m".
		assertEquals("999m", ((TextView) a.findViewById(R.id.tv_aim_distance)).getText().toString());
		assertTrue(view(a).m_isAimMode);

		click(a, R.id.ib_aim);
		assertFalse(view(a).m_isAimMode);
		assertEquals(View.GONE, a.findViewById(R.id.ll_aim).getVisibility());
	}

	@Test
	public void alarmListsTheAreaHoldingTheFixThenStartsAndStopsTheService() {
		Fixtures.store(Fixtures.area("駅", 35681236, 139767125), Fixtures.area("遠く", 36681236, 139767125));
		Compass a = start().get();
		// Robolectric lists the bind of onCreate among the started services.
		shadowOf(m_app).getNextStartedService();
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		// The foot button stores the fix as a third area at the same spot as 駅.
		click(a, R.id.ib_foot);
		click(a, R.id.ib_alerm);
		ok();
		String check = String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// Only 駅 is listed: 遠く lies one degree further north, and the foot mark is not in the
		// check message.
		assertEquals(m_app.getString(R.string.dialog_alerm_check) + "\n・駅\n", check);
		ok();
		assertEquals(AlermService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
		// Two areas from the fixtures plus the foot mark make three rows.
		assertEquals(3, areas().get().size());

		click(a, R.id.ib_alerm);
		// A second press of the alarm button stops the service it started.
		assertEquals(AlermService.class.getName(), shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
	}
}
