/*
 * Reads every errlog row once in onCreate through SQLiteDML.selectAll and hands the record list to
 * EfficientAdapter, which fills the three text views of each row. The message line sits inside
 * ll3, and the click handler flips its visibility, so each tap on a row alternately opens and
 * closes its message. A failure while loading is shown as a toast, and the list is then left
 * without an adapter.
 */
package taldabex.Activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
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
import taldabex.Object.EdErrLog;
import taldabex.Object.Record;
import taldabex.Object.Table;

/**
 * Lists the recorded errors: date, class and method; tapping a row shows or hides its message.
 */
public class ErrLogList extends ListActivity {
	private SQLiteDML m_ErrLogTB;
	private Table m_table;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			m_ErrLogTB = new SQLiteDML(this);
			m_table = m_ErrLogTB.selectAll(EdErrLog.values());
			// An empty table still gets an adapter; the toast only tells the user that there is
			// nothing to show.
			if (m_table.get().size() == 0) Toast.makeText(this, R.string.alert_not_errlog, Toast.LENGTH_SHORT).show();
			setListAdapter(new EfficientAdapter(this, m_table.get()));
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		LinearLayout ll3 = (LinearLayout) v.findViewById(R.id.ll3);
		// Only GONE turns into VISIBLE; VISIBLE, and any other state, becomes GONE.
		ll3.setVisibility(ll3.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Record> m_table;

		public EfficientAdapter(Context context, List<Record> table) {
			mInflater = LayoutInflater.from(context);
			m_table = table;
		}

		public int getCount() {
			return m_table.size();
		}

		public Object getItem(int position) {
			// getItem returns the position and not the Record, so code that needs a row's data
			// must index m_table itself.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated only when there is none to reuse. A recycled view has all
			// three texts overwritten below.
			if (convertView == null) convertView = mInflater.inflate(R.layout.errloglist, null);
			// Columns are read by their EdErrLog names. Class and method share tv_2 joined by '#',
			// so class Foo and method run show as Foo#run.
			Record rec = m_table.get(position);
			((TextView) convertView.findViewById(R.id.tv_1)).setText(rec.get(EdErrLog.DATE.getNm()));
			((TextView) convertView.findViewById(R.id.tv_2)).setText(rec.get(EdErrLog.CLASS.getNm()) + "#" + rec.get(EdErrLog.METHOD.getNm()));
			((TextView) convertView.findViewById(R.id.tv_3)).setText(rec.get(EdErrLog.MSG.getNm()));
			return convertView;
		}
	}
}
