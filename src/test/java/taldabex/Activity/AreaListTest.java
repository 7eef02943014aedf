/*
 * Exercises AreaList against two stored areas with AlermService bound. A row tap must start Entry
 * for a result. The test builds that Entry, presses its buttons, and hands its result code and
 * intent back to the list through receiveResult. m_toEntry carries the started intent from tap to
 * answer, so answer is valid only after a tap. Stored rows are read back through SQLiteDML to
 * check what Entry saved.
 */
package taldabex.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static taldabex.Fixtures.idle;
import static taldabex.Fixtures.ok;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import taldabex.Fixtures;
import taldabex.Launch;
import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.Table;
import taldabex.Services.AlermService;

@RunWith(RobolectricTestRunner.class)
public class AreaListTest {
	private ServiceController<AlermService> m_service;
	private AreaList m_list;
	private Intent m_toEntry;

	@Before
	public void setUp() {
		Fixtures.store(Fixtures.area("駅", 35681236, 139767125), Fixtures.area("港", 35690236, 139767125));
		// The service is bound before the activity starts, and tearDown destroys it so no test
		// inherits it.
		m_service = Launch.bindAlermService();
		m_list = Robolectric.buildActivity(AreaList.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		m_service.destroy();
	}

	private View row(int position) {
		ListView lv = m_list.getListView();
		// Passing no convertView builds a fresh row, so each call reflects the adapter's current
		// data.
		return m_list.getListAdapter().getView(position, null, lv);
	}

	/** Taps a row and returns the Entry it opens. */
	private Entry tap(int position) {
		View row = row(position);
		// The row, the position and the id passed are all the same index.
		m_list.getListView().performItemClick(row, position, position);
		m_toEntry = shadowOf(m_list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Entry.class, m_toEntry).setup().get();
	}

	private void answer(Entry e) {
		shadowOf(m_list).receiveResult(m_toEntry, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	private Table stored() {
		return new SQLiteDML(RuntimeEnvironment.getApplication()).selectAll(EdArea.values());
	}

	@Test
	public void rowOpensEntryAndOkUpdatesTheArea() {
		assertEquals(2, m_list.getListAdapter().getCount());
		assertEquals("港", ((TextView) row(1).findViewById(R.id.tv_area)).getText().toString());
		Entry e = tap(1);
		assertEquals("港", ((EditText) e.findViewById(R.id.et_areaname)).getText().toString());
		((EditText) e.findViewById(R.id.et_areaname)).setText("新港");
		// Pressing bt_alert before OK flips the alarm setting of the edited area, so its saved row
		// shows a different territory text from 駅's.
		e.findViewById(R.id.bt_alert).performClick();
		e.findViewById(R.id.btn_ok).performClick();
		answer(e);
		// Areas are keyed by their id as text; the second area stored in setUp is expected under
		// "2".
		assertEquals("新港", stored().get("2").get(EdArea.TITLE.getNm()));
		assertEquals("新港", ((TextView) row(1).findViewById(R.id.tv_area)).getText().toString());
		// Its alarm is off now: a row recycled from 駅, whose alarm is on, shows no territory.
		View recycled = m_list.getListAdapter().getView(1, row(0), m_list.getListView());
		// Feeding row(0) back as convertView checks that getView blanks tv_territory instead of
		// keeping the text left in the recycled view.
		assertEquals("", ((TextView) recycled.findViewById(R.id.tv_territory)).getText().toString());
	}

	@Test
	public void deleteInEntryRemovesTheArea() {
		Entry e = tap(0);
		e.findViewById(R.id.btn_delete).performClick();
		idle();
		// The delete is confirmed through ok before the result is handed back, after which both
		// the table and the adapter drop from two to one.
		ok();
		answer(e);
		assertEquals(1, stored().get().size());
		assertEquals(1, m_list.getListAdapter().getCount());
	}
}
