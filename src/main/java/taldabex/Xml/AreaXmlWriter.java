/*
 * Replaces Area.xml with the given Message list as soon as it is constructed, storing each message
 * as an item whose child tags are the ones AreaSaxFeedParser listens for. The list is serialized
 * into a string first, and the file is overwritten only after that succeeds. Any failure, during
 * serialization or writing, is printed and swallowed, leaving the caller no result to check.
 */
package taldabex.Xml;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import taldabex.bk.Message;

public class AreaXmlWriter {

	public AreaXmlWriter(Context context, List<Message> messages) {
		try {
			// openFileOutput below creates or truncates the file itself in MODE_PRIVATE, so the
			// previous contents are replaced in full each time.
			File file = new File(context.getFilesDir().getAbsolutePath() + "/" + AreaBaseFeedParser.FILEPATH);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Serialized before the file is opened, so a failure leaves the old contents.
			String writeString = write(messages);
			FileOutputStream fs = context
					.openFileOutput(AreaBaseFeedParser.FILEPATH,
							Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, which on Android is UTF-8, matching the
			// declared encoding.
			fs.write(writeString.getBytes());
			fs.flush();
			fs.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	private String write(List<Message> messages) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// <?xml version='1.0' encoding='UTF-8' standalone='yes' ?>
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", AreaBaseFeedParser.AREAS);
			// The number attribute holds the item count, for example 2 for two messages; the
			// parser ignores it.
			serializer.attribute("", "number", String.valueOf(messages.size()));
			for (Message msg : messages) {
				serializer.startTag("", AreaBaseFeedParser.ITEM);
				// Child order is free, since the parser matches listeners by tag name, but every
				// tag written here needs a matching listener or its value is dropped on reading.
				serializer.startTag("", AreaBaseFeedParser.TITLE);
				serializer.text(msg.getTitle());
				serializer.endTag("", AreaBaseFeedParser.TITLE);
				serializer.startTag("", AreaBaseFeedParser.ICON);
				serializer.text(String.valueOf(msg.getIcon()));
				serializer.endTag("", AreaBaseFeedParser.ICON);
				serializer.startTag("", AreaBaseFeedParser.DATE);
				serializer.text(msg.getDate());
				serializer.endTag("", AreaBaseFeedParser.DATE);
				serializer.startTag("", AreaBaseFeedParser.LATITUDE);
				// The parser reads latitude, longitude, territory and frequency back with
				// Integer.valueOf, so only whole-number text round-trips; a value written as 12.5
				// would end the parse of the whole file.
				serializer.text(String.valueOf(msg.getLatitude()));
				serializer.endTag("", AreaBaseFeedParser.LATITUDE);
				serializer.startTag("", AreaBaseFeedParser.LONGITUDE);
				serializer.text(String.valueOf(msg.getLongitude()));
				serializer.endTag("", AreaBaseFeedParser.LONGITUDE);
				serializer.startTag("", AreaBaseFeedParser.VISIBLE);
				serializer.text(msg.getvisible());
				serializer.endTag("", AreaBaseFeedParser.VISIBLE);
				serializer.startTag("", AreaBaseFeedParser.ALERT);
				serializer.text(msg.getalert());
				serializer.endTag("", AreaBaseFeedParser.ALERT);
				serializer.startTag("", AreaBaseFeedParser.TIMING);
				serializer.text(msg.gettiming());
				serializer.endTag("", AreaBaseFeedParser.TIMING);
				serializer.startTag("", AreaBaseFeedParser.TERRITORY);
				serializer.text(String.valueOf(msg.getterritory()));
				serializer.endTag("", AreaBaseFeedParser.TERRITORY);
				serializer.startTag("", AreaBaseFeedParser.FREQUENCY);
				serializer.text(String.valueOf(msg.getfrequency()));
				serializer.endTag("", AreaBaseFeedParser.FREQUENCY);
				serializer.startTag("", AreaBaseFeedParser.MSG);
				serializer.text(msg.getmsg());
				serializer.endTag("", AreaBaseFeedParser.MSG);
				serializer.startTag("", AreaBaseFeedParser.MAIL);
				serializer.text(msg.getmail());
				serializer.endTag("", AreaBaseFeedParser.MAIL);
				serializer.startTag("", AreaBaseFeedParser.MAILSEND);
				serializer.text(msg.getmailsend());
				serializer.endTag("", AreaBaseFeedParser.MAILSEND);
				serializer.endTag("", AreaBaseFeedParser.ITEM);
			}
			serializer.endTag("", AreaBaseFeedParser.AREAS);
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
