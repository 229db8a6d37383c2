/*
 * Holds the pins in a list and hands them to the map's itemized overlay by index. Each add or
 * clear calls populate so the base class reads size and createItem again; otherwise the drawn pins
 * would not follow the list.
 */
package com.vallera.maputils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map's pins, each drawn with the default marker standing on its point.
 */
public class PHMapOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public PHMapOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the marker's bounds so the bottom middle of the image sits on the
		// pin's point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	public void clearAllOverlay() {
		mOverlays.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
