/*
 * Replaces AreaState.xml with the given entries as soon as it is constructed; the object holds no
 * state afterwards. The list is first turned into a string, using the same tag names the
 * area-state parser reads, and then written over the file in app-private storage. Errors are
 * printed and swallowed, so callers get no signal of failure.
 */
package taldabex.Xml;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import taldabex.Object.AreaStateMessage;

public class AreaStateXmlWriter {

	public AreaStateXmlWriter(Context context, List<AreaStateMessage> messages) {
		try {
			File file = new File(context.getFilesDir().getAbsolutePath() + "/" + AreaStateBaseFeedParser.FILEPATH);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Serialized before the file is opened, so a failure leaves the old contents.
			String writeString = write(messages);
			FileOutputStream fs = context
					.openFileOutput(AreaStateBaseFeedParser.FILEPATH,
							Context.MODE_PRIVATE);
			fs.write(writeString.getBytes());
			fs.flush();
			fs.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	private String write(List<AreaStateMessage> messages) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// <?xml version='1.0' encoding='UTF-8' standalone='yes' ?>
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", AreaBaseFeedParser.AREAS);
			// The number attribute records the entry count, for example 3 for three entries; the
			// parser does not read it.
			serializer.attribute("", "number", String.valueOf(messages.size()));
			for (AreaStateMessage msg : messages) {
				serializer.startTag("", AreaBaseFeedParser.ITEM);
				// The DATE, AREAS and ITEM constants come from the area parser but hold the same
				// tag names as the state parser's own.
				serializer.startTag("", AreaBaseFeedParser.DATE);
				serializer.text(msg.getDate());
				serializer.endTag("", AreaBaseFeedParser.DATE);
				serializer.startTag("", AreaStateBaseFeedParser.STATE);
				// Written as text that Boolean.valueOf in the parser reads back.
				serializer.text(String.valueOf(msg.getstate()));
				serializer.endTag("", AreaStateBaseFeedParser.STATE);
				serializer.startTag("", AreaStateBaseFeedParser.SEND);
				serializer.text(String.valueOf(msg.getsend()));
				serializer.endTag("", AreaStateBaseFeedParser.SEND);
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
