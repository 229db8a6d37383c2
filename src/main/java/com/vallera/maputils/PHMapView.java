/*
 * A map view that reports each touch, and each change of zoom level seen at draw time, to an
 * optional delegate.
 */
package com.vallera.maputils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class PHMapView extends MapView {

	public PHMapViewInterface delegate = null;
	
	/**
	 * -1 means no zoom level has been seen yet, so the first draw at any other level reports it.
	 */
	int oldZoomLevel=-1;

	public PHMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public PHMapView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public PHMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The delegate sees the event first, and the map still handles it and returns its result.
		if (delegate != null) {
			delegate.mapDidReceiveTouch(this, ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Zoom is compared after each draw, so a change is reported once, on the first frame where
		// the level differs.
		if (this.getZoomLevel()!=oldZoomLevel){
			oldZoomLevel = this.getZoomLevel();
			if (this.delegate!=null){
				delegate.mapDidZoom(this, oldZoomLevel);
			}
		}
	}
}
