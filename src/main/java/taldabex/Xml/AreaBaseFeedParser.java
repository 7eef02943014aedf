/*
 * Shared base for the area XML parser: it names the tags of the Area.xml file that AreaXmlWriter
 * writes and the SAX parser reads, and it opens that file from the app's private storage when
 * constructed. A missing file is swallowed and leaves the stream null, which callers check before
 * parsing.
 */
package taldabex.Xml;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class AreaBaseFeedParser implements FeedParser{
	
	static final String ALERT = "alert";
	static final String AREAS = "Areas";
	static final String DATE = "date";
	static final String FILEPATH = "Area.xml";
	static final String LATITUDE = "Latitude";
	static final String LONGITUDE = "Longitude";
	static final String TIMING = "timing";
	static final String TITLE = "title";
	static final String VISIBLE = "visible";
	static final String TERRITORY	= "territory";
	static final String FREQUENCY	= "frequency";
	static final String MSG			= "msg";
	static final String MAIL		= "mail";
	static final String MAILSEND	= "mailsend";
	static final String ICON		= "Icon";
	static final String ITEM = "item";
	FileInputStream m_fs;
	protected AreaBaseFeedParser(Context context)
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
