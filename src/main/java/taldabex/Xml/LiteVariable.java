/*
 * Thin wrapper over SharedPreferences that commits each int or string write immediately through a
 * fresh editor, and reads ints, strings and booleans with a default supplied by the caller.
 */
package taldabex.Xml;

import android.content.SharedPreferences;

public class LiteVariable {
	
	public SharedPreferences m_pref;
	private	SharedPreferences.Editor m_editor;
	
	public LiteVariable(SharedPreferences pref)	{
		m_pref = pref;
	}
	public void write(String key, int value) {
		m_editor = m_pref.edit();
		m_editor.putInt(key, value);
		m_editor.commit();
	}
	public void write(String key, String value) {
		m_editor = m_pref.edit();
		m_editor.putString(key, value);
		m_editor.commit();
	}
	public void commit() {
		m_pref.edit().commit();		
	}
	public int		read(String key, int defvalue) {
		return m_pref.getInt(key, defvalue);
	}
	public String	read(String key, String defvalue) {
		return m_pref.getString(key, defvalue);
	}
	/**
	 * The default is unboxed, so passing null throws NullPointerException.
	 */
	public Boolean	read(String key, Boolean defvalue) {
		return m_pref.getBoolean(key, defvalue);
	}
	public void	clear() {
		m_pref.edit().clear().commit();
		// Commits an empty editor, which changes nothing after the clear above.
		commit();
	}
}
