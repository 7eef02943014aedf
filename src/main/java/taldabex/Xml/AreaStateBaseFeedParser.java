/*
 * Shared base for the area-state parser: it names the tags of AreaState.xml and opens that file
 * from app-private storage on construction, leaving the stream null when the file does not exist
 * yet.
 */
package taldabex.Xml;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class AreaStateBaseFeedParser implements AreaStateFeedParser{
	
	static final String AREAS = "Areas";
	static final String DATE = "date";
	static final String STATE = "state";
	static final String SEND = "send";
	static final String FILEPATH = "AreaState.xml";
	static final String ITEM = "item";
	FileInputStream m_fs;
	protected AreaStateBaseFeedParser(Context context)
	{
		try {
			m_fs = context.openFileInput(FILEPATH);
		} catch (FileNotFoundException e) {
		}
	}
	protected InputStream getInputStream()
	{
		return m_fs;
	}
}
