/*
 * Lists the stored areas with their icon, title, alert, mail and visibility indicators, and opens
 * one for editing when tapped. onCreate loads every area row into m_table, sets the adapter and
 * binds to AlermService. Once connected, a callback is registered, and each update(value) looks up
 * the row with that ID, appends it and rebuilds the adapter. A tapped row starts Entry with that
 * record. onActivityResult then writes back the edited record or deletes it and reloads the whole
 * table, and onDestroy unregisters the callback and unbinds.
 */
package taldabex.Activity;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.ErrorReporte;
import taldabex.Object.Record;
import taldabex.Object.Table;
import taldabex.Services.AlermService;
import taldabex.Services.IfLocationManagerService;
import taldabex.Services.IfLocationManagerServiceCallback;

public class AreaList extends ListActivity{
	/**
	 * Request code for Entry. Results carrying any other code are ignored.
	 */
	private final int REQ_CODE_AREALIST = 3;
	/**
	 * Shared by the adapter, the service callback and result handling. Reloads replace it
	 * wholesale, while the callback appends to whichever instance is current.
	 */
	private Table m_table;
	private SQLiteDML m_AreaTB;
	private IfLocationManagerService m_ServiceIf;
	private ServiceConnection m_ServiceConn = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try{
				m_ServiceIf = IfLocationManagerService.Stub.asInterface(service);
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				// Registration happens only once the connection exists, and onDestroy undoes it.
				m_ServiceIf.registerCallback(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Left null so that onDestroy skips unregistering after the service has gone away.
			m_ServiceIf = null;
		}

	};
	
	private IfLocationManagerServiceCallback callback = new IfLocationManagerServiceCallback.Stub(){
		@Override
		public void update(String value) throws RemoteException {
			// value is used as an area ID, and the matching record is appended rather than
			// replacing an existing entry.
			Record rec = m_AreaTB.select(EdArea.values(), EdArea.ID.getNm(), value);
			m_table.add(rec);
			
			// A fresh adapter over the updated list replaces the old one.
			setListAdapter(new EfficientAdapter(AreaList.this, m_table.get()));
			getListView().invalidate();
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);

			
			ErrorReporte.setup(this);
			
			m_AreaTB = new SQLiteDML(this);
			m_table = m_AreaTB.selectAll(EdArea.values());
			// An empty table only shows a hint, and the empty adapter is still set below.
			if(m_table.get().size()==0){
				Toast.makeText(this, R.string.alert_not_area, Toast.LENGTH_SHORT).show();
			}
			setListAdapter(new EfficientAdapter(this, m_table.get()));
			
			try{
				Intent intent = new Intent(this, AlermService.class);
				// The flags lack BIND_AUTO_CREATE, so this call does not create the service, and
				// the connection arrives only if the service exists.
				bindService(intent, m_ServiceConn, Context.BIND_NOT_FOREGROUND);
			}catch(Exception e){
			}finally{
				// Runs whether or not the bind succeeded.
				ErrorReporte.bugreport(this);
			}
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	//リストが選択されたときに呼ばれる
	@Override
	public void onListItemClick(ListView l, View v, int position ,long id){
    	try{
			// The ID text set in getView is the lookup key, so the position argument goes unused.
			TextView t = (TextView)v.findViewById(R.id.tv_id);
			Record rec = m_table.get(t.getText().toString());
			onActivity(rec);
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void onActivity(Record rec){
		Intent intent = new Intent();
		// The target name is built from this class's package, so Entry must live in the same
		// package as AreaList.
		intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".Entry");
		// Entry receives the whole record as extras, and its result sends the fields back the same
		// way.
		intent.putExtras(rec.getBundle());
		
		startActivityForResult(intent, REQ_CODE_AREALIST);
	}
	
	//EntryActivityから帰ってきたとき
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			Bundle bundle;
			if (requestCode == REQ_CODE_AREALIST) {
				if (resultCode == RESULT_OK) {
					bundle = data.getExtras();
					// A record with every EdArea column is filled from the returned extras before
					// the database update.
					Record rec = new Record(EdArea.values()); 
					rec.setBundle(bundle);
					m_AreaTB.update(rec);
					
					// Reloads from the database instead of patching m_table, so the list shows
					// what was stored.
					m_table = m_AreaTB.selectAll(EdArea.values());
					setListAdapter(new EfficientAdapter(this, m_table.get()));
					Toast.makeText(this, R.string.info_regist_location, Toast.LENGTH_LONG).show();
				}else if(resultCode == Entry.RESULT_DELETE){
					bundle = data.getExtras();
					// The in-memory removal comes first, and the database delete runs only if that
					// ID was found there. For example, an ID of 4 missing from m_table deletes
					// nothing and shows no toast.
					if(m_table.remove(String.valueOf(bundle.getInt(EdArea.ID.getNm())))){
						m_AreaTB.delete(EdArea.ID.getDataName(), EdArea.ID.getNm(), String.valueOf(bundle.getInt(EdArea.ID.getNm())));
						m_table = m_AreaTB.selectAll(EdArea.values());
						Toast.makeText(this, R.string.info_delete_location, Toast.LENGTH_LONG).show();
						setListAdapter(new EfficientAdapter(this, m_table.get()));
					}
				}
			}			
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	//ListViewに表示
	private static class EfficientAdapter extends BaseAdapter {
		
		private Context m_context;
		private LayoutInflater mInflater;
		private List<Record> m_table;
		private Bitmap m_bitmap;
		
		public EfficientAdapter(Context context, List<Record> table){
			m_context = context;
			mInflater = LayoutInflater.from(m_context);
			m_table = table;
        }

        @Override
        public int getCount() {
            return m_table.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the record, so the data is reached through m_table.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Record rec;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.arealist, null);

                holder = new ViewHolder();
                holder.id = (TextView) convertView.findViewById(R.id.tv_id);
                holder.area = (TextView) convertView.findViewById(R.id.tv_area);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.alerm = (ImageView) convertView.findViewById(R.id.iv_alerm);
                holder.territory = (TextView) convertView.findViewById(R.id.tv_territory);
                holder.mail = (ImageView) convertView.findViewById(R.id.iv_mail);
                holder.mail_nm = (TextView) convertView.findViewById(R.id.tv_mail_nm);
                holder.visible = (TextView) convertView.findViewById(R.id.tv_visible);

                // Caching the holder in the tag lets recycled views skip findViewById.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            rec = m_table.get(position);

        	// アイコン名の文字列をdrawableリソースとして読み込む
        	m_bitmap = BitmapFactory.decodeResource(
        			m_context.getResources(),
        			m_context.getResources().getIdentifier(
        					rec.get(EdArea.ICON.getNm()),
        					"drawable",
        					m_context.getResources().getString(R.string.packagename)));

            holder.id.setText(rec.get(EdArea.ID.getNm()));
            holder.area.setText(rec.get(EdArea.TITLE.getNm()));
            holder.icon.setImageBitmap(m_bitmap);
            
            // Flags are stored as strings, and only an exact "true" counts.
            if(rec.get(EdArea.ALERT.getNm()).equals("true")){
            	holder.alerm.setVisibility(View.VISIBLE);
            	holder.territory.setText(rec.get(EdArea.TERRITORYSTR.getNm()));
            }else{
            	holder.alerm.setVisibility(View.INVISIBLE);
            	// A recycled row may still show another area's territory.
            	holder.territory.setText("");
            }
            // Dims the alert and mail icons to alpha 70 of 255. The else branch restores full
            // opacity because row views are recycled.
            if(rec.get(EdArea.SENDSTATE.getNm()).equals("true")){
            	holder.alerm.setAlpha(70);
            	holder.mail.setAlpha(70);
            }else{
            	holder.alerm.setAlpha(255);
            	holder.mail.setAlpha(255);
            }
            
            // The name is always set, and the MAIL flag below decides whether it is visible.
            holder.mail_nm.setText(rec.get(EdArea.MAILSENDNAME.getNm()));
            
            if(rec.get(EdArea.MAIL.getNm()).equals("true")){
            	holder.mail.setVisibility(View.VISIBLE);
            	holder.mail_nm.setVisibility(View.VISIBLE);
            }else{
            	holder.mail.setVisibility(View.INVISIBLE);
            	holder.mail_nm.setVisibility(View.INVISIBLE);
            }
            
            // Hidden areas get a dimmed icon.
            if(rec.get(EdArea.VISIBLE.getNm()).equals("true")){
            	holder.visible.setText(R.string.tv_visible_y);
            	holder.icon.setAlpha(255);
            }
            else{
            	holder.visible.setText(R.string.tv_visible_n);
            	holder.icon.setAlpha(70);
            }

            return convertView;
        }

        /**
         * Child views looked up once per inflated row.
         */
        static class ViewHolder {
        	TextView id;
            TextView area;
            TextView visible;
            ImageView icon;
            ImageView alerm;
            TextView territory;
            ImageView mail;
            TextView mail_nm;
        }
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			// Unregisters only while a connection is held.
			if (m_ServiceIf != null) {
				m_ServiceIf.unregisterCallback(callback);
			}
		}catch(RemoteException e){
			
		}
		try{
			// unbindService throws IllegalArgumentException when nothing is bound, for example
			// after a failed bind, and that exception is ignored here.
			unbindService(m_ServiceConn);
		}catch(Exception e){
			
		}
	}
	
}
