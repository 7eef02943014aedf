/*
 * Keeps at most one balloon view on the map. onTap first removes any open balloon, then inflates a
 * new one for the tapped item. It wires the close button to hideBalloon and the balloon body to
 * onBalloonTap, and adds the view as a MapView child anchored at the item's point. The marker
 * height is read from the default marker's bounds in the constructor, so those bounds must be set
 * before the drawable is passed in.
 */
package taldabex.Object;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import taldabex.Activity.R;

/**
 * Markers that show a balloon (balloon_overlay) with the item's title and snippet above a tapped
 * marker. Tapping the balloon calls onBalloonTap; its close button takes it away.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView m_mapView;
	private View m_balloonView;
	private int m_markerHeight;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		m_mapView = mapView;
		// If the bounds were never set, the height is 0 and the balloon sits directly on the
		// point.
		m_markerHeight = defaultMarker.getBounds().height();
	}

	// 吹き出しがタップされたとき
	protected boolean onBalloonTap(int index, Item item) {
		// Does nothing by default and is meant to be overridden. The click listener below ignores
		// the returned value.
		return false;
	}

	// マーカーがタップされたとき吹き出しを表示
	@Override
	protected final boolean onTap(final int index) {
		// onTap is final, so every marker tap goes through this balloon logic; subclasses react
		// only through onBalloonTap.
		final Item item = createItem(index);
		// Removing any open balloon before inflating keeps exactly one balloon child on the
		// MapView.
		hideBalloon();

		m_balloonView = LayoutInflater.from(m_mapView.getContext()).inflate(R.layout.balloon_overlay, null);
		((TextView) m_balloonView.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) m_balloonView.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());
		m_balloonView.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideBalloon();
			}
		});
		m_balloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBalloonTap(index, item);
			}
		});
		// The balloon's bottom centre sits on the marker's top edge.
		m_mapView.addView(m_balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), 0, -m_markerHeight / 2,
				MapView.LayoutParams.BOTTOM_CENTER));
		// Returning true marks the tap as handled by this overlay.
		return true;
	}

	// 吹き出しを消す
	public void hideBalloon() {
		if (m_balloonView != null) {
			m_mapView.removeView(m_balloonView);
			// Nulling the field makes repeated calls do nothing, including the call onTap makes
			// when no balloon is open.
			m_balloonView = null;
		}
	}
}
