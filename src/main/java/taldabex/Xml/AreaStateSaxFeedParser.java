/*
 * Reads AreaState.xml into a list of AreaStateMessage entries, one per item element. A single
 * reused entry is filled from the date, state and send tags, and a copy is appended when each item
 * closes. The inherited stream is parsed once and closed; a missing file or a parse error returns
 * the items collected so far.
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

import taldabex.Object.AreaStateMessage;

public class AreaStateSaxFeedParser extends AreaStateBaseFeedParser {
	
	public AreaStateSaxFeedParser(Context context) {
		super(context);
	}
	
	public List<AreaStateMessage> parse() {
		
		final AreaStateMessage currentMessage = new AreaStateMessage();
		final List<AreaStateMessage> messages = new ArrayList<AreaStateMessage>();
		RootElement root = new RootElement(AREAS);
		Element item = root.getChild(ITEM);
		item.setEndElementListener(new EndElementListener(){
			public void end() {
				messages.add(currentMessage.copy());
			}
		});	
		item.getChild(DATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setDate(body);
			}
		});
		item.getChild(STATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				// Boolean.valueOf gives true only for "true" in any letter case and false for
				// anything else, so a bad value never stops the parse.
				currentMessage.setstate(Boolean.valueOf(body));
			}
		});
		item.getChild(SEND).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setsend(Boolean.valueOf(body));
			}
		});
		try {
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
