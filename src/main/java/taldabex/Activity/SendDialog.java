/*
 * Lets the user pick one phone contact and returns its display name and number to the calling
 * activity. onCreate queries the phone rows, preselects row 0 through select, and shows a
 * single-choice dialog bound to the same cursor. Each tap calls select, which copies that row's
 * name and number into two fields. OK puts those fields into the result Intent under EdArea keys
 * and finishes; Cancel finishes without setting a result.
 */
package taldabex.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import taldabex.Object.EdArea;

public class SendDialog extends Activity {
	/**
	 * select reads only display_name and data1; for phone rows, data1 holds the number.
	 */
	private static final String[] PHONE_PROJECTION = new String[] {
		"_id",
		"display_name",
		"data2",
		"data3",
		"data1"};
	/**
	 * The dialog list and select share this cursor, and select moves its position before reading.
	 */
	Cursor m_dataNameTable;
	String m_selectedname;
	String m_selectednumber;
	
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  try {
		  Intent intent = getIntent();
		  Bundle data = intent.getExtras();
		  if  (data==null){
			  Log.d(this.getClass().getSimpleName(), "bundle is null");
		  }
		  
		  ContentResolver cr = getContentResolver(); 
		  m_dataNameTable = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null,
			null);
		  // The activity now manages the cursor's lifecycle, so no explicit close follows.
		  this.startManagingCursor(m_dataNameTable);
		  
		  // Row 0 is shown as checked, so OK alone returns its contact; with no contacts both stay
		  // null.
		  if (m_dataNameTable.getCount() > 0) select(0);
		  new AlertDialog.Builder(this)
		  .setIcon(R.drawable.area_alert6)
		  .setTitle(R.string.dl_send)
		  .setSingleChoiceItems(m_dataNameTable, 0, "display_name",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
		    	  select(which);
			    }
			  })
		  .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  Bundle b = new Bundle();
				  b.putString(EdArea.MAILSENDNAME.getNm(), m_selectedname);
				  b.putString(EdArea.MAILSEND.getNm(), m_selectednumber);
				  Intent intent = new Intent();
				  intent.putExtras(b);
				  setResult(RESULT_OK, intent);
				  finish();
			  }
		  })
		  .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
		        finish();
			  }
		  })
		  .show();
	  } catch (Exception e) {
	    // Any failure, such as a query error, only shows a toast, and the activity stays open with
	    // no dialog and no result.
	    Toast.makeText( this , e.getMessage(), Toast.LENGTH_SHORT ).show();
	  }
	}

	// 指定行の連絡先を選択中にする
	private void select(int row) {
	  // The list is bound directly to this cursor, so a dialog position is also a cursor position.
	  m_dataNameTable.moveToPosition(row);
	  m_selectedname = m_dataNameTable.getString(m_dataNameTable.getColumnIndex("display_name"));
	  m_selectednumber = m_dataNameTable.getString(m_dataNameTable.getColumnIndex("data1"));
	}
}
