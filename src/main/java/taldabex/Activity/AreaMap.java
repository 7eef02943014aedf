/*
 * Shows stored areas as markers on a map and lets the user add, edit or delete them. onCreate
 * loads every area record from SQLiteDML into m_table, restores the saved zoom and calls
 * drawOverLay. drawOverLay rebuilds the whole overlay list from m_table: a fixed crosshair, the
 * current-location overlay, and one balloon overlay per record. The register menu item turns the
 * map centre into a new record and opens the Entry activity. onActivityResult then stores or
 * removes the returned record in both m_table and the database and redraws. onPause saves the zoom
 * level that onCreate reads back.
 */
package taldabex.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.ErrorReporte;
import taldabex.Object.Record;
import taldabex.Object.Table;
import taldabex.Xml.LiteVariable;

public class AreaMap extends MapActivity {

	// オーバーレイリスト
	private List<Overlay> m_OverlayList;

	// コントローラ
	private MapController m_Controller;
	// 全体のTable
	public Table m_table;
	// マップ核
	private MapView m_mapview;
	// DB
	private SQLiteDML m_AreaTB;
	// 変数
	private LiteVariable m_lvar;
	// 自分の位置のオーバーレイ
	private CustomMyLocationOverlay m_CustomMyLocationOverlay;

	/**
	 * The only request code this activity starts with, so onActivityResult can tell Entry's reply
	 * apart.
	 */
	private final int REQ_CODE_ADDAREA = 1;

	// メニューリスト
	private static final int MENU_MYLOCATION = 0;
	private static final int MENU_MARK = 1;
	private static final int MENU_BACK = 2;

	/**
	 * Each item's id equals its order value, so the menu reads current location, register, back
	 * from top to bottom.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_MYLOCATION, 0, R.string.menu_mylocation);
		menu.add(Menu.NONE, MENU_MARK, 1, R.string.menu_reg);
		menu.add(Menu.NONE, MENU_BACK, 2, R.string.menu_back);
		return true;
	}

	/**
	 * A handled item returns true. An exception from any branch is shown as a toast and falls
	 * through to return false, as does an unknown id.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {

				// 現在地を表示する
				case MENU_MYLOCATION :
					// Two checks run in order: location not enabled, then no fix yet. Only when
					// both pass is the draw flag set and the map animated to the position.
					if (!m_CustomMyLocationOverlay.isMyLocationEnabled()) {
						Toast.makeText(this, R.string.alert_not_gps, Toast.LENGTH_SHORT).show();
						return true;
					}
					if (m_CustomMyLocationOverlay.getMyLocation() == null) {
						Toast.makeText(this, R.string.alert_wait_gps, Toast.LENGTH_SHORT).show();
						return true;
					}
					m_CustomMyLocationOverlay.setMyLocationFlag(true);
					m_Controller.animateTo(m_CustomMyLocationOverlay.getMyLocation());
					return true;
				// ポイントのマーク
				case MENU_MARK :
					// Coordinates are stored as microdegree integers in text, e.g. 35.681236°
					// becomes "35681236", which drawOverLay parses back with Integer.valueOf.
					GeoPoint gp = m_mapview.getMapCenter();
					Record rec = new Record(EdArea.values());
					rec.put(EdArea.LATITUDE.getNm(), String.valueOf(gp.getLatitudeE6()));
					rec.put(EdArea.LONGITUDE.getNm(), String.valueOf(gp.getLongitudeE6()));
					onActivity(rec);
					return true;
				// 戻る
				case MENU_BACK :
					onBackPressed();
					return true;
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	// 編集用画面を呼び出す。
	protected void onActivity(Record rec) {
		Intent intent = new Intent();
		// The target class is resolved by name inside this class's own Java package, so Entry must
		// be in that same package.
		intent.setClassName(getPackageName(), this.getClass().getPackage().getName() + ".Entry");
		Bundle bundle = rec.getBundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_CODE_ADDAREA);
	}

	// Intentでの復帰時
	protected void onActivityResult(int reqCode, int resCode, Intent reData) {
		try {
			if (reqCode == REQ_CODE_ADDAREA) {
				// 登録処理の場合
				if (resCode == RESULT_OK) {
					// If reData is null, the NullPointerException lands in the catch below and
					// appears as a toast.
					Bundle bundle = reData.getExtras();
					Record rec = new Record(EdArea.values());
					rec.setBundle(bundle);
					// Stored first, so the marker's title carries the id the balloon tap looks up.
					m_table.add(rec);
					m_AreaTB.update(rec);
					// Rebuild all overlays, so an edited area keeps one marker.
					drawOverLay();
					Toast.makeText(this, R.string.info_regist_location, Toast.LENGTH_LONG).show();
				// 削除処理の場合
				} else if (resCode == Entry.RESULT_DELETE) {
					Bundle bundle = reData.getExtras();
					// The id comes back as an int extra and is matched as text against m_table.
					// Only when removal finds it is the database row deleted and the markers
					// redrawn, so an unknown id changes nothing and shows no toast.
					if (m_table.remove(String.valueOf(bundle.getInt(EdArea.ID.getNm())))) {
						m_AreaTB.delete(EdArea.ID.getDataName(),EdArea.ID.getNm(),String.valueOf(bundle.getInt(EdArea.ID.getNm())));
						drawOverLay();
						Toast.makeText(this, R.string.info_delete_location, Toast.LENGTH_LONG).show();
					}

				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The zoom is written before super.onPause, and a failure while writing it does not stop the
	 * pause.
	 */
	protected void onPause() {
		try {
			// 現在のズームレベルを保存します
			setZoomLevel(m_mapview.getZoomLevel());
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		super.onPause();
	}

	protected void onDestroy() {
		// Stop location updates for the overlay the field currently points at, if setup built one.
		if (m_CustomMyLocationOverlay != null) m_CustomMyLocationOverlay.disableMyLocation();
		super.onDestroy();
	}

	/**
	 * No route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.areamap);
			// エラーレポートの設定
			ErrorReporte.setup(this);
			// メンバ変数の初期化
			m_table = new Table();
			m_mapview = (MapView) findViewById(R.id.mapview);
			m_lvar = new LiteVariable(getSharedPreferences("userSetting", MODE_PRIVATE));
			m_AreaTB = new SQLiteDML(this);
			// This replaces the empty Table created above with every stored area; drawOverLay
			// below depends on m_table being filled.
			m_table = m_AreaTB.selectAll(EdArea.values());
			m_Controller = m_mapview.getController();

			// 地図の縮尺度を設定
			m_Controller.setZoom(m_lvar.read("zoomlevel", 15));
			// ズームコントロールを設定
			m_mapview.setBuiltInZoomControls(true);

			m_mapview.setDrawingCacheEnabled(false);

			// This is the map's own overlay list, so clearing and adding to m_OverlayList in
			// drawOverLay changes what the map draws.
			m_OverlayList = m_mapview.getOverlays();

			Button bt_search = (Button) findViewById(R.id.bt_search);
			bt_search.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					EditText editText1 = (EditText) findViewById(R.id.editText1);
					MapView mapView = (MapView) findViewById(R.id.mapview);
					Geocoder geocoder = new Geocoder(AreaMap.this, Locale.getDefault());
					try {
						// At most one match is requested. On a hit the map jumps to zoom 18,
						// centred on the match converted to microdegrees, e.g. 35.0 becomes
						// 35000000. An IOException is only printed, so the user sees no message.
						List<Address> addressList = geocoder.getFromLocationName(editText1.getText().toString(), 1);
						Address address;
						double latitude;
						double longitude;
						if (addressList.size() == 0) {
							Toast.makeText(AreaMap.this, R.string.alert_not_address, Toast.LENGTH_LONG).show();
						} else {
							address = addressList.get(0);
							latitude = address.getLatitude();
							longitude = address.getLongitude();
							MapController mc = mapView.getController();
							mc.setZoom(18);
							mc.setCenter(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
							mapView.setBuiltInZoomControls(true);
						}

					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			});

			drawOverLay();

			// After the overlays are built, the network is checked. With no active network, or one
			// that is not connected, a toast warns; only when connected does
			// ErrorReporte.bugreport run.
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

			// ネットワークに接続されているか
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			// 接続できないとき
			if (nInfo == null) {
				Toast.makeText(this, R.string.alert_not_network, Toast.LENGTH_LONG).show();
			} else {
				if (!nInfo.isConnected()) {
					Toast.makeText(this, R.string.alert_not_network, Toast.LENGTH_LONG).show();
				} else {
					// サーバーにレポート
					ErrorReporte.bugreport(this);
				}
			}

		} catch (Exception e) {
			// Any failure during setup shows its message and leaves the activity through
			// onBackPressed.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
	}

	/*
	 * DrawPOIOverLay的な。 背景からアイコンの取得をするように切り替える。 背景はdrawableというフォルダ内にあれば良い。
	 * その名前を指定してやる。
	 */

	private void drawOverLay() {
		// The add order sets the draw order: crosshair first, then the location overlay, then the
		// area markers, with later markers drawn above earlier ones.
		m_OverlayList.clear();

		// The built-in add icon serves as the crosshair that marks the map centre.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_input_add);
		FixedLocationOverlay fixedOverlay = new FixedLocationOverlay(bmp);
		m_OverlayList.add(fixedOverlay);

		// The overlay being replaced stops its location updates first.
		if (m_CustomMyLocationOverlay != null) m_CustomMyLocationOverlay.disableMyLocation();
		// 現在地を表示するオーバーレイを生成する。
		m_CustomMyLocationOverlay = new CustomMyLocationOverlay(this, m_mapview);
		// 自分の位置を取得を有効にする。
		m_CustomMyLocationOverlay.enableMyLocation();
		m_OverlayList.add(m_CustomMyLocationOverlay);

		for (Record rec : m_table.get()) {
			GeoPoint gp = new GeoPoint(Integer.valueOf(rec.get(EdArea.LATITUDE.getNm())), Integer.valueOf(rec.get(EdArea.LONGITUDE.getNm())));
			Drawable d;
			// アイコンによって表示するものを設定する。
			if (rec.get(EdArea.ICON.getNm()).equals("null")) {
				d = getResources().getDrawable(android.R.drawable.star_on);
			} else {
				d = getResources().getDrawable(getResources().getIdentifier(rec.get(EdArea.ICON.getNm()), "drawable", getResources().getString(R.string.packagename)));
			}
			MyBalloonOverlay overlay = new MyBalloonOverlay(d, m_mapview, this);
			// The title is "id,title". The snippet converts microdegrees back to degrees, e.g.
			// 35681236 / 1E6 gives 緯度:35.681236.
			OverlayItem oi = new OverlayItem(gp, rec.get(EdArea.ID.getNm())+","+rec.get(EdArea.TITLE.getNm()), new StringBuilder().append("緯度:").append(String.valueOf((Integer.valueOf(rec.get(EdArea.LATITUDE.getNm())).intValue()) / 1E6)).append("\n経度:").append(String.valueOf((Integer.valueOf(rec.get(EdArea.LONGITUDE.getNm())).intValue()) / 1E6)).toString());
			overlay.addItem(oi);
			m_OverlayList.add(overlay);
		}
	}

	/**
	 * 
	 * @param zoomlevel 地図のズームレベル
	 */
	private void setZoomLevel(int zoomlevel) {
		try {
			// Written under "zoomlevel", the key that onCreate reads with a default of 15.
			m_lvar.write("zoomlevel", zoomlevel);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Draws its bitmap centred on the view regardless of map position. This marks the point that
	 * the register menu item takes from getMapCenter.
	 */
	public class FixedLocationOverlay extends Overlay {

		// 画像のビットマップ
		Bitmap mBmp;

		public FixedLocationOverlay(Bitmap bmp) {
			mBmp = bmp;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			int bmpW = mBmp.getWidth();
			int bmpH = mBmp.getHeight();

			// I simply pass the Canvas and the draw position
			canvas.drawBitmap(mBmp, mapView.getWidth() / 2 - bmpW / 2, mapView.getHeight() / 2 - bmpH / 2, null);

		}

	}

	/**
	 * Draws its bitmap centred on one geographic point. The point is converted to screen pixels
	 * through the map projection on every draw, so the bitmap follows panning and zoom.
	 */
	public class LocationOverlay extends Overlay {
		private GeoPoint mGeoPoint;

		// 画像のビットマップ
		Bitmap mBmp;

		public LocationOverlay(GeoPoint geoPoint, Bitmap bmp) {
			mGeoPoint = geoPoint;
			mBmp = bmp;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Projection projection = mapView.getProjection();

			Point point = projection.toPixels(mGeoPoint, null);
			int bmpW = mBmp.getWidth();
			int bmpH = mBmp.getHeight();

			// I simply pass the Canvas and the draw position
			canvas.drawBitmap(mBmp, point.x - bmpW / 2, point.y - bmpH / 2, null);

		}

	}

	/**
	 * 
	 * 自分の位置を表示するオーバーレイ
	 * 自分の位置を表示する時はフラグをONにするようにする。
	 * 
	 */

	public class CustomMyLocationOverlay extends FixedMyLocationOverlay {

		/**
		 * Stays false until the current-location menu item sets it; nothing here resets it.
		 */
		public boolean myLocationFlag = false;

		private MapView mv;
		
		public CustomMyLocationOverlay(Context context, MapView mapView) {
			super(context, mapView);
			mv =  mapView;
		}

		public void setMyLocationFlag(boolean flag) {
			myLocationFlag = flag;
		}

		// 位置画面で　現在地ボタンが押された場合に現在座標を表示できるようにした。
		public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			boolean ret = super.draw(canvas, mapView, shadow, when);

			if (myLocationFlag) {
				super.drawMyLocation(canvas, mv, getLastFix(), getMyLocation(), 5000);
			}
			return ret;
		}

	}

}
