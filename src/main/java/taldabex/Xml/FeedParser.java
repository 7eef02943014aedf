/*
 * Contract for a reader that returns the area messages stored in XML.
 */
package taldabex.Xml;

import java.util.List;

import taldabex.bk.Message;

public interface FeedParser {
	
	List<Message> parse();
}
