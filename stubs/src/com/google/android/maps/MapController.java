/*
 * Stand-in for Google's Maps add-on library (a map renderer that can't be had here). It draws no
 * map; it keeps what the app reads and sets, no more.
 */
package com.google.android.maps;

public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return map.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int zoom = map.getZoomLevel();
		return map.setZoom(zoom + 1) != zoom;
	}

	public boolean zoomOut() {
		int zoom = map.getZoomLevel();
		return map.setZoom(zoom - 1) != zoom;
	}
}
