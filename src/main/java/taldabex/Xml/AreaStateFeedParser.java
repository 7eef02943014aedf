/*
 * Contract for a reader that returns the area-state entries stored in XML.
 */
package taldabex.Xml;

import java.util.List;

import taldabex.Object.AreaStateMessage;

public interface AreaStateFeedParser {

	List<AreaStateMessage> parse();
}
