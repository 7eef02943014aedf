/*
 * Lists stored sent-message records, with date, state and area on one line, then number and name,
 * then the message text. onCreate loads every EdSendMail row through SQLiteDML and gives the
 * record list to EfficientAdapter. The adapter reuses row views through a ViewHolder tag and
 * collapses each row's ll3 section. Tapping a row opens or closes that section.
 */
package taldabex.Activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdSendMail;
import taldabex.Object.Record;
import taldabex.Object.Table;

public class SendMailList extends ListActivity{
	private SQLiteDML m_AreaTB;
	private Table m_table;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
	        super.onCreate(savedInstanceState);
	        
			m_AreaTB = new SQLiteDML(this);
			m_table = m_AreaTB.selectAll(EdSendMail.values());
			// An empty table gets a toast, but the adapter is still set, so the list shows empty.
			if(m_table.get().size()==0) Toast.makeText( this , R.string.alert_not_sendmail, Toast.LENGTH_SHORT ).show();
			setListAdapter(new EfficientAdapter(this, m_table.get()));
    	}catch(Exception e){
			Toast.makeText( this , e.getMessage(), Toast.LENGTH_SHORT ).show();
    	}
    }
    public void onListItemClick(ListView l, View v, int position, long id) {
    	try{
    		// getView hides ll3 again, so a recycled row starts closed.
    		LinearLayout ll3 = (LinearLayout)v.findViewById(R.id.ll3);
    		// If the layout has no ll3, this is null, and the exception ends in the toast below.
    		if(ll3.getVisibility()==View.GONE){
    			ll3.setVisibility(View.VISIBLE);
    		}else {
    			ll3.setVisibility(View.GONE);
    		}
    	}catch(Exception e){
    		Toast.makeText( this , e.getMessage(), Toast.LENGTH_SHORT ).show();
    	}
   }
    
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context m_context;
		private List<Record> m_table;
		public EfficientAdapter(Context context, List<Record> table) {
		  m_context = context;
		  mInflater = LayoutInflater.from(m_context);
		  m_table = table;
		}
		public int getCount() {
		  return m_table.size();
		}
		/**
		 * Returns the position, not the record, so a caller needing the Record must look it up by
		 * this index.
		 */
		public Object getItem(int position) {
		  return position;
		}
		public long getItemId(int position) {
		  return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder holder;
		  // With no recycled view, the row is inflated once and its four TextViews are cached in
		  // the tag, so later reuse skips findViewById.
		  if (convertView == null) {
		    convertView = mInflater.inflate(R.layout.sendmaillist, null);
		    holder = new ViewHolder();
		    holder.id          = (TextView)convertView.findViewById(R.id.tv_id);
		    holder.tv_1        = (TextView)convertView.findViewById(R.id.tv_1);
		    holder.tv_2        = (TextView)convertView.findViewById(R.id.tv_2);
		    holder.tv_3        = (TextView)convertView.findViewById(R.id.tv_3);
		    convertView.setTag(holder);
		  }
		  else {
		    holder = (ViewHolder) convertView.getTag();
		  }
		  Record rec = m_table.get(position);
		  String state = "";
		  // The SENT result code: RESULT_OK for a sent mail, an SmsManager error otherwise
		  switch(Integer.valueOf(rec.get(EdSendMail.STATE.getNm()))){
		    case RESULT_OK:
		    	state = "\u9001\u4fe1\u6e08\u307f";
		    	break;
		    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		    	state = "\u9001\u4fe1\u5931\u6557"+rec.get(EdSendMail.STATE.getNm());
		    	break;
		    case SmsManager.RESULT_ERROR_RADIO_OFF:
		    	state = "\u9001\u4fe1\u5931\u6557"+rec.get(EdSendMail.STATE.getNm());
		    	break;
		    case SmsManager.RESULT_ERROR_NULL_PDU:
		    	state = "\u9001\u4fe1\u5931\u6557"+rec.get(EdSendMail.STATE.getNm());
		    	break;
		    case SmsManager.RESULT_ERROR_NO_SERVICE:
		    	state = "\u9001\u4fe1\u5931\u6557"+rec.get(EdSendMail.STATE.getNm());
		    	break;
		  }
		  holder.id.setText(rec.get(EdSendMail.ID.getNm()));
		  // When state is empty, the single-space joins leave two spaces between the date and the
		  // area name.
		  holder.tv_1.setText(rec.get(EdSendMail.DATE.getNm())+" "+ state+" "+rec.get(EdSendMail.AREANM.getNm()));
		  holder.tv_2.setText(rec.get(EdSendMail.SEND.getNm())+"("+rec.get(EdSendMail.SENDNAME.getNm())+")");
		  holder.tv_3.setText(rec.get(EdSendMail.MSG.getNm()));
		  convertView.findViewById(R.id.ll3).setVisibility(View.GONE);
		
		  return convertView;
		}
		static class ViewHolder {
		  TextView id;
		  TextView tv_1;
		  TextView tv_2;
		  TextView tv_3;
		}
    }
}
