/*
 * Reads Area.xml into a list of Message objects using android.sax listeners. Each child element of
 * an item sets one field on a single shared Message, and the end of the item appends a copy of it
 * to the list. The stream from the base constructor is parsed once and then closed, so each
 * instance serves one parse call. A missing file or any parse error returns whatever items were
 * finished, possibly none.
 */
package taldabex.Xml;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import taldabex.bk.Message;

public class AreaSaxFeedParser extends AreaBaseFeedParser {
	
	public AreaSaxFeedParser(Context context) {
		super(context);
	}
	
	public List<Message> parse() {
		
		// Never reset between items, so a tag absent from one item keeps the value set by an
		// earlier item.
		final Message currentMessage = new Message();
		final List<Message> messages = new ArrayList<Message>();
		RootElement root = new RootElement(AREAS);
		// Only item elements directly under the Areas root are matched; other elements are
		// ignored.
		Element item = root.getChild(ITEM);
		item.setEndElementListener(new EndElementListener(){
			public void end() {
				messages.add(currentMessage.copy());
			}
		});
		item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setTitle(body);
			}
		});
		item.getChild(ICON).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setIcon(body);
			}
		});		
		item.getChild(DATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setDate(body);
			}
		});
		item.getChild(LATITUDE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				// Integer.valueOf throws on text such as 12.5 or an empty tag; the exception ends
				// the whole parse through the catch below, keeping only the items already added.
				currentMessage.setLatitude(Integer.valueOf(body));
			}
		});
		item.getChild(LONGITUDE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setLongitude(Integer.valueOf(body));
			}
		});
		item.getChild(VISIBLE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setvisible(body);
			}
		});
		item.getChild(ALERT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setalert(body);
			}
		});
		item.getChild(TIMING).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.settiming(body);
			}
		});
		item.getChild(TERRITORY).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setterritory(Integer.valueOf(body));
			}
		});
		item.getChild(FREQUENCY).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setfrequency(Integer.valueOf(body));
			}
		});
		item.getChild(MSG).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setmsg(body);
			}
		});
		item.getChild(MAIL).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setmail(body);
			}
		});
		item.getChild(MAILSEND).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setmailsend(body);
			}
		});
		
		try {
			// Without the file, nothing is parsed and the list comes back empty.
			if(getInputStream() != null)
				Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			
		} finally {
			// The stream opened by the constructor is read once and closed here.
			try {
				if(getInputStream() != null) getInputStream().close();
			} catch (IOException e) {
			}
		}
		return messages;
	}
}
