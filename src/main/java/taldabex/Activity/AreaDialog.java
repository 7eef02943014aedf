/*
 * Shows a single-choice dialog of every area row read from the database, with the row whose ID
 * came in the launching intent checked, and hands the chosen area ID back to the caller. onCreate
 * fills parallel ID and title arrays, and tapping an item updates m_selectedid. OK returns that ID
 * with RESULT_OK, while Cancel just finishes. Any exception during setup is shown as a toast.
 */
package taldabex.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import taldabex.DbMgr.SQLiteDML;
import taldabex.Object.EdArea;
import taldabex.Object.Record;
import taldabex.Object.Table;

public class AreaDialog extends Activity {

	/**
	 * Parallel to m_title, so a list position maps straight to an area ID.
	 */
	private int[] m_id;
	private String[] m_title;
	private Table m_table;
	/**
	 * Holds the caller's ID until a row is tapped, and then the tapped row's ID.
	 */
	private int m_selectedid;
	private SQLiteDML m_AreaTB;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        	Bundle bundle;
        	Intent intent = getIntent();
        	bundle = intent.getExtras();
        	if(bundle == null){
        		Log.d(getClass().getSimpleName(), "bundle is null");
        	}else{
        	// Bundle.getInt gives 0 when the key is absent.
        	m_selectedid = bundle.getInt(EdArea.ID.getNm());
        	}
        	
        	m_AreaTB = new SQLiteDML(this);
        	m_table = m_AreaTB.selectAll(EdArea.values());
        	
            m_id = new int[m_table.get().size()];
            m_title = new String[m_table.get().size()];

            int i = 0;
            // Stays 0 when no ID matches. For example, a passed ID of 9 with IDs {3,5} checks the
            // first row, and OK then returns 3.
            int selectedpos = 0;
            for(Record rec: m_table.get()){
            	// IDs are stored as strings. A non-numeric value makes Integer.valueOf throw,
            	// which ends up as the toast below.
            	m_id[i] = Integer.valueOf(rec.get(EdArea.ID.getNm()));
            	m_title[i] = rec.get(EdArea.TITLE.getNm());
            	if(m_id[i] == m_selectedid){
            		selectedpos = i;
            	}
            	i++;
            }
            // OK without a tap returns the row shown checked.
            if (m_id.length > 0) m_selectedid = m_id[selectedpos];
             

            
            
        	/*決定ボタンがクリックされたときに呼ばれるコールバックリスナ*/
            DialogInterface.OnClickListener mOkListener =
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton){
                	Bundle bundle;
                	Intent intent;
                	bundle = new Bundle();
                	// Returns the checked row's ID, or the ID passed in when there are no rows.
                	bundle.putInt(EdArea.ID.getNm(), m_selectedid);
                    //返却データの設定
                    intent = new Intent();
                	intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };
            
            /*キャンセルボタンがクリックされたときに呼ばれるコールバックリスナ*/
            DialogInterface.OnClickListener mCancellistener =
                new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int whichButton){
            		// setResult is never called here, so the caller gets the default
            		// RESULT_CANCELED.
            		finish();
            	}
            };
            
            /*単一リストアイテムが選択されたときに呼ばれるコールバックリスナ*/
            DialogInterface.OnClickListener mChoiceListener =
            	new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		// which is the list position, the same index used to fill m_id and
                		// m_title.
                		m_selectedid = m_id[which];
                	}
            };
            
            
            /*単一リストアイテムの生成*/
            new AlertDialog.Builder(this)
            .setIcon(R.drawable.area_gnome_apps)
            .setTitle(R.string.dl_area)
            .setSingleChoiceItems(m_title, selectedpos, mChoiceListener)
            .setPositiveButton(R.string.btn_ok, mOkListener)
            .setNegativeButton(R.string.btn_cancel, mCancellistener)
            .show();
        }catch(Exception e){
        	// On failure no dialog is shown and finish is not called.
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
