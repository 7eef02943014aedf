/*
 * Runs the main compass screen, which draws marked areas around the current position in a
 * CompassView and lets the user mark spots, pick a target and switch display modes. onCreate
 * restores settings from the "userSetting" preferences, wires the toggle buttons, loads the
 * marked-area table from SQLiteDML and binds to AlermService. onResume starts the orientation
 * sensor and GPS, and onPause stops them and writes the settings back. Sensor readings, location
 * fixes and table changes are pushed into public CompassView fields, with m_redraw set so the view
 * repaints. m_table is the in-memory copy of the area table, and the code saves changed records to
 * the database as it adds them.
 */
package taldabex.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.ErrorReporte;
import taldabex.Object.JudgmentAlerm;
import taldabex.Object.Record;
import taldabex.Object.Table;
import taldabex.Object.TwoPointsInfo;
import taldabex.Services.AlermService;
import taldabex.Services.IfLocationManagerService;
import taldabex.Services.IfLocationManagerServiceCallback;
import taldabex.Xml.LiteVariable;

/**
 * The activity itself is the sensor and location listener, so registerListener(this),
 * unregisterListener(this) and removeUpdates(this) all refer to this same object.
 */
public class Compass extends Activity implements SensorEventListener, LocationListener {

	/**
	 * onActivityResult uses these request codes to tell results apart. ENTRY and AIM have their
	 * own branches, while MAP and LIST fall into the final branch, which reloads the whole table.
	 */
	private final int REQ_CODE_MAP = 4;		// 地図画面
	private final int REQ_CODE_ENTRY = 3;	// 編集画面
	private final int REQ_CODE_LIST = 2;	// リスト画面
	private final int REQ_CODE_AIM = 1;		// 目標選択画面
	/**
	 * These are the menu item ids used by onOptionsItemSelected. The display order is the third
	 * argument of menu.add, not these values.
	 */
	private static final int MENU_MARK = 1;
	private static final int MENU_MARK_NOW = 2;
	private static final int MENU_AREALIST = 4;
	private static final int MENU_SENDMAILLIST = 5;
	private static final int MENU_CONFIG = 6;
	private static final int MENU_ERRLOG = 7;
	private static final int MENU_HELP = 8;
	private static final int MENU_BACK = 3;
	/**
	 * True only after registerListener has reported success, so sensorDisabled unregisters at most
	 * once per registration.
	 */
	private boolean m_RegisteredSensor;
	
	private CompassView m_View;	// 回転描写（ビュー）
	private LocationManager m_lm; // 位置情報
	private SQLiteDML m_AreaTB;	// マーク地点テーブル
	private Table m_table;	// マーク情報

	/**
	 * Holds the window brightness from before eco mode dimmed it to 0.1, so turning eco mode off
	 * can restore it.
	 */
	private float m_systemBrightness;
	private ImageButton m_ib_zoomminus;	//　ズーム
	private ImageButton m_ib_zoomplus;	//　ズーム
	private ImageButton m_ib_foot;			//　足跡
	private ToggleButton m_bt_sleep;			//　ロック切換え
	private ToggleButton m_bt_compass;	//　コンパス回転 
	private ToggleButton m_bt_eco;				//　エコモード
	private ImageButton m_ib_alerm;		//　警告切換え
	/**
	 * isServiceRunning compares this name against the class names of running services.
	 */
	private static final String mServiceName = AlermService.class.getCanonicalName();	// アラーム実行クラス名
	/**
	 * Null until onServiceConnected runs and set back to null on disconnect, so every caller
	 * checks it for null before use.
	 */
	private IfLocationManagerService m_ServiceIf = null;	// アラームサービスI/F 
	
	private TextView m_tv_accuracy;		//　GPS精度表示 
	private TextView m_tv_loc;	//　GPS情報表示
	private TextView m_tv_aim;	//　目標地　
	private TextView m_tv_aim_distance;	// 目標距離表示
	private boolean m_blncompass;	//　コンパス回転フラグ
	private boolean m_blnsleep;		//　ロック切換フラグ
	private boolean m_blneco;			//　エコモードフラグ
	private boolean m_isAlerm;		//　警告フラグ
	/**
	 * These first-time flags are read from preferences in onCreate and cleared once their dialog
	 * has been shown. onPause saves them, so each dialog appears only once across launches.
	 */
	private boolean m_isFirst = true;		//　初回情報
	private boolean m_isFirstCompass = true;	//　コンパスオン時の情報
	private boolean m_isFirstScreen = true;	// スクリーンオン時の情報

	private boolean m_blncontroll = true;	//コントロールボタンの常時表示

	private boolean m_isMenuVisibled; // メニュー表示状態
	private LiteVariable m_lvar;	// リテラル変数
	/**
	 * When aim mode is on, onLocationChanged shows the name of, and distance to, the record whose
	 * id is m_AimId. The id defaults to -1 when none has been saved.
	 */
	private boolean m_isAimMode;		//　目標ナビモード
	private int m_AimId;					//　目標地点ＩＤ
	
	private SensorManager   m_SensorManager ;	// センサーＭＧＲ
	/**
	 * Computes the distance between the current fix (point 1) and the target (point 2) for the aim
	 * display.
	 */
	private TwoPointsInfo m_twoPointsInfo; // ポイント情報

	/////////////////////////////////////////////////////
	//　メニュー設定
	/////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);

		// Ordering numbers come from the third argument. Two items share order 6.
		menu.add(Menu.NONE, MENU_MARK, 1, R.string.menu_mark);
		menu.add(Menu.NONE, MENU_MARK_NOW, 2, R.string.menu_mark_now);
		menu.add(Menu.NONE, MENU_AREALIST, 3, R.string.menu_areamark);
		menu.add(Menu.NONE, MENU_SENDMAILLIST, 4, R.string.menu_sendmail);
		menu.add(Menu.NONE, MENU_CONFIG, 5, R.string.menu_config);
		menu.add(Menu.NONE, MENU_ERRLOG, 6, R.string.menu_errlog);
		menu.add(Menu.NONE, MENU_HELP, 6, R.string.menu_help);
		menu.add(Menu.NONE, MENU_BACK, 7, R.string.menu_end);

		return true;
	}

	// メニューイベント
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		try{
			Intent intent;

			// Each handled id returns true. Unknown ids fall through to false so the framework can
			// handle them.
			switch(item.getItemId()){
			case MENU_BACK:
				onBackPressed();
				return true;

			case MENU_MARK:
				intent = new Intent();
				intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".AreaMap");
				startActivityForResult(intent, REQ_CODE_MAP);
				return true;

			case MENU_MARK_NOW:
				// Coordinates are stored as integer microdegrees in strings. For example,
				// 35.681236 × 1E6 = 35681236, and the int cast drops any fraction. The record then
				// opens in the Entry editor.
				Record rec = new Record(EdArea.values());
				rec.put(EdArea.LATITUDE.getNm(), String.valueOf((int)(m_View.m_Location.getLatitude()*1E6)));
				rec.put(EdArea.LONGITUDE.getNm(), String.valueOf((int)(m_View.m_Location.getLongitude()*1E6)));
				onActivity(rec);
				return true;

			case MENU_AREALIST:
				intent = new Intent();
				intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".AreaList");
				startActivityForResult(intent, REQ_CODE_LIST);
				return true;

			case MENU_SENDMAILLIST:
				intent = new Intent();
				intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".SendMailList");
				startActivity(intent);
				return true;

			case MENU_CONFIG:
				intent = new Intent();
				intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".Config");
				startActivity(intent);
				return true;

			case MENU_ERRLOG:
				intent = new Intent();
				intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".ErrLogList");
				startActivity(intent);
				return true;

			case MENU_HELP:
				intent = new Intent();
				intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".Help");
				startActivity(intent);
				return true;
			}
		}catch(Exception e){
			// Any exception thrown while starting a screen is shown as a toast, and the method
			// returns false.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	//　入力(編集)処理呼び出し
	protected void onActivity(Record rec) {
		// Opens the Entry editor pre-filled from the record's bundle. The edited record comes back
		// through onActivityResult under REQ_CODE_ENTRY.
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".Entry");
		intent.putExtras(rec.getBundle());
		startActivityForResult(intent, REQ_CODE_ENTRY);
	}

	//　入力(編集)処理終了
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == REQ_CODE_ENTRY) {
			if (resultCode == Activity.RESULT_OK) {
				// Rebuilds the record from the returned extras. It is added to the in-memory table
				// and saved to the database, and the table is handed to the view so the new mark
				// is drawn.
				Bundle extras = data.getExtras();
				Record rec = new Record(EdArea.values());
				rec.setBundle(extras);
				m_View.m_redraw=true;

				m_table.add(rec);
				m_AreaTB.update(rec);
				m_View.m_table = m_table;

				Toast.makeText(this, R.string.info_regist_location, Toast.LENGTH_LONG).show();	
			}
		}
		else if (requestCode == REQ_CODE_AIM) {
			if (resultCode == Activity.RESULT_OK) {
				// The target id returned by the selection dialog becomes the aim target. It is
				// copied into the view so the view can draw it as well.
				m_isAimMode = true;
				Bundle extras = data.getExtras();
				m_AimId = extras.getInt(EdArea.ID.getNm());

				m_View.m_AimId = m_AimId;
				m_View.m_isAimMode = m_isAimMode;
				m_View.m_redraw=true;

				LinearLayout ll_aim = (LinearLayout)findViewById(R.id.ll_aim);
				// m_isAimMode was just set to true, so this branch always shows the aim panel.
				if(m_isAimMode)ll_aim.setVisibility(View.VISIBLE);
				else ll_aim.setVisibility(View.GONE);

				Toast.makeText(this, R.string.info_aim_on, Toast.LENGTH_LONG).show();	
			}
		}
		else{
			// Results from any other request code, such as the map and list screens, reload every
			// record from the database, since those screens can change records.
			m_table = m_AreaTB.selectAll(EdArea.values());// データ読み込み
			m_View.m_table = m_table;
		}
	}

	// 戻るボタン終了処理
	@Override
	public void onBackPressed() {
		try{
			// Stops GPS updates before the activity finishes.
			m_lm.removeUpdates(Compass.this);
			super.onBackPressed();
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 開始
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {
			// エラーレポータ
			ErrorReporte.setup(Compass.this);
	
			// メンバ変数
			m_lvar = new LiteVariable(getSharedPreferences("userSetting", MODE_PRIVATE));
			// Settings are stored as strings and parsed with Boolean.valueOf. Any value other than
			// "true" (case-insensitive) becomes false.
			m_isFirst = Boolean.valueOf(m_lvar.read("isFirst", "true"));
			m_isFirstCompass = Boolean.valueOf(m_lvar.read("isFirstCompass", "true"));
			m_isFirstScreen = Boolean.valueOf(m_lvar.read("isFirstScreen", "true"));
			m_RegisteredSensor = false;
			m_SensorManager = (SensorManager) getSystemService(SENSOR_SERVICE) ;
			m_twoPointsInfo = new TwoPointsInfo();
			setContentView(R.layout.compass);
			m_View = (CompassView) findViewById(R.id.MainView);
			m_lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			m_AreaTB = new SQLiteDML(this);
	
			m_ib_zoomminus = (ImageButton) findViewById(R.id.ib_zoomminus);
			m_ib_zoomminus.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The "minus" button adds 1 to the view's zoom value and the "plus"
							// button subtracts 1. Both buttons do nothing while aim mode is on.
							if(!m_isAimMode)m_View.setzoom(m_View.getzoom()+1);
						}});

			m_ib_zoomplus = (ImageButton) findViewById(R.id.ib_zoomplus);
			m_ib_zoomplus.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!m_isAimMode)m_View.setzoom(m_View.getzoom()-1);
						}});

			// ズーム状態復元
			int zoom = m_lvar.read("compasszoomlevel", 7);
			// Uses 7 when no zoom level has been saved.
			m_View.setzoom(zoom);
	
			m_ib_foot = (ImageButton) findViewById(R.id.ib_foot);
			m_ib_foot.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 位置情報取得前は記録しない
							if (m_View.m_Location == null) {
								Toast.makeText(Compass.this, R.string.alert_not_location, Toast.LENGTH_SHORT).show();
								return;
							}
							Record rec = new Record(EdArea.values());
							// The title is the record's current-time string minus its first five
							// characters, and the same text is also stored as the date.
							rec.put(EdArea.TITLE.getNm(), rec.getnow().substring(5));
							rec.put(EdArea.DATE.getNm(), rec.get(EdArea.TITLE.getNm()));
							rec.put(EdArea.ICON.getNm(), "area_gnome_apps");
							rec.put(EdArea.LATITUDE.getNm(), String.valueOf((int)(m_View.m_Location.getLatitude()*1E6)));
							rec.put(EdArea.LONGITUDE.getNm(), String.valueOf((int)(m_View.m_Location.getLongitude()*1E6)));
							m_View.m_redraw=true;

							// Same save path as an editor result: add to the in-memory table, save
							// to the database, then hand the table to the view.
							m_table.add(rec);
							m_AreaTB.update(rec);
							m_View.m_table = m_table;

							Toast.makeText(Compass.this, R.string.info_regist_location, Toast.LENGTH_LONG).show();	
						}});
	
			// ロック
			m_bt_sleep = (ToggleButton)findViewById(R.id.bt_sleep);
			// The keep-screen-on flag is applied and the button is checked before the listener is
			// attached. Restoring the state therefore neither triggers the listener nor shows the
			// first-time dialog.
			m_blnsleep = Boolean.valueOf(m_lvar.read("blnsleep", "false"));
			if(m_blnsleep){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			m_bt_sleep.setChecked(m_blnsleep);
			m_bt_sleep.setOnCheckedChangeListener(
					new ToggleButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if ( isChecked ) {
								m_blnsleep = true;
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								// The explanation dialog appears only the first time screen lock
								// is switched on. The flag is saved in onPause.
								if(m_isFirstScreen){
									m_isFirstScreen = false;
									AlertDialog.Builder dialog = new AlertDialog.Builder(Compass.this);
									dialog.setIcon(R.drawable.icon);
									dialog.setTitle(R.string.dialog_title_info);
									dialog.setMessage(R.string.info_screen_on_first);
									dialog.setPositiveButton(R.string.btn_ok,
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});	
									dialog.show();
								}
							} else {
								m_blnsleep = false;
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
							
						}});
	
			// コンパス
			m_bt_compass = (ToggleButton) findViewById(R.id.bt_compass);
			// The compass state is also restored before its listener is attached. onResume
			// registers the sensor whatever this state is, and onSensorChanged ignores readings
			// while m_blncompass is false.
			m_blncompass = Boolean.valueOf(m_lvar.read("blncompass", "false"));
			m_bt_compass.setChecked(m_blncompass);
			m_bt_compass.setOnCheckedChangeListener(
					new ToggleButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if ( isChecked ) {
								m_blncompass = true;
								// Switching the compass on registers the sensor. Switching it off
								// unregisters it and resets the direction to 0, so the view is
								// drawn unrotated.
								sensorEnabled();
								if(m_isFirstCompass){
									m_isFirstCompass = false;
									AlertDialog.Builder dialog = new AlertDialog.Builder(Compass.this);
									dialog.setIcon(R.drawable.icon);
									dialog.setTitle(R.string.dialog_title_info);
									dialog.setMessage(R.string.info_compass_first);
									dialog.setPositiveButton(R.string.btn_ok,
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});	
									dialog.show();
								}
							} else {
								m_blncompass = false;
								sensorDisabled();
								m_View.m_direction = 0;
							}
							
						}});
	
			// エコモード
			m_bt_eco = (ToggleButton) findViewById(R.id.bt_eco);
			m_blneco = Boolean.valueOf(m_lvar.read("blneco", "false"));
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The window brightness is captured before eco mode may lower it to 0.1. The view also
			// gets an eco flag so it can adjust its drawing.
			m_systemBrightness = lp.screenBrightness;
			if(m_blneco){
				m_View.m_ecomode = true;
				lp.screenBrightness = (float)0.1;
				getWindow().setAttributes(lp);
			}else{
				m_View.m_ecomode = false;
				lp.screenBrightness = m_systemBrightness;
				getWindow().setAttributes(lp);
			}
			m_bt_eco.setChecked(m_blneco);
			m_bt_eco.setOnCheckedChangeListener(
					new ToggleButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							if ( isChecked ) {
								m_blneco = true;
								m_View.m_ecomode = true;
								m_View.m_redraw=true;
								// When eco mode is switched on, the current brightness is saved
								// first and then lowered. Switching it off restores that saved
								// value.
								m_systemBrightness = lp.screenBrightness;
								lp.screenBrightness = (float)0.1;
								getWindow().setAttributes(lp);
							} else {
								m_blneco = false;
								m_View.m_ecomode = false;
								m_View.m_redraw=true;
								lp.screenBrightness = m_systemBrightness;
								getWindow().setAttributes(lp);
							}
							
						}});
	
			// 警告
			m_ib_alerm = (ImageButton) findViewById(R.id.ib_alerm);
			// The alarm button state comes from whether AlermService is currently running, not
			// from the saved "isAlerm" value.
			m_isAlerm = isServiceRunning(); 
			if(m_isAlerm){
				m_ib_alerm.setImageResource(R.drawable.bell_y);
			}else{
				m_ib_alerm.setImageResource(R.drawable.bell_delete);
			}
			m_ib_alerm.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Turning the alarm on asks for confirmation. On OK, if a fix exists,
							// every record is checked against the current position before
							// monitoring starts.
							if(!m_isAlerm){
								AlertDialog.Builder dialog = new AlertDialog.Builder(Compass.this);
								dialog.setIcon(R.drawable.icon);
								dialog.setTitle(R.string.dialog_title_info);
								dialog.setMessage(R.string.dialog_question_on);
								dialog.setPositiveButton(R.string.btn_ok,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// 全エリア警告範囲チェック
										StringBuilder stb = new StringBuilder();
										if(m_View.m_Location != null){
											JudgmentAlerm ja = new JudgmentAlerm();
											ja.SetMyLocation(m_View.m_Location.getLatitude(), m_View.m_Location.getLongitude());
											boolean isupdate;
											// For each record, a change of territory state updates
											// STATE. An alarm sets SENDSTATE to "true", stamps
											// LASTSENDDATE and adds the title to the summary.
											// Changed records are saved and the service is told
											// their id.
											for (Record rec : m_table.get()) {
											    isupdate = false; 
											    ja.setmsg(rec);
												if (ja.isupdstate()) {
											    	isupdate = true;
											    	rec.put(EdArea.STATE.getNm(), ja.getisInTerritory());
												 }
												if (ja.isalerm()) {
											    	isupdate = true;
													rec.put(EdArea.SENDSTATE.getNm(), "true");
													rec.put(EdArea.LASTSENDDATE.getNm(), rec.getnow());
													stb.append("・" + rec.get(EdArea.TITLE.getNm()) + "\n");
												}
												if (isupdate) {
											    	m_AreaTB.update(rec);

											    	//メッセージ通知
													try {
														if (m_ServiceIf != null) m_ServiceIf.update(rec.get(EdArea.ID.getNm()));
													} catch (RemoteException e) {
														e.printStackTrace();
													}
												}
											}
										}
										// If any area triggered an alarm, the list is shown first,
										// and the service starts only when the user presses OK in
										// that dialog. Otherwise it starts immediately.
										if (stb.length() > 0) {
											String s = getResources().getString(R.string.dialog_alerm_check);
											s = s + "\n" + stb.toString();

											AlertDialog.Builder checkDialog = new AlertDialog.Builder(Compass.this);
											checkDialog.setIcon(R.drawable.icon);
											checkDialog.setTitle(R.string.dialog_title_info);
											checkDialog.setMessage(s);
											checkDialog.setPositiveButton(R.string.btn_ok,
													new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													m_isAlerm = true;
													m_ib_alerm.setImageResource(R.drawable.bell_y);
													// アラーム監視開始
													startService(new Intent(Compass.this, AlermService.class));
													
													try {
														Intent intent = new Intent(Compass.this, AlermService.class);
														bindService(intent, m_ServiceConn, Context.BIND_AUTO_CREATE);
													} catch (Exception e) {
													}
													Toast.makeText(Compass.this, R.string.info_alerm_on, Toast.LENGTH_LONG).show();	
												}
											}).show();
										} else {
											m_isAlerm = true;
											m_ib_alerm.setImageResource(R.drawable.bell_y);
											// アラーム監視開始
											startService(new Intent(Compass.this, AlermService.class));
											
											try {
												Intent intent = new Intent(Compass.this, AlermService.class);
												bindService(intent, m_ServiceConn, Context.BIND_AUTO_CREATE);
											} catch (Exception e) {
											}

											Toast.makeText(Compass.this, R.string.info_alerm_on, Toast.LENGTH_LONG).show();	

										}
									}
								}).setNegativeButton(R.string.btn_cancel,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();

							}else{
								// Turning the alarm off stops the service. The binding made in
								// onCreate is released only in onDestroy.
								m_isAlerm = false;
								m_ib_alerm.setImageResource(R.drawable.bell_delete);
								// アラーム監視終了
								stopService(new Intent(Compass.this, AlermService.class));
								Toast.makeText(Compass.this, R.string.info_alerm_off, Toast.LENGTH_LONG).show();	
							}
							
						}});

			// 目標
			m_isAimMode = Boolean.valueOf(m_lvar.read("isAimMode", "false"));
			m_AimId = m_lvar.read("AimId", -1);
			m_View.m_AimId = m_AimId;
			m_View.m_isAimMode = m_isAimMode;
			ImageButton bt_aim = (ImageButton) findViewById(R.id.ib_aim);
			bt_aim.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Outside aim mode, opens the selection dialog with the current target
							// id, and the choice returns under REQ_CODE_AIM. Inside aim mode, the
							// button only leaves aim mode and hides the panel.
							if(!m_isAimMode){
								Intent intent = new Intent();
								intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".AreaDialog");
								Bundle bundle = new Bundle();
								bundle.putInt(EdArea.ID.getNm(), m_AimId);
								intent.putExtras(bundle);
								startActivityForResult(intent, REQ_CODE_AIM);
							}else{
								m_isAimMode = false;
								m_View.m_isAimMode = m_isAimMode;
								LinearLayout ll_aim = (LinearLayout)findViewById(R.id.ll_aim);
								ll_aim.setVisibility(View.GONE);
								Toast.makeText(Compass.this, R.string.info_aim_off, Toast.LENGTH_LONG).show();	
							}
						}});
			LinearLayout ll_aim = (LinearLayout)findViewById(R.id.ll_aim);
			m_tv_aim = (TextView)findViewById(R.id.tv_aim);	
			m_tv_aim_distance = (TextView)findViewById(R.id.tv_aim_distance);	
			if(m_isAimMode)ll_aim.setVisibility(View.VISIBLE);
			else ll_aim.setVisibility(View.GONE);
	
			// コントロールボタン
			ImageButton ib_controll = (ImageButton) findViewById(R.id.ib_controll);
			ib_controll.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggles the control panel, and the new state is saved in onPause.
							// The panel is shown when no state has been saved.
							LinearLayout ll = (LinearLayout)findViewById(R.id.ll_controll);
							if(!m_isMenuVisibled){
								m_isMenuVisibled = true;
								ll.setVisibility(View.VISIBLE);
							}else{
								m_isMenuVisibled = false;
								ll.setVisibility(View.GONE);
							}
						}});
			m_isMenuVisibled = Boolean.valueOf(m_lvar.read("isMenuVisibled", "true"));
			LinearLayout ll = (LinearLayout)findViewById(R.id.ll_controll);
			if(m_isMenuVisibled)ll.setVisibility(View.VISIBLE);
			else ll.setVisibility(View.GONE);
	
			// Accuracy shows "none" until the first fix. The coordinate text starts hidden and is
			// handed to the view.
			m_tv_accuracy = (TextView)findViewById(R.id.tv_accuarary);	
			m_tv_accuracy.setText("none");
			m_tv_loc = (TextView)findViewById(R.id.tv_loc);	
			m_tv_loc.setVisibility(View.GONE);
			m_tv_loc.setText("----");
			m_View.m_tv_loc = m_tv_loc;
	
			// データ読み込み
			m_table = m_AreaTB.selectAll(EdArea.values());
			m_View.m_table = m_table;
			
			// アラーム連携
			try {
				// Binds so the service can report record updates. Exceptions are swallowed, and
				// the finally block runs bugreport whether or not binding succeeds.
				Intent intent = new Intent(this, AlermService.class);
				bindService(intent, m_ServiceConn, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
			} finally {
				ErrorReporte.bugreport(Compass.this);
			}
	
			// GPS確認
			chkGpsService();

			// 初回利用案内
			firstInformation();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}
    /**
     * On connect, wraps the binder in the service interface and registers the callback. On
     * disconnect, it clears the reference, which tells the other callers the service is gone.
     */
    private ServiceConnection m_ServiceConn = new ServiceConnection() {
    	@Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
            	m_ServiceIf = IfLocationManagerService.Stub.asInterface(service);
            }catch (Exception e) {
            	e.printStackTrace();
            }
            
            try {
                // Registering lets the service push updates to changed records back to this
                // screen.
                m_ServiceIf.registerCallback(callback);
            } catch (RemoteException e) {
            	e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_ServiceIf = null;
        }

    };
    // リモートコール
    private IfLocationManagerServiceCallback callback = new IfLocationManagerServiceCallback.Stub() {

          // The service sends the id of a changed record as a string. The record is re-read from
          // the database, put into the in-memory table, and the view is flagged for redraw.
          @Override
		  public void update(String value) throws RemoteException {

        	  // 該当ID更新
        	  Record rec = m_AreaTB.select(EdArea.values(), EdArea.ID.getNm(), value);
        	  m_table.add(rec);
        	  m_View.m_redraw=true;
          }
    };



	/**
	 * GPSの利用開始
	 */
	private void gpsconnect() {
		try {
			// Shows the last known GPS fix, or the network fix if there is no GPS fix, right away.
			// Updates then come only from GPS, with no minimum time and a minimum movement of 10
			// m.
			Location loc = m_lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = m_lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (loc != null) {
				onLocationChanged(loc);		
			}else{
				Toast.makeText(this, R.string.alert_not_location, Toast.LENGTH_SHORT).show();
			}
			m_lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, this);
		} catch (Exception e) {
			// Any exception thrown while setting up location shows the "no location" toast instead
			// of failing.
			Toast.makeText(this, R.string.alert_not_location, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * コンパス利用停止処理
	 */
	private void sensorDisabled() {
		// 方位センサーの登録解除 
		if( m_RegisteredSensor ) {
			// Unregisters only when a registration succeeded, so repeated calls from the toggle
			// and from onPause do nothing harmful.
			m_SensorManager.unregisterListener(this) ;
			m_RegisteredSensor= false ;
		}
	}
	/**
	 * コンパス利用開始処理
	 */
	private void sensorEnabled() {
		// 方位センサーがあれば登録
		List<Sensor> sensors = m_SensorManager.getSensorList( Sensor.TYPE_ORIENTATION ) ;
		// Uses the first orientation sensor found. If the device has none, the flag stays false
		// and the compass does not rotate.
		if( 0 < sensors.size() ) {
			Sensor sensor = sensors.get(0) ;
			// SENSOR_DELAY_UI gives a rate suited to screen updates. The return value records
			// whether registration succeeded.
			m_RegisteredSensor = m_SensorManager.registerListener( this, sensor, SensorManager.SENSOR_DELAY_UI ) ;
		}

	}
	
	/**
	 * 　復帰
	 */
	@Override
	protected void onResume() {
		super.onResume();
	
		// Sensor and GPS are started on every resume, mirroring what onPause stops.
		sensorEnabled();
		gpsconnect();

		// 再度データを読み込む
		if(m_table == null){
			// Reloads only if the table is missing. Normal returns from other screens refresh it
			// in onActivityResult instead.
			m_table = m_AreaTB.selectAll(EdArea.values());
			m_View.m_table = m_table;
		}
	}

	// 中断処理
	@Override
	protected void onPause() {

		// Sensor and GPS listeners are removed first, so no callbacks arrive while the settings
		// are being written.
		sensorDisabled();
		m_lm.removeUpdates(Compass.this);

		try{

			// Every setting is saved as a string except the zoom level and the target id, which
			// are saved as ints. Any failure while writing is shown as a toast.
			m_lvar.write("isFirst", String.valueOf(m_isFirst));

			m_lvar.write("isFirstCompass", String.valueOf(m_isFirstCompass));

			m_lvar.write("isFirstScreen", String.valueOf(m_isFirstScreen));

			// ズーム状態保存
			m_lvar.write("compasszoomlevel", m_View.getzoom());

			// ロック状態保存
			m_lvar.write("blnsleep", String.valueOf(m_blnsleep));

			// エコモード状態保存
			m_lvar.write("blneco", String.valueOf(m_blneco));

			// コンパス状態保存
			m_lvar.write("blncompass", String.valueOf(m_blncompass));

			// 警告状態保存
			m_lvar.write("isAlerm", String.valueOf(m_isAlerm));

			// 目標モード保存
			m_lvar.write("isAimMode", String.valueOf(m_isAimMode));

			// 目標ＩＤ保存
			m_lvar.write("AimId", m_AimId);

			// メニュー表示状態保存
			m_lvar.write("isMenuVisibled", String.valueOf(m_isMenuVisibled));
		}catch(Exception e){
			Toast.makeText(Compass.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		// super.onPause is called last, after the listeners are removed and the settings are
		// saved.
		super.onPause();
	}

	/////////////////////////////////////////////////////
	//　コンパス
	/////////////////////////////////////////////////////

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For the orientation sensor, values[0] is the azimuth in degrees. It is applied only
		// while the compass toggle is on, and otherwise the direction stays 0.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			if(m_View != null && m_blncompass){
				m_View.m_direction = event.values[0];
				m_View.m_redraw=true;
			}
		}
		
	}

	/////////////////////////////////////////////////////
	//　位置情報
	/////////////////////////////////////////////////////

	@Override
	public void onLocationChanged(Location loc) {
		try{
			// Coordinates are shown as "latitude,longitude" in decimal degrees.
			m_tv_loc.setText(String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude()));
			if (m_View != null) {
				m_View.m_Location = loc;
				m_View.m_redraw = true;
				// Accuracy is rounded to whole metres. Speed is converted from m/s to km/h, so 5
				// m/s × 3600 / 1000 = 18 and the text ends in "18km".
				String accuracy = getResources().getString(R.string.tv_accuracy) + String.valueOf(Math.round(loc.getAccuracy()))+ "m";
				accuracy += "\n" + getResources().getString(R.string.tv_speed) + String.valueOf(Math.round(loc.getSpeed()*3600/1000))+ "km" ;
				m_tv_accuracy.setText(accuracy);
				//　目標モード
				if(m_isAimMode){
					// The target is looked up by id in the in-memory table. Its microdegree
					// strings are turned back into degrees, so 35681236 / 1000000 = 35.681236, and
					// used as point 2 for the distance.
					Record rec = m_table.get(String.valueOf(m_AimId));
					m_twoPointsInfo.setgp1(loc.getLatitude(),loc.getLongitude());
					m_twoPointsInfo.setgp2((double)Integer.valueOf(rec.get(EdArea.LATITUDE.getNm()))/(double)1000000
										,(double)Integer.valueOf(rec.get(EdArea.LONGITUDE.getNm()))/(double)1000000);
					m_tv_aim.setText(rec.get(EdArea.TITLE.getNm()));
					m_tv_aim_distance.setText(m_twoPointsInfo.getstrdistance());
				}
			}

		}catch(Exception e){
			// Any failure here, including a target that cannot be read, shows the "no location"
			// toast.
			Toast.makeText(this, R.string.alert_not_location, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The view's size is read when window focus changes, at which point the layout has given
		// the view its width and height for drawing.
		m_View.m_width = findViewById(R.id.MainView).getWidth();
		m_View.m_height = findViewById(R.id.MainView).getHeight();
	}

	
	// 終了処理
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// The callback is unregistered before unbinding while the service interface is still
			// usable. Remote errors are ignored.
			if (m_ServiceIf != null) m_ServiceIf.unregisterCallback(callback);
		} catch (RemoteException e) {
		}
		  
		//　アラーム切断
		try {
			// unbindService throws if the service is not bound, so that exception is swallowed.
			unbindService(m_ServiceConn);
		} catch (Exception e) {
		}
	}

	// アラームサービスの起動チェック
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Scans all running services and reports true as soon as one's class name matches
		// AlermService.
		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
			if(mServiceName.equals(service.service.getClassName()))return true;
		}
		return false;
	}

	// ＧＰＳチェック
	private boolean chkGpsService()
	{
		//　GPS設定状態取得。
		String gs = Settings.Secure.getString(getContentResolver(), 
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// GPSセンサーが利用可能かチェック。
		if(gs.indexOf("gps", 0) < 0)
		{
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
			gsDialog.setTitle(R.string.dl_gps_config);
			gsDialog.setMessage(R.string.dialog_question_gps_config);
			gsDialog.setPositiveButton(R.string.ok, 
					// "Yes"が押された時の選択
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OKボタンをタップした時の処理
					Intent intent = new Intent(Settings.
							ACTION_LOCATION_SOURCE_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(intent);
				}
			});
			gsDialog.setNegativeButton(R.string.cancel,
					// "No"が押された時の選択
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// キャンセルボタンをタップした時の処理
				}
			});
			// ダイアログの作成
			gsDialog.create().show();
			// Returns false after showing the dialog. Pressing OK opens the settings, and cancel
			// only closes the dialog.
			return false;
		}
		return true;
	}
	/**
	 * 初回情報
	 */
	private void firstInformation(){
		// The welcome dialog appears only while m_isFirst is true. Clearing the flag here, and
		// saving it in onPause, keeps it from showing again.
		if(m_isFirst){
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(Compass.this);
			gsDialog.setTitle(R.string.dialog_title_info);
			gsDialog.setMessage(R.string.info_app_first);
			gsDialog.setPositiveButton(R.string.ok,
					// "Yes"が押された時の選択
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// ダイアログの作成
			gsDialog.create().show();
			m_isFirst = false;
		}

	}

}
