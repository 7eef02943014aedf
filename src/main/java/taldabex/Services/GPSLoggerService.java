/*
 * Records the device's GPS track as rows in the database and keeps an ongoing notification showing
 * GPS status. onCreate connects to the location manager and posts the first notification. After
 * that, each GPS update delivered to onLocationChanged is split into dated fields, stored through
 * SQLiteDML.update, and the notification is refreshed. Status changes from the provider swap the
 * notification text and icon held in m_states and m_icon, then repost it. The binder interface
 * accepts callback registration, but its update and updateAll requests do nothing here.
 */
package taldabex.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import taldabex.Activity.R;
import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdLoc;
import taldabex.Object.Record;

/**
 * <p> 位置記録サービスクラス </p>
 */
public class GPSLoggerService extends Service implements LocationListener {
    /** メッセージ用ID */
    public static int NOTIFICATION_ID = R.layout.icons;
    /** 通知パネル用ID */
    public static int LEAVE_ID = R.layout.areamap;

    /** 位置情報マネージャ */
    private LocationManager m_lm;
    /** ロケーション情報 */
    private Location m_Location;
    /** NotificationManagerオブジェクト */
    private NotificationManager m_NM;
    /** テーブル制御オブジェクト */
    private SQLiteDML m_AreaTB;
    /** ステータス表示文言 */
    private String m_states = "";
    /** ステータス表示アイコン */
    private int m_icon = R.drawable.record;
    /** 記録用道路名称 */
    private String m_roadnm;


    /**
     * ロケーション情報マネージャ接続完了後処理
     */
    @Override
    public void onCreate() {
        //通知Managerの組み込みサービス取得
        m_NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //位置情報マネージャの組み込みサービス取得
        m_lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        //DB接続
        m_AreaTB = new SQLiteDML(this);

        // Runs before the first notification, so the text can already say whether a last-known fix
        // was found.
        gpsconnect();
        
        //位置情報取得中ステータス
        m_states = getString(R.string.info_gps_state_n);

        // Notification表示 
        showNotification();
    }

    /**
     * GPSとの接続
     */
    private void gpsconnect() {
        try {
            //前回GPS取得情報取得 
            Location loc = m_lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            //GPSが取得出来なければネットワーク上位置情報取得 
            if (loc == null) {
                loc = m_lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            //検索情報格納 
            if (loc != null) {
                m_Location = loc;
            } else {//位置情報取得に失敗しました。
                Toast.makeText(this, R.string.alert_not_location, Toast.LENGTH_SHORT).show();
            }
            // Updates arrive at most every 10000 ms and only after at least 20 metres of movement,
            // which bounds how many rows are logged.
            m_lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 20, this);
        } catch (Exception e) {
            //位置情報取得に失敗しました。
            Toast.makeText(this, R.string.alert_not_location, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 位置情報変更検知
     */
    public void onLocationChanged(Location location) {
        // Stored before the record is built, so showNotification below sees a fix and shows the
        // recording text.
        m_Location = location;
        // A fresh record with every EdLoc column is built per update, so each fix becomes its own
        // database row.
        Record rec = new Record(EdLoc.values());
        rec.put(EdLoc.ROADNM.getNm(), m_roadnm);
        rec.put(EdLoc.LATITUDE.getNm(), String.valueOf(m_Location.getLatitude()));
        rec.put(EdLoc.LONGITUDE.getNm(), String.valueOf(m_Location.getLongitude()));
        // DATE holds the full timestamp from getnow(), and the fields below split the current time
        // into year, month, day, hour and minute using date patterns.
        rec.put(EdLoc.DATE.getNm(), rec.getnow());
        rec.put(EdLoc.YEAR.getNm(), rec.getnow("yyyy"));
        rec.put(EdLoc.MONTH.getNm(), rec.getnow("MM"));
        rec.put(EdLoc.DAY.getNm(), rec.getnow("dd"));
        rec.put(EdLoc.HOUR.getNm(), rec.getnow("HH"));
        rec.put(EdLoc.TIME.getNm(), rec.getnow("mm"));
        // SECOND is always stored as the fixed text "000", not taken from the clock.
        rec.put(EdLoc.SECOND.getNm(), "000");
        // Numeric readings are stored as text with String.valueOf; an accuracy of 12.5f is stored
        // as "12.5".
        rec.put(EdLoc.ACCURARY.getNm(), String.valueOf(m_Location.getAccuracy()));
        rec.put(EdLoc.ALTITUDE.getNm(), String.valueOf(m_Location.getAltitude()));
        rec.put(EdLoc.DIRECTION.getNm(), String.valueOf(m_Location.getBearing()));
        rec.put(EdLoc.SPEED.getNm(), String.valueOf(m_Location.getSpeed()));

        // 位置情報記録 
        m_AreaTB.update(rec);
        // Reposting after each fix keeps the status text current and turns the failure text into
        // the recording text after the first fix.
        showNotification();
    }

    //////////////////////////////////////////////
    // リモートサービス↔アクティビティ間の制御
    //////////////////////////////////////////////
    //コールバック
    private final RemoteCallbackList<IfLocationManagerServiceCallback> callbackList
            = new RemoteCallbackList<IfLocationManagerServiceCallback>();
    private IfLocationManagerService.Stub ServiceIf
            = new IfLocationManagerService.Stub() {
        /*
        * Activity との接続
        * register/unregisterCallback() internal
        */
        //リモートコールバック登録
        public void registerCallback(
                IfLocationManagerServiceCallback cb) throws RemoteException {
            // Clients can register, but nothing in this service calls notification(), so
            // registered callbacks are never invoked here.
            callbackList.register(cb);
        }

        //リモートコールバック解除
        public void unregisterCallback(
                IfLocationManagerServiceCallback cb) throws RemoteException {
            callbackList.unregister(cb);
        }

        /*
        * API
        * いまのところGPSのサービスは単純。
        */
        //一件更新要求
        public void update(String id) {
        }

        //全件更新要求
        public void updateAll() {
        }
    };
    //----------------------------------------------------
    //Serviceインタフェースの終了
    //----------------------------------------------------

    /**
     * サービス終了処理
     */
    public void onDestroy() {
        //位置情報管理終了
        m_lm.removeUpdates(this);
        //通知終了
        m_NM.cancelAll();
    }

    /**
     * IBinderインターフェース取得
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // Every client receives the same stub instance.
        return ServiceIf;
    }

    /**
     * 通知パネルへの表示
     */
    protected void showNotification() {
        //通知タイトル
        CharSequence from = m_states;

        //通知パネル詳細（記録中 / 位置情報取得失敗）
        CharSequence message;
        // The message only tells whether any position has been received since start, counting a
        // last-known fix from gpsconnect.
        if (m_Location != null) {
            message = getString(R.string.info_recording);
        } else {
            message = getString(R.string.alert_not_location);
        }

        //ノーティフィケーションタップ時の処理なし 
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, null, 0);

        //通知開始時に表示される文字列 
        String tickerText = getString(R.string.info_ticker);

        //通知開始時に表示されるアイコンを選択
        Notification notif = new Notification(m_icon, tickerText,
                System.currentTimeMillis());
        //停止不可 
        notif.flags = Notification.FLAG_ONGOING_EVENT;

        //情報設定して通知 
        notif.setLatestEventInfo(this, from, message, contentIntent);
        // The fixed NOTIFICATION_ID makes each repost replace the previous status notification.
        m_NM.notify(NOTIFICATION_ID, notif);
    }

    /**
     * GPS受信ステータス検知
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The text and icon are stored, then the notification is posted again to show them.
        switch (status) {
            // Out of service and temporarily unavailable both show the no-record icon but with
            // different text; only AVAILABLE restores the record icon.
            case LocationProvider.OUT_OF_SERVICE:
                m_states = getString(R.string.info_gps_state_n);
                m_icon = R.drawable.no_record;
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                m_states = getString(R.string.info_gps_state_t);
                m_icon = R.drawable.no_record;
                break;
            case LocationProvider.AVAILABLE:
                m_states = getString(R.string.info_gps_state_y);
                m_icon = R.drawable.record;
                break;
            // Unknown status codes leave the previous text and icon, and the notification is
            // reposted unchanged.
            default:
                break;
        }
        showNotification();
    }

    //---------------------------------------
    //以下はなし
    //---------------------------------------
    public void onProviderDisabled(String provider) {
    }

    /**
     * Enabling or disabling the provider is not reflected; only onStatusChanged updates the
     * displayed status.
     */
    public void onProviderEnabled(String provider) {
    }
   
    //----以下、コールバックへ更新通知を行う処理群----//
    
    public void notification(String id) {
        // Same broadcast pattern as in AlermService: beginBroadcast and finishBroadcast are
        // paired, and a failure to reach one client skips only that client.
        final int n = callbackList.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbackList.getBroadcastItem(i).update(String.valueOf(id));
            } catch (RemoteException e) {
                // the RemoteCallbackList will take care of
                // removing the dead object for us.
            }
        }
        callbackList.finishBroadcast();
    }

}
