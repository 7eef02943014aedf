/*
 * Holds map markers in a list that the balloon overlay base reads through createItem and size.
 * Tapping a balloon takes the item's title up to its first comma as a key into m_addarea.m_table,
 * passes that entry to m_addarea.onActivity, then hides the balloon.
 */
package taldabex.Activity;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import taldabex.Object.BalloonItemizedOverlay;

public class MyBalloonOverlay extends BalloonItemizedOverlay<OverlayItem> {

    private ArrayList<OverlayItem> m_Items   = new ArrayList<OverlayItem>();
    private AreaMap				   m_addarea;

	public MyBalloonOverlay(Drawable defaultMarker,MapView mapView,AreaMap addarea) {
        super(boundCenter(defaultMarker), mapView);

        m_addarea = addarea;
    }

	@Override
	protected OverlayItem createItem(int i) {
		return m_Items.get(i);
	}

	@Override
	public int size() {
		return m_Items.size();
	}

    public void addItem(OverlayItem oi) {
        m_Items.add(oi);
        // populate makes the base reread the list so the new item shows.
        populate();
    }

	@Override
	protected boolean onBalloonTap(int index,OverlayItem item) {

		// 編集画面に接続
		m_addarea.onActivity(m_addarea.m_table.get( item.getTitle().split(",",0)[0] ));

        populate();
		hideBalloon();

        return true;
    }

}
