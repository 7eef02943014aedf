package taldabex.Services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.EdSendMail;
import taldabex.Object.Record;

/**
 * Sends one SMS per area record and logs the send result as an EdSendMail row when the SENT
 * broadcast comes back.
 */
public class SendSms {
	private SQLiteDML		m_sqlitedml;
	private SmsManager		m_smsManager;
	private Context			m_context;
	private Record			m_record;

	public SendSms(Context context, SQLiteDML sqlitedml) {

		m_context = context;
		m_smsManager = SmsManager.getDefault();
		m_sqlitedml = sqlitedml;
	}

	public void send(Record rec) {

		try {

			m_record = rec;
			// Each area's SMS has its own SENT action, so a result reaches only its own receiver.
			String SENT = "SMS_SENT" + m_record.get(EdArea.ID.getNm());
			PendingIntent sentPI = PendingIntent.getBroadcast(m_context, 0,
					new Intent(SENT), 0);

			// ---when the SMS has been sent---
			m_context.registerReceiver(new BroadcastReceiver() {
				// Each receiver keeps the record its own SMS was sent for; a later send does not
				// change it.
				private final Record m_record = SendSms.this.m_record;

				@Override
				public void onReceive(Context arg0, Intent arg1) {
					// Builds the log row from the area record; this rec shadows the send
					// parameter.
					Record rec = new Record(EdSendMail.values());
					rec.put(EdSendMail.DATE.getNm(), rec.getnow());
					rec.put(EdSendMail.AREAID.getNm(),
							m_record.get(EdArea.ID.getNm()));
					rec.put(EdSendMail.AREANM.getNm(),
							m_record.get(EdArea.TITLE.getNm()));
					rec.put(EdSendMail.SEND.getNm(),
							m_record.get(EdArea.MAILSEND.getNm()));
					rec.put(EdSendMail.SENDNAME.getNm(),
							m_record.get(EdArea.MAILSENDNAME.getNm()));
					rec.put(EdSendMail.MSG.getNm(),
							m_record.get(EdArea.MSG.getNm()));
					// Result code of the SENT broadcast, stored as its decimal text.
					rec.put(EdSendMail.STATE.getNm(),
							String.valueOf(getResultCode()));
					m_sqlitedml.update(rec);
					// One row per SMS: the receiver goes once it has logged.
					m_context.unregisterReceiver(this);
				}
			}, new IntentFilter(SENT));

			m_smsManager.sendTextMessage(
					m_record.get(EdArea.MAILSEND.getNm()), null,
					m_record.get(EdArea.MSG.getNm()), sentPI, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
