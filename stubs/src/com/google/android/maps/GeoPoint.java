/*
 * Stand-in for Google's Maps add-on library (a map renderer that can't be had here). It draws no
 * map; it keeps what the app reads and sets, no more.
 */
package com.google.android.maps;

/**
 * A point in microdegrees: 14583333 is 14.583333 degrees.
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
