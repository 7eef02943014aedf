/*
 * Edits one area record on screen and returns it to the calling activity. The record arrives as
 * intent extras and is loaded into a Record, and its fields fill the widgets. Icon and
 * mail-recipient choices come back from the Icons and SendDialog activities through
 * onActivityResult and are written into the same Record. OK copies the widgets back into the
 * Record, asks the bound location service to update, and returns the record's bundle with
 * RESULT_OK. Delete returns the bundle with RESULT_DELETE after a confirmation. The activity binds
 * to AlermService in onCreate and unbinds in onDestroy, and m_ServiceIf is non-null only while
 * that connection is up.
 */
package taldabex.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import taldabex.Object.EdArea;
import taldabex.Object.EmTerritry;
import taldabex.Object.Record;
import taldabex.Services.AlermService;
import taldabex.Services.IfLocationManagerService;

public class Entry extends Activity {

	private final int REQ_CODE_ICON		= 2;
	private final int REQ_CODE_MAILSEND	= 3;
	/**
	 * Result code for a confirmed delete; -2 keeps it apart from RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	public final static int RESULT_DELETE  = -2;


	private EditText		m_et_areaname;
	private ImageView		m_iv_icon;
	private EditText		m_et_latitude;
	private EditText		m_et_longitude;
	private RadioGroup		m_rg_timing;
	private Spinner			m_sp_territory;
	private RadioGroup		m_rg_frequency;
	private ToggleButton	m_bt_visible;
	private ToggleButton	m_bt_alert;
	private ToggleButton	m_bt_mail;
	private EditText		m_et_msg;
	private EditText		m_et_mailsend;
	private EditText		m_et_mailsendname;
	private Button			m_bt_mailsend;

	/**
	 * Working copy of the area record: widgets read from it on start, the OK button writes back to
	 * it, and the listeners below all use it, so onCreate fills it before installing them.
	 */
	private Record			m_rec;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

		// Any exception during setup, such as a missing or non-numeric field in the record, lands
		// in the catch at the end, which shows its message and returns before the service is
		// bound.
		try{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.entry);

	        // 登録情報を取得
			Intent intent = getIntent();
			Bundle bundle   = intent.getExtras();

			if ( bundle == null ) {
				Log.d(this.getClass().getSimpleName(),"bundle is null");
			}else{
				// The Record is built over the EdArea keys and then filled from the extras.
				m_rec = new Record(EdArea.values());

				m_rec.setBundle(bundle);
			}

			//-----エリア名設定
			m_et_areaname	= (EditText)this.findViewById(R.id.et_areaname);

			//テキストボックスにデータ設定
			m_et_areaname.setText( m_rec.get(EdArea.TITLE.getNm()) );
			//------アイコンの設定
			m_iv_icon	= (ImageView)this.findViewById(R.id.iv_icon);
			// A missing key or the literal text "null" both fall back to "area_flag", and the
			// fallback is written into the record so the returned bundle carries it.
			String iconkey = m_rec.get(EdArea.ICON.getNm());
			if ( iconkey == null ){
				iconkey = "area_flag";
				m_rec.put(EdArea.ICON.getNm(), iconkey );
			}else
			if ( iconkey.equals("null") ){
				iconkey = "area_flag";
				m_rec.put(EdArea.ICON.getNm(), iconkey );
			}

			// The drawable is looked up by name in the package named by R.string.packagename; an
			// unknown name yields id 0.
			m_iv_icon.setImageResource(getResources().getIdentifier(iconkey , "drawable", getString(R.string.packagename)));

			//------チェックポイント設定
			m_et_latitude = (EditText)this.findViewById(R.id.et_latitude);
			// Coordinates are stored as integer millionths of a degree, so a stored "35500000"
			// shows as 35.5; a null or non-integer value throws here and ends setup.
			m_et_latitude.setText( String.valueOf( Integer.valueOf(m_rec.get(EdArea.LATITUDE.getNm()))  / 1E6));
			m_et_longitude	= (EditText)this.findViewById(R.id.et_longitude);
			m_et_longitude.setText( String.valueOf( Integer.valueOf(m_rec.get(EdArea.LONGITUDE.getNm())) / 1E6) );

			//------表示設定
			m_bt_visible = (ToggleButton)this.findViewById(R.id.bt_visible);
			m_bt_visible.setChecked(Boolean.valueOf( m_rec.get(EdArea.VISIBLE.getNm())));

			//------アラート設定
			m_bt_alert = (ToggleButton)this.findViewById(R.id.bt_alert);
			// The state is set before the listener is attached, so this call does not show or hide
			// the alarm section; the check near the end of onCreate does that.
			m_bt_alert.setChecked(Boolean.valueOf( m_rec.get(EdArea.ALERT.getNm()) ));
			m_bt_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					if ( isChecked ){
						LinearLayout ll = (LinearLayout)findViewById(R.id.ll_alerm);
						ll.setVisibility(View.VISIBLE);
					}else{
						LinearLayout ll = (LinearLayout)findViewById(R.id.ll_alerm);
						ll.setVisibility(View.GONE);
					}
				}
			});


			//------アラーム設定
			//アラームタイミング
			m_rg_timing = (RadioGroup)this.findViewById(R.id.rg_timing);

			// Any timing other than "in" selects the out button; a missing timing throws and ends
			// setup.
			if ( m_rec.get(EdArea.TIMING.getNm()).equals("in") ){
				m_rg_timing.check(R.id.rb_timing_in);
			}else{
				m_rg_timing.check(R.id.rb_timing_out);
			}

			//地域分布
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(Entry.this, android.R.layout.simple_spinner_item);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			for (EmTerritry emt : EmTerritry.values() )
				adapter.add(emt.gettext());

			m_sp_territory = (Spinner) this.findViewById(R.id.sp_territory);
			m_sp_territory.setAdapter(adapter);

			for ( int i = 0 ; i < EmTerritry.values().length ; i++ ){
				// The spinner rows were added in EmTerritry.values() order, so index i in the
				// array is row i; if no value matches, the spinner stays on its first row.
				if ( EmTerritry.values()[i].getvalue() == Integer.valueOf(m_rec.get(EdArea.TERRITORY.getNm())).intValue() ){
					m_sp_territory.setSelection(i);
					break;
				}
			}

			//繰返しタイミング
			m_rg_frequency	= (RadioGroup)this.findViewById(R.id.rg_frequency);
			// Only a stored frequency of exactly 1 selects the first button; on OK the choice is
			// written back as "1" or "9".
			if ( Integer.valueOf(m_rec.get(EdArea.FREQUENCY.getNm())).intValue() == 1 ){
				m_rg_frequency.check(R.id.rb_frequency_1);
			}else{
				m_rg_frequency.check(R.id.rb_frequency_x);
			}

			//アラームメッセージ
			m_et_msg = (EditText)this.findViewById(R.id.et_msg);
			m_et_msg.setText( m_rec.get(EdArea.MSG.getNm()) );

			//------メール設定
			//メール通知
			m_bt_mail = (ToggleButton)this.findViewById(R.id.bt_mail);
			// As with the alert toggle, this runs before its listener is attached.
			m_bt_mail.setChecked(Boolean.valueOf( m_rec.get(EdArea.MAIL.getNm()) ));
			m_bt_mail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					LinearLayout ll = (LinearLayout)findViewById(R.id.ll_mail);
					if ( isChecked ){

						ll.setVisibility(View.VISIBLE);
					}else{

						ll.setVisibility(View.GONE);
					}

				}
			});

			//メール送信先
			m_et_mailsend = (EditText)this.findViewById(R.id.et_mailsend);
			m_et_mailsend.setText( m_rec.get(EdArea.MAILSEND.getNm()) );

			//メール送信名
			m_et_mailsendname = (EditText)this.findViewById(R.id.et_mailsendname);
			m_et_mailsendname.setText( m_rec.get(EdArea.MAILSENDNAME.getNm()) );

			//削除キー
			Button btn_delete	= (Button)this.findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {

					new AlertDialog.Builder(Entry.this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.dialog_title_info)
					.setMessage(R.string.dialog_question_delete)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						// The returned bundle is the record as it stands: icon and mail-recipient
						// picks are in it, but text edits made on screen are not.
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent();
							intent.putExtras(m_rec.getBundle());
							setResult(RESULT_DELETE,intent);
							finish();
						}
					})
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							return;
						}
					})
					.show();
				}
			});

			//新規登録時は削除ボタンを無効
			if ( m_rec.get(EdArea.DATE.getNm()) == null ){
				// A record without a DATE has never been saved, so delete is disabled; the OK
				// button sets DATE on first save.
				btn_delete.setEnabled(false);
			}


			//---------------------------------------
			//アイコン選択キー
			Button btn_icon		= (Button)this.findViewById(R.id.btn_icon);
			btn_icon.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// アイコン選択へ
					Intent intent =new Intent();
					// The target name is built from this listener's package, giving the Icons
					// activity in the same package.
					intent.setClassName(getPackageName(),getClass().getPackage().getName() + ".Icons");

					Bundle bundle   = new Bundle();
					// The fallback is repeated because onActivityResult can store a null key; here
					// only the outgoing bundle gets it, not the record.
					String iconkey = m_rec.get(EdArea.ICON.getNm());
					if ( iconkey == null ){
						iconkey = "area_flag";
					}else
					if ( iconkey.equals("null") ){
						iconkey = "area_flag";
					}

					bundle.putString(EdArea.ICON.getNm(), iconkey);

					intent.putExtras(bundle);
					startActivityForResult(intent,REQ_CODE_ICON);
				}
			});


			//MAIL送信
			m_bt_mailsend		= (Button)this.findViewById(R.id.bt_mailsend);
			m_bt_mailsend.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// メール送信選択へ
					Intent intent =new Intent();
					intent.setClassName(getPackageName(),getClass().getPackage().getName() + ".SendDialog");

					Bundle bundle   = new Bundle();
					// The recipient values sent to SendDialog come from the record, not from the
					// two edit fields, so typed changes are not passed on.
					bundle.putString(EdArea.MAILSEND.getNm(),     m_rec.get(EdArea.MAILSEND.getNm()) );
					bundle.putString(EdArea.MAILSENDNAME.getNm(), m_rec.get(EdArea.MAILSENDNAME.getNm()));

					intent.putExtras(bundle);
					startActivityForResult(intent,REQ_CODE_MAILSEND);
				}
			});



			//OKキー
			Button btn_ok		= (Button)this.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// 基本情報
					m_rec.put(EdArea.TITLE.getNm(),m_et_areaname.getText().toString() );
					// 登録日
					if ( m_rec.get(EdArea.DATE.getNm()) == null )
						m_rec.put(EdArea.DATE.getNm(), m_rec.getnow() );

					// チェックポイント
					String stBuff = m_et_latitude.getText().toString();
					try {
						// The entered degrees are scaled to millionths and truncated toward zero,
						// so 35.5 becomes 35500000; latitude is written before longitude is
						// parsed, so a bad longitude leaves the new latitude in the record.
						int iBuff = (int)(Double.valueOf(stBuff) * 1E6);
						m_rec.put(EdArea.LATITUDE.getNm(),String.valueOf(iBuff) );

						iBuff = (int)(Double.valueOf(m_et_longitude.getText().toString()) * 1E6);
						m_rec.put(EdArea.LONGITUDE.getNm(), String.valueOf(iBuff) );
					} catch (NumberFormatException e) {
						// An empty or non-numeric coordinate keeps the screen open with its edits.
						Toast.makeText(Entry.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						return;
					}

					// 表示
					m_rec.put(EdArea.VISIBLE.getNm(), String.valueOf(m_bt_visible.isChecked()));

					// アラート
					m_rec.put(EdArea.ALERT.getNm(), String.valueOf(m_bt_alert.isChecked()));

					// アラームタイミング
					if ( m_rg_timing.getCheckedRadioButtonId() == R.id.rb_timing_in ){
						m_rec.put(EdArea.TIMING.getNm(), "in");
					}else{
						m_rec.put(EdArea.TIMING.getNm(), "out");
					}

					// 地域分布
					m_rec.put(EdArea.TERRITORY.getNm(),String.valueOf( EmTerritry.values()[m_sp_territory.getSelectedItemPosition()].getvalue() ));
					m_rec.put(EdArea.TERRITORYSTR.getNm(), EmTerritry.values()[m_sp_territory.getSelectedItemPosition()].gettext() );

					// 繰返しタイミング m_rg_frequency
					if ( m_rg_frequency.getCheckedRadioButtonId() == R.id.rb_frequency_1 ){
						m_rec.put(EdArea.FREQUENCY.getNm(), "1");
					}else{
						m_rec.put(EdArea.FREQUENCY.getNm(), "9");
					}

					// alermメッセージ
					m_rec.put(EdArea.MSG.getNm(),m_et_msg.getText().toString() );

					// mailサービス
					m_rec.put(EdArea.MAIL.getNm(), String.valueOf(m_bt_mail.isChecked()));

					// mailサービス送信先
					m_rec.put(EdArea.MAILSEND.getNm(),m_et_mailsend.getText().toString() );

					// mailサービス送信名
					m_rec.put(EdArea.MAILSENDNAME.getNm(),m_et_mailsendname.getText().toString() );


					// 送信状態
					m_rec.put(EdArea.SENDSTATE.getNm(),"true");
					// 最終送信日
					m_rec.put(EdArea.LASTSENDDATE.getNm(), m_rec.getnow());


					// バンドルを生成
					Intent intent = new Intent();
					intent.putExtras(m_rec.getBundle());

					//位置情報を更新
					try {
						// Until the service connection completes, m_ServiceIf is null and the
						// update is skipped; a RemoteException is printed and the save still
						// completes.
						if ( m_ServiceIf != null ){

							m_ServiceIf.updateAll();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					setResult(RESULT_OK,intent);
					finish();
				}
			});



	        Button btn_cancel	= (Button)this.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});

			// The toggles were set before their listeners existed, so the section for an off
			// toggle is hidden here once; later changes go through the listeners.
			if ( m_bt_alert.isChecked() == false ){
				LinearLayout ll = (LinearLayout)findViewById(R.id.ll_alerm);
				ll.setVisibility(View.GONE);
			}

			if ( m_bt_mail.isChecked() == false ){
				LinearLayout ll = (LinearLayout)findViewById(R.id.ll_mail);
				ll.setVisibility(View.GONE);
			}



		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return ;
		}
		// Binding runs only after setup succeeds; a failure to bind is ignored and leaves
		// m_ServiceIf null.
		try{
		    Intent service = new Intent(this ,AlermService.class);
		    bindService(service,m_ServiceConn ,Context.BIND_NOT_FOREGROUND);
		}catch(Exception e){
			;
		}

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	// Other request codes, or a result other than RESULT_OK, leave the record unchanged.
    	if (requestCode == REQ_CODE_ICON ){
    		if ( resultCode == RESULT_OK ){
    			// サブアクティビティで返却されたバンドル内の情報を取り出す
    			Bundle   bundle = data.getExtras();

    			// A returned null key is stored as is; the icon button's fallback covers it on the
    			// next pick.
    			String iconkey = bundle.getString(EdArea.ICON.getNm());
    			m_rec.put(EdArea.ICON.getNm(), iconkey);

    			//アイコンを表示
    			m_iv_icon.setImageResource(getResources().getIdentifier(m_rec.get(EdArea.ICON.getNm()) , "drawable", getString(R.string.packagename)));
    		}

    	}else if ( requestCode == REQ_CODE_MAILSEND ){
    		if ( resultCode == RESULT_OK ){
    			// サブアクティビティで返却されたバンドル内の情報を取り出す
    			Bundle   bundle = data.getExtras();

    			m_rec.put(EdArea.MAILSEND.getNm(), bundle.getString(EdArea.MAILSEND.getNm()));
    			m_rec.put(EdArea.MAILSENDNAME.getNm(), bundle.getString(EdArea.MAILSENDNAME.getNm()));
    			// Both values are stored even when null, but the edit fields are refreshed only
    			// when a recipient came back.
    			if ( m_rec.get(EdArea.MAILSEND.getNm()) != null ){
    				m_et_mailsendname.setText( m_rec.get(EdArea.MAILSENDNAME.getNm()) );
    				m_et_mailsend.setText( m_rec.get(EdArea.MAILSEND.getNm()) );
    			}
    		}
    	}
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
		try{
			// Unbinding throws when no bind happened, for example after setup returned early, and
			// that exception is ignored.
			unbindService(m_ServiceConn);
		}catch(Exception e){
			;
		}
	}

	// ------------------------------------------------------
	// クラスオブジェクト
	// ------------------------------------------------------
	// サービス通信オブジェクト
	private IfLocationManagerService	m_ServiceIf;
	// サービスコネクション
	private ServiceConnection		m_ServiceConn		= new ServiceConnection(){
		// --------------------------------------------------
		// サービス接続時処理
		// --------------------------------------------------
		public  void  onServiceConnected(ComponentName name, IBinder service){
			try{
				// asInterface wraps the binder in the interface the OK button calls.
				m_ServiceIf = IfLocationManagerService.Stub.asInterface(service);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// --------------------------------------------------
		// サービス切断時処理
		// --------------------------------------------------
		public  void  onServiceDisconnected(ComponentName name){
			// Cleared on disconnect so the OK button skips the update until a reconnect.
			m_ServiceIf	=  null;
		}
	};


}
