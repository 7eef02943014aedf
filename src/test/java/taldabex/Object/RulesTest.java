/*
 * Unit checks on the app's model classes, each test standing alone. They cover JudgmentAlerm's
 * alarm, mail and release rules, TwoPointsInfo's distances, GeoPointToPixel's screen mapping and
 * zoom, DrawCanvas drawing on a real bitmap, SQLiteDML storage, and the key-replacing lists.
 * Records and GeoPoints take positions in microdegrees, while setters that take doubles take
 * degrees.
 */
package taldabex.Object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.maps.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import taldabex.Fixtures;
import taldabex.Activity.R;
import taldabex.DbMgr.SQLiteDML;
import taldabex.bk.Message;
import taldabex.bk.MessageList;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Longitude is fixed at Fixtures' point, so latE6 alone sets the distance: 35681236 is the
	 * phone's own spot, and 35690236, 9000 microdegrees north, is about 1 km away.
	 */
	private static Record at(int latE6, String timing, String state, String sendstate) {
		Record rec = Fixtures.area("駅", latE6, 139767125);
		rec.put(EdArea.TIMING.getNm(), timing);
		rec.put(EdArea.STATE.getNm(), state);
		rec.put(EdArea.SENDSTATE.getNm(), sendstate);
		return rec;
	}

	/**
	 * The phone is always at Fixtures.LAT and LON, so only the record changes between calls.
	 */
	private static JudgmentAlerm judge(Record rec) {
		JudgmentAlerm ja = new JudgmentAlerm();
		ja.SetMyLocation(Fixtures.LAT, Fixtures.LON);
		ja.setmsg(rec);
		return ja;
	}

	private static String minutesAgo(int minutes) {
		// Writes a time the given number of minutes back, in the app's own date format; for 2 that
		// is now minus 120000 ms.
		return new SimpleDateFormat(Message.DATE_PATTERN).format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	@Test
	public void judgmentAlermFollowsTimingSendstateMailAndRelease() {
		// inside a 100 m territory, state not yet recorded
		JudgmentAlerm ja = judge(at(35681236, "in", "false", "false"));
		// Inside, but with state "false": the judgement asks for the state to be updated and reads
		// the area as inside, without an alarm.
		assertTrue(ja.isupdstate());
		assertEquals("true", ja.getisInTerritory());
		assertFalse(ja.isalerm());
		// With state "true" and nothing sent, an "in" area raises the alarm; once sendstate is
		// "true" it no longer does.
		assertTrue(judge(at(35681236, "in", "true", "false")).isalerm());
		assertFalse(judge(at(35681236, "in", "true", "true")).isalerm());
		// 1 km away: outside
		assertEquals("false", judge(at(35690236, "out", "false", "false")).getisInTerritory());
		// For an "out" area 1 km away, state "false" raises the alarm and "true" does not.
		assertTrue(judge(at(35690236, "out", "false", "false")).isalerm());
		assertFalse(judge(at(35690236, "out", "true", "false")).isalerm());
		Record off = at(35681236, "in", "true", "false");
		off.put(EdArea.ALERT.getNm(), "false");
		// ALERT "false" stops the alarm that the same record would otherwise raise.
		assertFalse(judge(off).isalerm());

		Record mail = at(35681236, "in", "true", "false");
		assertFalse(judge(mail).ismail());
		mail.put(EdArea.MAIL.getNm(), "true");
		// Mail is offered only when MAIL is "true".
		assertTrue(judge(mail).ismail());

		// sent, then out of an "in" area: released only a minute after the send
		Record sent = at(35681236, "in", "false", "true");
		sent.put(EdArea.LASTSENDDATE.getNm(), minutesAgo(0));
		assertFalse(judge(sent).isrelease());
		sent.put(EdArea.LASTSENDDATE.getNm(), minutesAgo(2));
		// Release needs sendstate "true", state "false" and a last send over a minute ago: 0
		// minutes is too soon, while 2 is enough.
		assertTrue(judge(sent).isrelease());
		sent.put(EdArea.STATE.getNm(), "true");
		assertFalse(judge(sent).isrelease());
	}

	@Test
	public void twoPointsInfoGivesDistanceTextAndTerritory() {
		TwoPointsInfo info = new TwoPointsInfo();
		info.setgp1(35.0, 135.0);
		info.setgp2(35.003, 135.0);
		// 0.003 degrees of latitude is about 333 m, shown in whole metres.
		assertEquals("333m", info.getstrdistance());
		info.setTerritory(500);
		// A 500 m territory contains the 333 m point, and a 100 m territory does not.
		assertTrue(info.isInTerritory());
		info.setTerritory(100);
		assertFalse(info.isInTerritory());
		info.setgp2(35.03, 135.0);
		// From 1 km upward the text is in km with three significant digits: 3.33, 33.3, and 111
		// for one degree.
		assertEquals("3.33km", info.getstrdistance());
		info.setgp2(35.3, 135.0);
		assertEquals("33.3km", info.getstrdistance());
		info.setgp2(36.0, 135.0);
		assertEquals("111km", info.getstrdistance());
	}

	@Test
	public void geoPointToPixelGivesDirectionKeepsZoomBoundsAndFindsOffScreen() {
		GeoPointToPixel p = new GeoPointToPixel(480, 800);
		p.setgp1(new GeoPoint(35000000, 135000000));
		// 9009 microdegrees north is about 1 km. At the default zoom it lies straight up at
		// direction 0, 50 pixels above the centre.
		p.setgp2(new GeoPoint(35009009, 135000000));
		assertEquals(0, p.m_direction, 0.01);
		assertEquals(0, p.getx());
		assertEquals(-50, p.gety(), 0);
		// 10870 microdegrees east at latitude 35 is also about 1 km, at direction 90.
		p.setgp2(new GeoPoint(35000000, 135010870));
		assertEquals(90, p.m_direction, 0.01);
		// Zoom is kept within bounds; after these two calls the test expects 8.
		p.setzoom(1);
		p.setzoom(15);
		assertEquals(8, p.getzoom());
		p.setzoom(14);
		assertEquals(14, p.getzoom());
		// Each zoom has its own scale label: 14 gives "200.0km" and 2 gives "20.0m".
		assertEquals("200.0km", p.getremarks());
		p.setzoom(2);
		assertEquals("20.0m", p.getremarks());
		// At zoom 2 the 1 km target falls outside the screen; at zoom 7 it is inside.
		assertTrue(p.isOver());
		p.setzoom(7);
		assertFalse(p.isOver());
		// Turning the view 90 degrees brings the eastern target straight up, 100 pixels away at
		// zoom 7.
		p.rotate(90);
		assertEquals(0, p.getx());
		assertEquals(-100, p.gety(), 1);
		// A target 5 degrees north is far: the aim zooms out.
		p.setgp2(new GeoPoint(40000000, 135000000));
		assertTrue(p.isAimZoomOut());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawCanvasDrawsAreasAtTheirPlaceDimsHiddenOnesAndAimsWithALine() {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap flag = BitmapFactory.decodeResource(app.getResources(), R.drawable.area_flag);
		// One area about 1 km north of the point (35.0, 135.0) that drawArea is given; its id 1
		// matches the 1 passed to setAimMode.
		Record north = Fixtures.area("北", 35009009, 135000000);
		north.put(EdArea.ID.getNm(), "1");
		Table table = new Table();
		table.add(north);

		Bitmap shown = draw(table, false);
		// At zoom 7 the area sits 100 pixels above the centre (240, 400), so its flag's pixel (20,
		// 20) lands at (240, 300).
		assertEquals(flag.getPixel(20, 20), shown.getPixel(240, 300));

		north.put(EdArea.VISIBLE.getNm(), "false");
		// A hidden area is still drawn, but with an alpha of about 70.
		assertEquals(70, Color.alpha(draw(table, false).getPixel(240, 300)), 1);

		north.put(EdArea.VISIBLE.getNm(), "true");
		// Aiming draws a line from the centre toward the area, so its midpoint (240, 350) turns
		// yellow; setting the top byte ignores the line's alpha.
		int line = draw(table, true).getPixel(240, 350);
		assertEquals(Color.YELLOW, line | 0xFF000000);
		// Without aim, that same pixel stays empty.
		assertEquals(0, Color.alpha(shown.getPixel(240, 350)));
	}

	private static Bitmap draw(Table table, boolean aim) {
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Moves the origin to the bitmap's centre, so the given point (35.0, 135.0) draws at (240,
		// 400).
		canvas.translate(240, 400);
		DrawCanvas dc = new DrawCanvas(RuntimeEnvironment.getApplication(), 480, 800);
		dc.set_canvas(canvas);
		dc.set_table(table);
		dc.setecomode(false);
		dc.setAimMode(aim, 1);
		dc.set_zoom(7);
		dc.drawArea(35.0, 135.0);
		return bmp;
	}

	@Test
	public void sqliteDmlInsertsUpdatesSelectsAndDeletes() {
		SQLiteDML dml = new SQLiteDML(RuntimeEnvironment.getApplication());
		Record rec = Fixtures.area("駅", 35681236, 139767125);
		// A null MAILSEND is stored and read back as the string "null".
		rec.put(EdArea.MAILSEND.getNm(), null);
		dml.update(rec);
		// The first insert writes the new key back into the record, so the next update changes
		// that row instead of adding one.
		assertEquals("1", rec.GetKeyValue());
		rec.put(EdArea.TITLE.getNm(), "東京駅");
		dml.update(rec);
		dml.update(Fixtures.area("港", 35690236, 139767125));
		Table all = dml.selectAll(EdArea.values());
		assertEquals(2, all.get().size());
		Record first = dml.select(EdArea.values(), EdArea.ID.getNm(), "1");
		assertEquals("null", first.get(EdArea.MAILSEND.getNm()));
		assertEquals("東京駅", first.get(EdArea.TITLE.getNm()));

		// Deleting id 1 leaves only the second area, id 2.
		dml.delete(first);
		assertEquals(1, dml.selectAll(EdArea.values()).get().size());
		assertEquals("2", dml.selectAll(EdArea.values()).get().get(0).GetKeyValue());
	}

	@Test
	public void tableAndMessageListReplaceByKeyAndRemove() {
		Table table = new Table();
		Record a = Fixtures.area("A", 0, 0);
		a.put(EdArea.ID.getNm(), "1");
		Record b = Fixtures.area("B", 0, 0);
		b.put(EdArea.ID.getNm(), "2");
		Record a2 = Fixtures.area("A2", 0, 0);
		a2.put(EdArea.ID.getNm(), "1");
		table.add(a);
		table.add(b);
		// Adding a record whose key is already present replaces it: the size stays 2, and the
		// newer record now sits at the end.
		table.add(a2);
		assertEquals(2, table.get().size());
		assertEquals("A2", table.get().get(1).get(EdArea.TITLE.getNm()));
		// remove reports whether a record with that key was there, so a second try gives false.
		assertTrue(table.remove("2"));
		assertFalse(table.remove("2"));
		assertNull(table.get("2"));

		MessageList list = new MessageList();
		Message m1 = new Message();
		m1.setid(1);
		m1.setTitle("A");
		Message m2 = new Message();
		m2.setid(2);
		Message m1b = new Message();
		m1b.setid(1);
		m1b.setTitle("A2");
		list.add(m1);
		list.add(m2);
		list.add(m1b);
		// MessageList keeps one message per id the same way, with the later add winning.
		assertEquals(2, list.get().size());
		assertEquals("A2", list.get(1).getTitle());
		assertTrue(list.remove(2));
		assertFalse(list.remove(2));
	}
}
