/*
 * Round-trips the app's XML files. Records are written by a writer whose constructor does the
 * writing, then read back by the matching SAX parser, and their fields, order and signs must come
 * back unchanged. Writer and parser take only the application, so they agree on the file without
 * the test naming it. For this class, Xml.parse is shadowed by XmlHost.
 */
package taldabex.Xml;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import taldabex.Object.AreaStateMessage;
import taldabex.bk.Message;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmlTest.XmlHost.class)
public class XmlTest {

	/** The phone's SAX parser: Robolectric's host lacks Android's native Expat. */
	@Implements(Xml.class)
	public static class XmlHost {
		/**
		 * Only this overload of Xml.parse is replaced; the class's other methods keep their usual
		 * shadow.
		 */
		@Implementation
		protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the JDK reader fill each element's localName for the
			// handler; without it, localName is left empty.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			// The encoding argument is ignored. With no encoding set on the InputSource, the
			// parser takes it from the stream's XML declaration or byte order mark.
			reader.parse(new InputSource(in));
		}
	}

	@Test
	public void areaXmlGivesBackTheMessagesWritten() {
		Application app = RuntimeEnvironment.getApplication();
		List<Message> written = new ArrayList<Message>();
		for (String title : new String[] {"駅", "港"}) {
			Message m = new Message();
			m.setTitle(title);
			m.setIcon("area_flag");
			m.setDate("2026/12/15 10:00");
			m.setLatitude(35681236);
			// A negative E6 longitude checks that the sign survives the round trip, asserted below
			// for 港.
			m.setLongitude(-139767125);
			m.setvisible("true");
			m.setalert("false");
			m.settiming("out");
			m.setterritory(500);
			m.setfrequency(1);
			m.setmsg(title + "です");
			m.setmail("true");
			m.setmailsend("09012345678");
			written.add(m);
		}
		// The writing happens in the constructor; the object itself is not kept.
		new AreaXmlWriter(app, written);
		List<Message> read = new AreaSaxFeedParser(app).parse();
		assertEquals(2, read.size());
		// Index 1 is 港, so records come back in the order they were written.
		assertEquals("港", read.get(1).getTitle());
		assertEquals(-139767125, read.get(1).getLongitude());
		assertEquals(500, read.get(1).getterritory());
		assertEquals("out", read.get(0).gettiming());
		assertEquals("駅です", read.get(0).getmsg());
		assertEquals("09012345678", read.get(0).getmailsend());
	}

	@Test
	public void areaStateXmlGivesBackTheStatesWritten() {
		Application app = RuntimeEnvironment.getApplication();
		List<AreaStateMessage> written = new ArrayList<AreaStateMessage>();
		for (int i = 0; i < 2; i++) {
			AreaStateMessage m = new AreaStateMessage();
			// The dates 10:00 and 10:01 tell the two records apart when their order is checked.
			m.setDate("2026/12/15 10:0" + i);
			// state is true only for the first record and send only for the second, so swapped
			// fields would fail the checks below.
			m.setstate(i == 0);
			m.setsend(i == 1);
			written.add(m);
		}
		new AreaStateXmlWriter(app, written);
		List<AreaStateMessage> read = new AreaStateSaxFeedParser(app).parse();
		assertEquals(2, read.size());
		assertEquals("2026/12/15 10:01", read.get(1).getDate());
		assertEquals(true, read.get(0).getstate());
		assertEquals(false, read.get(0).getsend());
		assertEquals(true, read.get(1).getsend());
	}
}
