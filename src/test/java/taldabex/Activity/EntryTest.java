/*
 * Drives the Entry screen, which edits one stored area, through Robolectric and checks what
 * reaches its fields and what comes back in the result Intent. Each test builds a record with
 * stored() and passes its Bundle as the launch extras through open(). It then clicks and reads
 * views, and result() presses OK and hands back the returned extras. Icons and SendDialog, which
 * Entry starts for a result, are built from the Intent Entry asked to start, and their result is
 * fed back by hand with receiveResult, standing in for the framework's return trip.
 */
package taldabex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldabex.Fixtures.idle;
import static taldabex.Fixtures.ok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import taldabex.Fixtures;
import taldabex.Object.EdArea;
import taldabex.Object.Record;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

	/** The phone's contacts: a few phone numbers. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with the same two rows, whatever the Uri, selection or order. Each
		 * requested column gets the id, name or number of its row, and any other column gets an
		 * empty string. The projection must not be null, because both the cursor and the loop read
		 * it.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			String[][] rows = {{"1", "父", "09011112222"}, {"2", "母", "09033334444"}};
			for (String[] row : rows) {
				MatrixCursor.RowBuilder b = c.newRow();
				for (String col : projection) b.add(col.equals("_id") ? row[0] : col.equals("display_name") ? row[1] : col.equals("data1") ? row[2] : "");
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The provider takes no writes: inserts give null, and deletes or updates report zero
		 * rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The area is written to the database first, so it gets id 1 in the fresh database. The alert
	 * settings are then put only on the in-memory record: they reach Entry through the Intent
	 * extras and are never stored.
	 */
	private static Record stored() {
		Record rec = Fixtures.store(Fixtures.area("駅", 35681236, 139767125)).get().get(0);
		rec.put(EdArea.TERRITORY.getNm(), "500");
		rec.put(EdArea.TIMING.getNm(), "out");
		rec.put(EdArea.FREQUENCY.getNm(), "1");
		rec.put(EdArea.MAIL.getNm(), "true");
		rec.put(EdArea.MAILSEND.getNm(), "09011112222");
		return rec;
	}

	/**
	 * setup() runs create, start and resume, so the views are filled from the extras before the
	 * caller reads them.
	 */
	private static Entry open(Record rec) {
		return Robolectric.buildActivity(Entry.class, new Intent().putExtras(rec.getBundle())).setup().get();
	}


	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks OK and fails unless Entry set RESULT_OK, so callers must first leave the form in a
	 * state Entry accepts.
	 */
	private static Bundle result(Entry e) {
		e.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		return shadowOf(e).getResultIntent().getExtras();
	}

	@Test
	public void loadedValuesShow() {
		Entry e = open(stored());
		assertEquals("駅", text(e, R.id.et_areaname));
		// Latitude is held in microdegrees and shown in degrees: 35681236 becomes "35.681236".
		assertEquals("35.681236", text(e, R.id.et_latitude));
		assertEquals("139.767125", text(e, R.id.et_longitude));
		// The stored territory "500" selects spinner position 3.
		assertEquals(3, ((Spinner) e.findViewById(R.id.sp_territory)).getSelectedItemPosition());
		assertEquals(R.id.rb_timing_out, ((RadioGroup) e.findViewById(R.id.rg_timing)).getCheckedRadioButtonId());
		assertEquals(R.id.rb_frequency_1, ((RadioGroup) e.findViewById(R.id.rg_frequency)).getCheckedRadioButtonId());
		assertTrue(((ToggleButton) e.findViewById(R.id.bt_alert)).isChecked());
		assertEquals(View.VISIBLE, e.findViewById(R.id.ll_mail).getVisibility());
		assertEquals("09011112222", text(e, R.id.et_mailsend));
		assertTrue(e.findViewById(R.id.btn_delete).isEnabled());
	}

	@Test
	public void okReturnsEveryFieldWithDegreesInMicrodegrees() {
		Entry e = open(stored());
		((EditText) e.findViewById(R.id.et_areaname)).setText("港");
		// An empty latitude keeps the screen open with the edits.
		((EditText) e.findViewById(R.id.et_latitude)).setText("");
		// With latitude empty, OK neither finishes the screen nor clears what was typed.
		e.findViewById(R.id.btn_ok).performClick();
		assertFalse(e.isFinishing());
		assertEquals("港", text(e, R.id.et_areaname));
		((EditText) e.findViewById(R.id.et_latitude)).setText("35.5");
		((EditText) e.findViewById(R.id.et_longitude)).setText("-139.25");
		((EditText) e.findViewById(R.id.et_msg)).setText("着");
		((RadioGroup) e.findViewById(R.id.rg_timing)).check(R.id.rb_timing_in);
		((RadioGroup) e.findViewById(R.id.rg_frequency)).check(R.id.rb_frequency_x);
		// One click on this toggle makes VISIBLE come back as "false" below.
		e.findViewById(R.id.bt_visible).performClick();
		Bundle b = result(e);
		assertEquals(1, b.getInt(EdArea.ID.getNm()));
		assertEquals("港", b.getString(EdArea.TITLE.getNm()));
		// Degrees go back as microdegrees: 35.5 × 1,000,000 = 35500000, and -139.25 gives
		// -139250000, so negative values keep their sign.
		assertEquals(35500000, b.getInt(EdArea.LATITUDE.getNm()));
		assertEquals(-139250000, b.getInt(EdArea.LONGITUDE.getNm()));
		assertEquals("in", b.getString(EdArea.TIMING.getNm()));
		// The rb_frequency_x button comes back as the number 9.
		assertEquals(9, b.getInt(EdArea.FREQUENCY.getNm()));
		assertEquals("着", b.getString(EdArea.MSG.getNm()));
		assertEquals("false", b.getString(EdArea.VISIBLE.getNm()));
		assertEquals("true", b.getString(EdArea.ALERT.getNm()));
		assertEquals("true", b.getString(EdArea.MAIL.getNm()));
		assertEquals("true", b.getString(EdArea.SENDSTATE.getNm()));
		// The territory was not touched on screen, so it keeps the 500 that was loaded.
		assertEquals(500, b.getInt(EdArea.TERRITORY.getNm()));
	}

	@Test
	public void territoryFromTheSpinnerAndIconFromIconsComeBack() {
		Entry e = open(stored());
		((Spinner) e.findViewById(R.id.sp_territory)).setSelection(5);
		e.findViewById(R.id.btn_icon).performClick();
		// Reads the Intent Entry passed to startActivityForResult, which carries the current icon
		// name; Icons is then built from that same Intent.
		Intent toIcons = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals("area_flag", toIcons.getStringExtra(EdArea.ICON.getNm()));
		Icons icons = Robolectric.buildActivity(Icons.class, toIcons).setup().get();
		GridView grid = (GridView) icons.findViewById(R.id.myGrid);
		assertEquals(71, grid.getAdapter().getCount());
		// Tapping grid position 2 picks area_alert3, which Icons sets as its result.
		grid.performItemClick(null, 2, 2);
		// Passing the same Intent back lets Entry match the result to its request, as the
		// framework would.
		shadowOf(e).receiveResult(toIcons, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());

		Bundle b = result(e);
		// Spinner position 5 gives the territory in metres, 5000, with the label "5km".
		assertEquals(5000, b.getInt(EdArea.TERRITORY.getNm()));
		assertEquals("5km", b.getString(EdArea.TERRITORYSTR.getNm()));
		assertEquals("area_alert3", b.getString(EdArea.ICON.getNm()));
	}

	@Test
	public void deleteAsksThenReturnsResultDelete() {
		Entry e = open(stored());
		e.findViewById(R.id.btn_delete).performClick();
		// Runs the posted work so the question dialog is shown before its message is read.
		idle();
		assertEquals(e.getString(R.string.dialog_question_delete), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertFalse(e.isFinishing());
		// Until the user answers, Entry stays open. The positive answer ends it with RESULT_DELETE
		// and the area's id, so the caller knows which record to drop.
		ok();
		assertEquals(Entry.RESULT_DELETE, shadowOf(e).getResultCode());
		assertEquals(1, shadowOf(e).getResultIntent().getIntExtra(EdArea.ID.getNm(), 0));
	}

	/** Opens SendDialog and answers it with OK, after tapping the row at item unless it is -1. */
	private static void chooseContact(Entry e, int item) {
		e.findViewById(R.id.bt_mailsend).performClick();
		Intent toSend = shadowOf(e).getNextStartedActivityForResult().intent;
		SendDialog send = Robolectric.buildActivity(SendDialog.class, toSend).setup().get();
		// SendDialog shows the contacts as a list; clickOnItem checks a row before OK, while -1
		// leaves the default choice.
		if (item >= 0) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		ok();
		// Feeds SendDialog's code and Intent to Entry under the Intent that started it.
		shadowOf(e).receiveResult(toSend, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
	}

	@Test
	public void contactChosenInSendDialogFillsTheMailFields() {
		// Registered under the contacts authority before Entry opens, so SendDialog's query
		// reaches the two rows above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Entry e = open(stored());
		// OK alone takes the contact shown checked, the first.
		chooseContact(e, -1);
		assertEquals("父", text(e, R.id.et_mailsendname));
		// Row 1 is the second contact, so both the number and the name change to its values.
		chooseContact(e, 1);
		assertEquals("09033334444", text(e, R.id.et_mailsend));
		assertEquals("母", text(e, R.id.et_mailsendname));
	}
}
