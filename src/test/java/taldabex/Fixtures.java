/*
 * Shared helpers. area() builds a full area record, and store() saves records with SQLiteDML and
 * reads every stored area back. idle() and ok() step the main looper so that posted work and
 * dialog clicks take effect.
 */
package taldabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.Record;
import taldabex.Object.Table;

/** Stored areas, as Entry's OK would leave them, and the main looper's turns. */
public class Fixtures {
	/**
	 * The same point as the 35681236 and 139767125 microdegrees used by the areas, given in
	 * degrees.
	 */
	public static final double LAT = 35.681236;
	public static final double LON = 139.767125;

	/** An area at (latE6, lonE6) with alert on, timing "in", territory 100 m. */
	public static Record area(String title, int latE6, int lonE6) {
		// No id is set, so SQLiteDML.update inserts the record and assigns the next key.
		Record rec = new Record(EdArea.values());
		rec.put(EdArea.TITLE.getNm(), title);
		rec.put(EdArea.ICON.getNm(), "area_flag");
		rec.put(EdArea.DATE.getNm(), rec.getnow());
		rec.put(EdArea.LATITUDE.getNm(), String.valueOf(latE6));
		rec.put(EdArea.LONGITUDE.getNm(), String.valueOf(lonE6));
		rec.put(EdArea.ALERT.getNm(), "true");
		rec.put(EdArea.MSG.getNm(), title + "に着きました");
		rec.put(EdArea.SENDSTATE.getNm(), "false");
		rec.put(EdArea.STATE.getNm(), "false");
		return rec;
	}

	/**
	 * The returned table holds every area in the database, not only the ones passed here, so
	 * earlier stores appear too.
	 */
	public static Table store(Record... recs) {
		SQLiteDML dml = new SQLiteDML(RuntimeEnvironment.getApplication());
		for (Record rec : recs) dml.update(rec);
		return dml.selectAll(EdArea.values());
	}

	/** Runs what the main looper has due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the latest dialog's positive button, as the user's OK. */
	public static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's effects are posted, so the looper is run before the caller looks at them.
		idle();
	}
}
