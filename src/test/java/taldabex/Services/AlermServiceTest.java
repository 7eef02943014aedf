package taldabex.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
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
import taldabex.Object.Record;

@RunWith(RobolectricTestRunner.class)
public class AlermServiceTest {
	private Application m_app;
	private ServiceController<AlermService> m_service;
	private IfLocationManagerService m_binder;
	private final List<String> m_updated = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		Record rec = Fixtures.area("駅", 35681236, 139767125);
		rec.put(EdArea.MAIL.getNm(), "true");
		rec.put(EdArea.MAILSEND.getNm(), "09012345678");
		rec.put(EdArea.MAILSENDNAME.getNm(), "母");
		rec.put(EdArea.FREQUENCY.getNm(), "1");
		Fixtures.store(rec);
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

	/** The service's waits of five seconds run out: the clock moves on and its thread wakes. */
	private void pass(int updates) throws InterruptedException {
		for (int i = 0; i < 100 && m_updated.size() < updates; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("LocationManagerService")) t.interrupt();
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Record stored(String id) {
		return new SQLiteDML(m_app).select(EdArea.values(), EdArea.ID.getNm(), id);
	}

	@Test
	public void passInsideAnAreaNotifiesSendsTheSmsAndCallsBack() throws Exception {
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		pass(1);
		assertEquals("[1]", m_updated.toString());

		NotificationManager nm = (NotificationManager) m_app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(AlermService.LEAVE_ID);
		assertEquals("駅100m" + m_app.getString(R.string.info_territory_in), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		Record rec = stored("1");
		assertEquals("true", rec.get(EdArea.SENDSTATE.getNm()));
		assertEquals("true", rec.get(EdArea.STATE.getNm()));
		assertEquals("false", rec.get(EdArea.ALERT.getNm()));

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("09012345678", sms.getDestinationAddress());
		assertEquals("駅に着きました", sms.getText());

		// The phone reports the SMS as sent.
		Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
		m_app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		SendMailList list = Robolectric.buildActivity(SendMailList.class).setup().get();
		ListView lv = list.getListView();
		TextView row = (TextView) list.getListAdapter().getView(0, null, lv).findViewById(R.id.tv_1);
		assertTrue(row.getText().toString().endsWith(" 送信済み 駅"));
	}

	@Test
	public void notificationOpensLeaveMsgWithTheAreasTitle() throws Exception {
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		pass(1);
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Application.NOTIFICATION_SERVICE);
		shadowOf(nm).getNotification(AlermService.LEAVE_ID).contentIntent.send();
		Intent opened = shadowOf(m_app).getNextStartedActivity();
		LeaveMsg msg = Robolectric.buildActivity(LeaveMsg.class, opened).setup().get();
		assertEquals("駅", ((TextView) msg.findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void updateAllMakesTheNextPassReadTheTableAgain() throws Exception {
		Fixtures.store(Fixtures.area("港", 35681236, 139767125));
		m_binder.updateAll();
		Launch.feedFix(Fixtures.LAT, Fixtures.LON);
		pass(2);
		assertTrue(m_updated.contains("2"));
	}
}
