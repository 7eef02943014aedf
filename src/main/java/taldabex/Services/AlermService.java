/*
 * Watches the device position in the background and checks every registered area record against
 * it, raising alarms when an area's conditions are met. onCreate loads all area records from the
 * database, starts location updates, then starts a worker thread that runs about every WAIT_TIME
 * milliseconds. On each pass with a known position, JudgmentAlerm judges each record in turn. The
 * loop may update the record's territory state, reset its sent flag, or post an alarm notification
 * and optionally send a message. Any changed record is written back to the database and its ID is
 * broadcast to callbacks registered through the binder returned by onBind. Clients can also append
 * one record or ask for a full reload, which the worker applies on its next pass.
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
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import taldabex.Activity.R;
import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.JudgmentAlerm;
import taldabex.Object.Record;
import taldabex.Object.Table;
import taldabex.Xml.LiteVariable;

/**
 * <p> アラームサービスクラス </p>
 *
 * @see taldabex.Object.JudgmentAlerm
 */
public class AlermService extends Service implements LocationListener {
    /** メッセージ用ID */
    public static int NOTIFICATION_ID = R.layout.compass;
    /** 通知パネル用ID */
    public static int LEAVE_ID = R.layout.entry;
    /** 位置情報マネージャ */
    private LocationManager m_lm;
    /** ロケーション情報 */
    private Location m_Location;
    /** LiteVariable */
    private LiteVariable m_lvar;

    /** NotificationManager */
    private NotificationManager m_NM;
    /** テーブル制御オブジェクト */
    private SQLiteDML m_AreaTB;
    /** 登録データ */
    private Table m_table;
    /** アラーム判断クラス */
    private JudgmentAlerm m_ja;
    /** 位置情報取得完了フラグ */
    private boolean m_check = false;
    /** タイマーループ用フラグ */
    private boolean m_Run = false;
    /** 通知アイコン情報 */
    private int m_icon = R.drawable.bell;
    /** 全情報取得フラグ */
    private volatile boolean m_blnSelectAll = false;
    /** SendSmsオブジェクト */
    private SendSms m_sms;

    /** 更新時間（デフォルト5秒毎） */
    private int WAIT_TIME = 5000;

    /**
     * ロケーション情報マネージャ接続完了後処理
     */
    @Override
    public void onCreate() {
        //通知Managerの組み込みサービス取得
        m_NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // ユーザ設定値取得
        m_lvar = new LiteVariable(PreferenceManager.getDefaultSharedPreferences(this));

        //位置情報マネージャの組み込みサービス取得
        m_lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        //DB接続
        m_AreaTB = new SQLiteDML(this);

        //DB登録データ取得
        m_table = new Table();
        // Replaces the empty Table just created with every area record, read with all EdArea
        // columns; after this the table is reloaded only when updateAll raises m_blnSelectAll.
        m_table = m_AreaTB.selectAll(EdArea.values());
        // One judge is reused for every record: the position is set once per pass, then each
        // record is handed in through setmsg before its checks are read.
        m_ja = new JudgmentAlerm();

        // Runs before the worker starts, so a last-known fix already sets m_check and the first
        // pass can judge records at once instead of waiting for a live update.
        gpsconnect();
        //バックグランドで行う理
        Thread notifyingThread = new Thread(null, mTask, "LocationManagerService");
        // Assigned before start() because the runnable reads the field on its first wait; it
        // starts closed, so block waits the full WAIT_TIME until onDestroy opens it.
        mCondition = new ConditionVariable(false);
        // Must be true before start(), otherwise the while loop is skipped and the thread goes
        // straight to stopSelf.
        m_Run = true;
        //メール情報送信オブジェクトの作成（スレッドの初回判定で使うため起動前に）
        m_sms = new SendSms(this, m_AreaTB);
        notifyingThread.start();
    }

    /**
     * GPSとの接続（コンストラクター時点）
     *
     */
    private void gpsconnect() {
        // The last-known fix is tried from GPS first and then from the network provider, but live
        // updates are requested from GPS only; any exception from the location manager ends up in
        // the same toast as a missing fix.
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
                m_check = true;
            } else {//位置情報取得に失敗しました。
                Toast.makeText(this, R.string.alert_not_location, Toast.LENGTH_SHORT).show();
            }
            // Minimum time 0 and minimum distance 10 metres: a GPS update is delivered to
            // onLocationChanged whenever the position has moved at least 10 m, with no rate limit.
            m_lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, this);
        } catch (Exception e) {
            //位置情報取得に失敗しました。
            Toast.makeText(this, R.string.alert_not_location, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 位置情報変更検知
     * 
     * @param location - Location
     */
    public void onLocationChanged(Location location) {
        // Only the latest fix is kept; the worker reads it at the start of its next pass, so fixes
        // arriving between passes overwrite one another.
        m_Location = location;
        m_check = true;
    }

    /**
     * 位置情報監視用スレッド
     */
    private Runnable mTask = new Runnable() {
        /**
         * チェック実行
         */
        public void run() {
            // Notification表示 
            showNotification();

            // ユーザの指示あるまで監視 
            while (m_Run) {
                //GPSとの接続が確認できたら位置情報監視を開始します
                if (m_check) {
                    // Raised by updateAll on a binder thread; volatile so this thread sees the
                    // change without other synchronisation.
                    if (m_blnSelectAll) {
                        //alermservcieが既に動作している間にデータベースが更新された時は
                        //データ全てを取った直す
                        // Cleared before the reload, so a request raised during it is kept.
                        m_blnSelectAll = false;
                        // The whole table is replaced, so records appended earlier by update(id)
                        // are dropped in favour of the fresh database copy.
                        m_table = m_AreaTB.selectAll(EdArea.values());
                    }

                    //アラーム情報監視オブジェクトに位置情報を設定
                    m_ja.SetMyLocation(m_Location.getLatitude(),
                            m_Location.getLongitude());

                    // 登録されている情報から判別 
                    for (Record rec : m_table.get()) {//データーベースに情報が登録されている時のみ判断開始
                        // Collects whether any of the three branches below changed the record, so
                        // a record is written and broadcast at most once per pass, even when
                        // several branches fire.
                        boolean isupdate = false;
                        //レコードオブジェクトの設定
                        m_ja.setmsg(rec);
                        // 登録状態更新 
                        if (m_ja.isupdstate()) {
                            isupdate = true;
                            // The territory result from the judge is stored as the record's STATE
                            // value; flags in the record are kept as text.
                            rec.put(EdArea.STATE.getNm(), m_ja.getisInTerritory());
                        }
                        // 繰り返し処理の場合判定結果リセット 
                        if (m_ja.isrelease()) {
                            isupdate = true;
                            // Sent state is stored as the text "false", not a boolean, matching
                            // the "true" written when an alarm fires.
                            rec.put(EdArea.SENDSTATE.getNm(), "false");
                        }
                        // 条件を満たした場合アラーム起動
                        if (m_ja.isalerm()) {
                            //通知パネル通知
                            showLeave(rec);
                            // アレーム送信済みに更新 
                            isupdate = true;
                            // Marks the alarm as sent and stamps LASTSENDDATE with rec.getnow();
                            // both reach the database through the isupdate write below.
                            rec.put(EdArea.SENDSTATE.getNm(), "true");
                            rec.put(EdArea.LASTSENDDATE.getNm(), rec.getnow());
                            // メール送信 
                            if (m_ja.ismail()) {
                                // The message goes out only when the judge's ismail check also
                                // holds, and it is sent after the notification is shown.
                                m_sms.send(rec);
                            }
                            //アラーム実行後ALERTステータスを更新する
                            if (rec.get(EdArea.FREQUENCY.getNm()).equals("1")) {
                                //次回以降、領域外になるまでアラームしない
                                rec.put(EdArea.ALERT.getNm(), "false");
                            }
                        }
                        //当処理内でデータレコードの値に変更が入った場合(状態変更、送信済みに更新)
                        if (isupdate) {
                            //DB内の該当レコードも変更
                            m_AreaTB.update(rec);

                            //コールバックへ更新通知
                            notification(rec.get(EdArea.ID.getNm()));
                        }
                    }
                }
                //処理後（５秒）ＬＯＯＰ待ち
                if (mCondition.block(WAIT_TIME)) {
                    // block returns true only when onDestroy opens the condition, which ends the
                    // loop at once; a timeout returns false and starts the next pass, so with the
                    // default 5000 ms a pass runs about every 5 s plus its processing time.
                    break;
                }
            }
            // Service停止 
            stopSelf();
        }
    };

    //////////////////////////////////////////////
    // リモートサービス↔アクティビティ間の制御
    //////////////////////////////////////////////
    //コールバック
    private final RemoteCallbackList<IfLocationManagerServiceCallback> callbackList
            = new RemoteCallbackList<IfLocationManagerServiceCallback>();
    /**
     * Binder object handed to every client by onBind; its methods run on binder threads, not on
     * the worker thread.
     */
    private IfLocationManagerService.Stub ServiceIf
            = new IfLocationManagerService.Stub() {
        /*
        * Activity との接続
        * register/unregisterCallback() internal
        */
        //リモートコールバック登録
        public void registerCallback(
                IfLocationManagerServiceCallback cb) throws RemoteException {
            // RemoteCallbackList tracks each client binder and drops it automatically when that
            // client's process dies.
            callbackList.register(cb);
        }

        //リモートコールバック解除
        public void unregisterCallback(
                IfLocationManagerServiceCallback cb) throws RemoteException {
            callbackList.unregister(cb);
        }

        /*
        * API
        */
        //一件更新要求
        public void update(String id) {
            // Reads the single record whose ID column equals id and passes it to m_table.add, so
            // the worker judges it from its next pass without a full reload.
            Record rec = null;
            rec = m_AreaTB.select(EdArea.values(), EdArea.ID.getNm(), id);
            m_table.add(rec);
        }

        //全件更新要求
        public void updateAll() {
            // Only sets the flag; the reload happens on the worker thread, and only on a pass
            // where a position is already known.
            m_blnSelectAll = true;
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
        //アラーム情報監視スレッド用の擬似wait終了
        mCondition.open();

    }

    /**
     * Used as an interruptible sleep: the worker blocks on it between passes, and onDestroy opens
     * it to wake the worker and end the loop.
     */
    private ConditionVariable mCondition;

    /**
     * Runnableループフラグ設定処理
     *
     * @param f - true:起動 / false:停止
     */
    public void setRunning(boolean f) {
        // Setting false ends the loop only after the current pass and its wait finish, unlike
        // onDestroy, which wakes the wait at once.
        m_Run = f;
    }

    /**
     * IBinderインターフェース取得
     *
     * @param intent - Intent
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every binding client gets the same stub, so callbacks from all clients share one
        // callbackList.
        return ServiceIf;
    }

    /**
     * 通知パネルへの表示
     */
    protected void showNotification() {
        //通知タイトル
        CharSequence from = getString(R.string.info_alerm_title);
        //通知パネル詳細
        CharSequence message = getString(R.string.info_alerm_message);
        //ノーティフィケーションタップ時の処理なし 
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, null, 0);
        //通知開始時に表示される文字列
        String tickerText = getString(R.string.info_ticker);
        // Uses the bell icon and adds FLAG_ONGOING_EVENT with |=, so the user cannot swipe the
        // monitoring notification away while the service runs.
        Notification notif = new Notification(m_icon, tickerText,
                System.currentTimeMillis());
        //停止不可 
        notif.flags |= Notification.FLAG_ONGOING_EVENT;
        //情報設定して通知
        notif.setLatestEventInfo(this, from, message, contentIntent);
        // Posting under the fixed NOTIFICATION_ID replaces any earlier monitoring notification
        // instead of adding another.
        m_NM.notify(NOTIFICATION_ID, notif);
    }

    /**
     * 領域侵入・退出時の通知パネルへの表示
     *
     * @param rec 領域データ
     */
    protected void showLeave(Record rec) {
        // 入域・退域の設定
        String msgterritory;
        // Only the exact value "in" selects the entry text; any other TIMING value shows the exit
        // text.
        if (rec.get(EdArea.TIMING.getNm()).equals("in")) {
            msgterritory = getString(R.string.info_territory_in);
        } else {
            msgterritory = getString(R.string.info_territory_out);
        }

        //通知タイトル
        CharSequence from = rec.get(EdArea.TITLE.getNm()) + 
		    rec.get(EdArea.TERRITORYSTR.getNm()) + msgterritory;
        //通知パネル詳細に登録メッセージを設定
        CharSequence message = rec.get(EdArea.MSG.getNm());

        //ノーティフィケーションタップ時のIntent
        Intent intent = new Intent();
        // The target is built from this class's package plus ".LeaveMsg", which resolves to the
        // LeaveMsg activity in the same package.
        intent.setClassName(getPackageName(),
                getClass().getPackage().getName() + ".LeaveMsg");
        // LeaveMsg reads this extra under the same TITLE key and shows it.
        intent.putExtra(EdArea.TITLE.getNm(), rec.get(EdArea.TITLE.getNm()));
        // Request code 0 is shared by every alarm, so FLAG_UPDATE_CURRENT replaces the extras of
        // the existing pending intent; a tap opens the most recent record's title.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //通知開始時に表示される文字列
        String tickerText = from.toString();
        //通知開始時に表示されるアイコンを選択
        String iconnm = rec.get(EdArea.ICON.getNm());
        // The drawable named in the record's ICON column is looked up in the package named by the
        // packagename string resource; getIdentifier returns 0 when no such drawable exists.
        int iconidx = getResources().getIdentifier(iconnm, "drawable",
                getResources().getString(R.string.packagename));
        //通知情報設定
        Notification notif = new Notification(iconidx, tickerText,
                System.currentTimeMillis());
        //通知パネル詳細内容を設定
        notif.setLatestEventInfo(this, from, message, contentIntent);

        // 着信音の設定
        String strRingtone = m_lvar.read("pre_ringtone", (String) null);
        // The ringtone preference is read as a URI string; when it was never set, read returns the
        // null default and the system's default sound is used.
        if (strRingtone == null) {
            //デフォルト通知音を設定
            notif.defaults |= Notification.DEFAULT_SOUND;
        } else {
            Uri ringtone = Uri.parse(strRingtone);
            notif.sound = ringtone;
        }
        // バイブレートの設定
        final AudioManager audioManager =
                (AudioManager) getSystemService(AUDIO_SERVICE);
        // Vibration is added when the phone's ringer is in vibrate mode or the vibration
        // preference is on; the preference defaults to true when unset.
        int ringMode = audioManager.getRingerMode();
        boolean vibrator = m_lvar.read("pre_vibration", true);
        if (ringMode == AudioManager.RINGER_MODE_VIBRATE || vibrator) {
            // Values alternate wait and vibrate in milliseconds, starting with a wait: 200 off,
            // 250 on, 100 off, 500 on, repeated four times, for 4 × 1050 = 4200 ms in total.
            long[] vibrate = {200, 250, 100, 500, 200, 250, 100, 500, 200, 250, 100, 500, 200, 250, 100, 500};
            notif.vibrate = vibrate;
        }

        // 停止可 
        notif.flags = Notification.FLAG_AUTO_CANCEL;

        //通知
        m_NM.notify(LEAVE_ID, notif);
    }

    //------------------------------------------------------
    //監視系イベント
    //------------------------------------------------------
    @Override
    public void onProviderDisabled(String arg0) {
    }

    /**
     * The provider and status callbacks are required by LocationListener but have no effect here;
     * monitoring depends only on m_check and m_Location.
     */
    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }
    //----以下、コールバックへ更新通知を行う処理群----//
    
    public void notification(String id) {
        // beginBroadcast returns the client count and must be paired with finishBroadcast before
        // another broadcast starts; String.valueOf turns a null id into the text "null".
        final int n = callbackList.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                // A failure to reach one client is ignored, so the remaining clients still get the
                // update.
                callbackList.getBroadcastItem(i).update(String.valueOf(id));
            } catch (RemoteException e) {
                // the RemoteCallbackList will take care of
                // removing the dead object for us.
            }
        }
        // Releases the broadcast snapshot; skipping this would make the next beginBroadcast throw.
        callbackList.finishBroadcast();
    }

}
