/*
 * Shows the message screen opened by tapping an area-alarm notification, filling its text view
 * with the area title passed in the intent extras.
 */
package taldabex.Services;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import taldabex.Activity.R;
import taldabex.Object.EdArea;

/**
 * <p> 領域侵入・退出時のメッセージ表示クラス </p>
 */
public class LeaveMsg extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leavemsg);
        
        NotificationManager nm
        = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This cancels AlermService's ongoing monitoring notification, whose ID is
        // NOTIFICATION_ID; the alarm notification under LEAVE_ID clears itself on tap through
        // FLAG_AUTO_CANCEL.
        nm.cancel(AlermService.NOTIFICATION_ID);
        
        //TextViewオブジェクトを取得する
        TextView tv_msg = (TextView)findViewById(R.id.tv_msg);
        Intent intent = getIntent();
        // getExtras is null when the activity is started with no extras; that case only logs and
        // leaves the text view as the layout defines it.
        Bundle bundle = intent.getExtras();
        
        if(bundle == null) {
            Log.d(
                    this.getClass().getSimpleName(),
                    "bundle is null");
        }
        else {
            //TextViewの文字を設定する
            tv_msg.setText(bundle.getString(EdArea.TITLE.getNm()));
        }
        
    }   
}
