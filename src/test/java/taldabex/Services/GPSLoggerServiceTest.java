/*
 * Checks the location logger service. Once started with an intent, it shows a notification whose
 * text tells whether a fix has come yet, and it stores one location row per fix fed through
 * Launch.feedFix. A second test calls onStatusChanged directly and checks that the same
 * notification's title and icon follow the GPS provider's availability.
 */
package taldabex.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import taldabex.Launch;
import taldabex.Activity.R;
import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdLoc;
import taldabex.Object.Record;

@RunWith(RobolectricTestRunner.class)
public class GPSLoggerServiceTest {
	@Test
	public void eachFixLeavesALocationRow() {
		Application app = RuntimeEnvironment.getApplication();
		// startCommand(0, 1) delivers the intent with no flags and start id 1. The no-location
		// text is expected to be posted by then, before any fix.
		ServiceController<GPSLoggerService> service = Robolectric.buildService(GPSLoggerService.class,
				new Intent(app, GPSLoggerService.class)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.alert_not_location), shadowOf(nm).getNotification(GPSLoggerService.NOTIFICATION_ID)
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The first fix switches the notification text to the recording string.
		Launch.feedFix(35.681236, 139.767125);
		assertEquals(app.getString(R.string.info_recording), shadowOf(nm).getNotification(GPSLoggerService.NOTIFICATION_ID)
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(20));
		Launch.feedFix(35.691236, 139.777125);
		// Rows come back in insertion order: index 0 holds the first fix and index 1 the second.
		List<Record> rows = new SQLiteDML(app).selectAll(EdLoc.values()).get();
		assertEquals(2, rows.size());
		assertEquals("35.681236", rows.get(0).get(EdLoc.LATITUDE.getNm()));
		assertEquals("139.777125", rows.get(1).get(EdLoc.LONGITUDE.getNm()));
		// The test passes no accuracy, so this 12.0 is whatever Launch.feedFix puts into each fix,
		// stored as text.
		assertEquals("12.0", rows.get(1).get(EdLoc.ACCURARY.getNm()));
		service.destroy();
	}

	@Test
	public void gpsStatusReachesTheOngoingNotification() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is only created, not started; onStatusChanged is called by hand, so no
		// intent or fix is involved.
		GPSLoggerService service = Robolectric.buildService(GPSLoggerService.class).create().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// AVAILABLE gives the y title and the record icon. OUT_OF_SERVICE below replaces that
		// notification, under the same id, with the n title and the no_record icon.
		service.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
		Notification n = shadowOf(nm).getNotification(GPSLoggerService.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.info_gps_state_y), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.record, n.icon);
		service.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		n = shadowOf(nm).getNotification(GPSLoggerService.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.info_gps_state_n), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.no_record, n.icon);
	}
}
