/*
 * Builds the list of icons by reflection over the generated drawable fields, keeping only the
 * names that start with area_. IconAdapter turns each name back into a resource id whenever it
 * draws a cell. An incoming extra under EdArea.ICON preselects that name, and tapping a cell
 * returns its name and closes the activity. m_names is filled once in onCreate and then read by
 * both the adapter and the click listener.
 */
package taldabex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import taldabex.Object.EdArea;

/**
 * Grid of the area_* drawables. The chosen name goes back under EdArea.ICON with RESULT_OK.
 */
public class Icons extends Activity {

	private List<String> m_names = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.icons);

			// エリア用アイコンの一覧
			for (Field f : R.drawable.class.getFields()) {
				// Reflection returns fields in no particular order, so the order of the grid is
				// whatever the runtime gives. Positions only have to agree with m_names, which
				// both the adapter and the listener index.
				if (f.getName().startsWith("area_")) m_names.add(f.getName());
			}

			GridView grid = (GridView) findViewById(R.id.myGrid);
			grid.setAdapter(new IconAdapter());
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// indexOf gives -1 when the passed name is not in the list, or when the extra is
				// missing and getString yields null.
				grid.setSelection(m_names.indexOf(bundle.getString(EdArea.ICON.getNm())));
			}
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent intent = new Intent();
					intent.putExtra(EdArea.ICON.getNm(), m_names.get(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private class IconAdapter extends BaseAdapter {
		public int getCount() {
			return m_names.size();
		}

		public Object getItem(int position) {
			return m_names.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reusing convertView as an ImageView is sound because this adapter creates no other
			// kind of view.
			ImageView iv = (convertView == null) ? new ImageView(Icons.this) : (ImageView) convertView;
			// getIdentifier looks the name up under the package named by the packagename string
			// resource, and it returns 0 when nothing matches.
			iv.setImageResource(getResources().getIdentifier(m_names.get(position), "drawable", getString(R.string.packagename)));
			return iv;
		}
	}
}
