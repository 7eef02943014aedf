/*
 * Runs the alarm service under Robolectric against areas kept in the app's database, and checks
 * what one pass over a location fix leaves behind: callbacks carrying area ids, a notification,
 * flags in the stored area row, SMS messages and their logged results. setUp stores one SMS area
 * before the service is created, binds to the service and registers a callback that collects every
 * update value. Areas stored after that are read only after updateAll. Each test feeds a fix, then
 * lets pass() run out the service's five-second waits until the expected number of callbacks has
 * arrived. report() then plays back the phone's answer to a sent SMS.
 */
package taldabex.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;

import taldabex.Fixtures;
import taldabex.Launch;
import taldabex.Activity.R;
import taldabex.Activity.SendMailList;
import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.EdSendMail;
import taldabex.Object.Record;

@RunWith(RobolectricTestRunner.class)
public class AlermServiceTest {
	private Application m_app;
	private ServiceController<AlermService> m_service;
	private IfLocationManagerService m_binder;
	/**
	 * A thread-safe list, because update may be called from the service's worker thread while
	 * pass() reads the size on the test thread. The list is never cleared, so the count given to
	 * pass() is a total since setUp.
	 */
	private final List<String> m_updated = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		// This area is stored before create(), so it is already in the table the service reads at
		// start; its id is 1, as the expected callbacks show. Later areas need updateAll.
		Fixtures.store(mailArea("駅", 35681236, "09012345678"));
		m_service = Robolectric.buildService(AlermService.class).create();
		m_binder = IfLocationManagerService.Stub.asInterface(m_service.get().onBind(new Intent()));
		m_binder.registerCallback(new IfLocationManagerServiceCallback.Stub() {
			public void update(String value) {
				m_updated.add(value);
			}
		});
	}

	@After
	public void tearDown() {
		m_service.destroy();
	}

	/** An area that sends its message by SMS to number, once. */
	private static Record mailArea(String title, int latE6, String number) {
		Record rec = Fixtures.area(title, latE6, 139767125);
		rec.put(EdArea.MAIL.getNm(), "true");
		rec.put(EdArea.MAILSEND.getNm(), number);
		rec.put(EdArea.MAILSENDNAME.getNm(), "母");
		rec.put(EdArea.FREQUENCY.getNm(), "1");
		return rec;
	}

	/** What the phone answers with once the last SMS has gone out. */
	private static PendingIntent lastSent() {
		// The shadow keeps only the most recent SMS. A test that needs an earlier one must take
		// its PendingIntent before the next send, as eachSmsResultIsLoggedOnceForItsOwnArea does
		// with port.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
	}

	/** The phone reports an SMS's result. */
	private void report(PendingIntent sent, int result) {
		// Replays the PendingIntent's saved intent as an ordered broadcast with result as its
		// result code, which is how the phone hands a send outcome to its receiver. Idling the
		// main looper runs that receiver before the test reads its effects.
		m_app.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, result, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The service's waits of five seconds run out: the clock moves on and its thread wakes. */
	private void pass(int updates) throws InterruptedException {
		// Up to 100 rounds. Each moves the shadow clock 6 seconds, past one five-second wait,
		// interrupts the thread named LocationManagerService so it stops sleeping, and gives it 50
		// ms of real time. The loop stops once the total number of callbacks reaches updates; if
		// it never does, the loop gives up and the test's assertions fail.
		for (int i = 0; i < 100 && m_updated.size() < updates; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("LocationManagerService")) t.interrupt();
			}
			Thread.sleep(50);
		}
		// Runs any work the service posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Record stored(String id) {
		return new SQLiteDML(m_app).select(EdArea.values(), EdArea.ID.getNm(), id);
	}

	@Test
	public void passInsideAnAreaNotifiesSendsTheSmsAndCallsBack() throws Exception {
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		pass(1);
		// One callback, whose value 1 is the id of the area stored in setUp.
		assertEquals("[1]", m_updated.toString());

		NotificationManager nm = (NotificationManager) m_app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(AlermService.LEAVE_ID);
		assertEquals("駅100m" + m_app.getString(R.string.info_territory_in), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// No ringtone chosen in Config: the default sound.
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);

		Record rec = stored("1");
		assertEquals("true", rec.get(EdArea.SENDSTATE.getNm()));
		assertEquals("true", rec.get(EdArea.STATE.getNm()));
		assertEquals("false", rec.get(EdArea.ALERT.getNm()));

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("09012345678", sms.getDestinationAddress());
		assertEquals("駅に着きました", sms.getText());

		// Reports success so SendMailList has a sent row; its first row must end with the status
		// text and the area title.
		report(lastSent(), Activity.RESULT_OK);
		SendMailList list = Robolectric.buildActivity(SendMailList.class).setup().get();
		ListView lv = list.getListView();
		// getView with no convert view inflates the first row on its own, without laying out the
		// list.
		TextView row = (TextView) list.getListAdapter().getView(0, null, lv).findViewById(R.id.tv_1);
		assertTrue(row.getText().toString().endsWith(" 送信済み 駅"));
	}

	@Test
	public void notificationOpensLeaveMsgWithTheAreasTitle() throws Exception {
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		pass(1);
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Application.NOTIFICATION_SERVICE);
		// The shadow application records the started intent instead of launching anything. That
		// intent then builds LeaveMsg, so its extras must carry the area's title.
		shadowOf(nm).getNotification(AlermService.LEAVE_ID).contentIntent.send();
		Intent opened = shadowOf(m_app).getNextStartedActivity();
		LeaveMsg msg = Robolectric.buildActivity(LeaveMsg.class, opened).setup().get();
		assertEquals("駅", ((TextView) msg.findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void updateAllMakesTheNextPassReadTheTableAgain() throws Exception {
		// Stored after the service was created, with no mail settings. updateAll makes the next
		// pass include it, so pass(2) can wait for a second callback, its id 2.
		Fixtures.store(Fixtures.area("港", 35681236, 139767125));
		m_binder.updateAll();
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		pass(2);
		assertTrue(m_updated.contains("2"));
	}

	@Test
	public void anAreaWhoseSmsCannotGoOutIsStillSavedAndReported() throws Exception {
		// An empty phone number means no SMS can go out, yet this area still gets a callback and
		// its SENDSTATE is saved.
		Fixtures.store(mailArea("港", 35681236, ""));
		m_binder.updateAll();
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		pass(2);
		assertEquals("[1, 2]", m_updated.toString());
		assertEquals("true", stored("2").get(EdArea.SENDSTATE.getNm()));
	}

	@Test
	public void eachSmsResultIsLoggedOnceForItsOwnArea() throws Exception {
		// Two more SMS areas, ids 2 and 3: 港 at the same point as 駅, and 空港 further north.
		Fixtures.store(mailArea("港", 35681236, "08098765432"), mailArea("空港", 35690236, "07011112222"));
		m_binder.updateAll();
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		pass(2);
		// 駅 and 港 are entered in one pass; 港's result comes back last, 駅's not at all.
		PendingIntent port = lastSent();
		// 駅 and 港 are left, 空港 is entered.
		Launch.feedFix(35.690236, Fixtures.LON);
		// The three transitions of this pass add their callbacks to the 2 from the first pass, so
		// the total to wait for is 5.
		pass(5);
		// The two results arrive in the opposite order to their sends: one failure, then one
		// success.
		report(lastSent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		report(port, Activity.RESULT_OK);
		List<String> rows = new ArrayList<String>();
		for (Record row : new SQLiteDML(m_app).selectAll(EdSendMail.values()).get()) {
			// Each row becomes area, number and state; sorting makes the check independent of row
			// order.
			rows.add(row.get(EdSendMail.AREANM.getNm()) + " " + row.get(EdSendMail.SEND.getNm()) + " " + row.get(EdSendMail.STATE.getNm()));
		}
		Collections.sort(rows);
		// There is one row each for 港 and 空港, each with its own number and outcome, whatever the
		// arrival order. 駅, whose result never came back, has no row.
		assertEquals("[港 08098765432 -1, 空港 07011112222 1]", rows.toString());
	}
}
