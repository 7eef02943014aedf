/*
 * Follows one crash through the app's error reporting. An exception thrown on the main thread is
 * passed to the default handler, and the next start offers to send it. The log list then shows it,
 * and a later start no longer asks. The default handler is cleared before each test, so only the
 * handler that starting Compass installs receives the crash; the previous handler is restored
 * afterwards.
 */
package taldabex.Object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static taldabex.Fixtures.idle;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import taldabex.Launch;
import taldabex.Activity.Compass;
import taldabex.Activity.ErrLogList;
import taldabex.Activity.R;
import taldabex.Services.AlermService;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporteTest {
	/**
	 * The JVM's handler from before the test, put back in tearDown.
	 */
	private Thread.UncaughtExceptionHandler m_before;
	/**
	 * The service whose binder Compass binds to; it is destroyed after each test.
	 */
	private ServiceController<AlermService> m_service;

	@Before
	public void setUp() {
		// A fresh process: no handler of the app's yet.
		m_before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
		m_service = Launch.bindAlermService();
	}

	@After
	public void tearDown() {
		m_service.destroy();
		Thread.setDefaultUncaughtExceptionHandler(m_before);
	}


	private static Compass startCompass() {
		Compass a = Robolectric.buildActivity(Compass.class).setup().get();
		// Runs what Compass posted at start, which is where its dialogs are shown.
		idle();
		return a;
	}

	@Test
	public void crashIsRecordedOfferedAtTheNextStartAndListed() {
		Application app = RuntimeEnvironment.getApplication();
		startCompass();
		// Posted to the main looper, so the exception is thrown while the looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		try {
			// Robolectric rethrows the exception from idle(); reaching fail() means it was not
			// thrown.
			idle();
			fail();
		} catch (IllegalStateException e) {
			// Android hands what the main thread did not catch to the default handler.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}

		// Clears the shown-dialog list, so the search below sees only dialogs from this start.
		ShadowDialog.reset();
		Compass a = startCompass();
		AlertDialog ask = null;
		// Finds the report question among all shown dialogs; if it is missing, ask stays null and
		// the click below throws.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (app.getString(R.string.dialog_bug_report_message).equals(shadowOf((AlertDialog) d).getMessage())) ask = (AlertDialog) d;
		}
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The app's send Intent arrives wrapped in a chooser, as its EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text holds the throwing class and method as Class#method, then the exception's class
		// and message on the next line.
		assertTrue(text, text.contains("ErrorReporteTest$1#run\njava.lang.IllegalStateException: boom"));

		// Menu item 7 starts ErrLogList, which is then built from that started Intent.
		shadowOf(a).clickMenuItem(7);
		ErrLogList list = Robolectric.buildActivity(ErrLogList.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// One crash gives one log row.
		assertEquals(1, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertTrue(((TextView) row.findViewById(R.id.tv_2)).getText().toString().endsWith("ErrorReporteTest$1#run"));
		// Clicking a row makes its detail part visible.
		list.onListItemClick(list.getListView(), row, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll3).getVisibility());

		// A third start must show no report question, so answering once clears the offer.
		ShadowDialog.reset();
		startCompass();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(!app.getString(R.string.dialog_bug_report_message).equals(shadowOf((AlertDialog) d).getMessage()));
		}
	}
}
