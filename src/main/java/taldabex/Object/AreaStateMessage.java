/*
 * Holds a date string and two flags, state and send, and converts them to and from an Android
 * Bundle under the KEY_ constants. getBundle and setBundle use the same keys, so a round trip
 * restores all three fields.
 */
package taldabex.Object;

import android.os.Bundle;

public class AreaStateMessage {
	private String m_date;
	private Boolean m_state;
	private Boolean m_send;
	public final static String KEY_DATE = "date";
	public final static String KEY_STATE = "state";
	public final static String KEY_SEND = "send";

	/**
	 * Both flags start false, which keeps them non-null for the unboxing in getBundle.
	 */
	public AreaStateMessage(){
		m_state = false;
		m_send = false;
	}

	public String getDate() {
		return m_date;
	}
	public void setDate(String date) {
		m_date = date;
	}
	public Boolean getstate() {
		return m_state;
	}
	public void setstate(Boolean state) {
		m_state = state;
	}
	public Boolean getsend() {
		return m_send;
	}
	public void setsend(Boolean send) {
		m_send = send;
	}

	// メッセージをバンドルに変換
	public Bundle getBundle(){
		Bundle bundle = new Bundle();
		bundle.putString(KEY_DATE, getDate());
		bundle.putBoolean(KEY_STATE,getstate());
		bundle.putBoolean(KEY_SEND,getsend());
		return bundle;
	}

	// バンドルからメッセージに変換
	public void setBundle(Bundle bundle){
		this.setDate(bundle.getString(KEY_DATE));
		// A missing key reads back as false, matching the constructor's defaults.
		this.setstate(bundle.getBoolean(KEY_STATE));
		this.setsend(bundle.getBoolean(KEY_SEND));
	}

	// オブジェクトコピー
	public AreaStateMessage copy(){
		// Fields are copied by reference; String and Boolean are immutable, so the copy does not
		// change when this object is later reassigned.
		AreaStateMessage Copy = new AreaStateMessage();
		Copy.m_date = this.m_date;
		Copy.m_state = this.m_state;
		Copy.m_send =this.m_send;
		return Copy;
	}
}
