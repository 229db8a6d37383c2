/*
 * Callbacks that PHMapView makes to its delegate on zoom changes and touches.
 */
package com.vallera.maputils;

import android.view.MotionEvent;

public interface PHMapViewInterface {
	public void mapDidZoom(PHMapView mapView, int toZoomLevel);
	public void mapDidReceiveTouch(PHMapView mapView, MotionEvent event);
}
