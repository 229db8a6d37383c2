/*
 * Holds a map bounding box as north-east and south-west corners, each with an integer latitude and
 * longitude. PHNet divides these values by 1E6 to build its marker query.
 */
package com.vallera.maputils;

public class PHMapUtils {
	
	private NorthEast _ne;
	private SouthWest _sw;
	
	/**
	 * Both corners start at 0,0, so description returns {0,0,0,0}.
	 */
	public PHMapUtils() {
		_ne = new NorthEast();
		_ne.lat = 0;
		_ne.lon = 0;
		
		_sw = new SouthWest();
		_sw.lat = 0;
		_sw.lon = 0;
	}
	
	/**
	 * Keeps the given corner objects themselves, so later changes to them show through the
	 * getters.
	 */
	public PHMapUtils(NorthEast ne, SouthWest sw){
		_ne = ne;
		_sw = sw;
	}
	
	public NorthEast getNorthEast(){
		return _ne;
	}
	
	public SouthWest getSouthWest(){
		return _sw;
	}
	
	public String description(){
		return "{" + _ne.lat + "," + _ne.lon + "," + _sw.lat + ","+_sw.lon+"}";
	}
	
	/**
	 * All four values must match exactly, and p must not be null.
	 */
	public boolean isCoordinateEqualTo(PHMapUtils p){
		return ((_ne.lat == p._ne.lat) && (_ne.lon == p._ne.lon) && (_sw.lat == p._sw.lat) && (_sw.lon == p._sw.lon));
	}
	
	public static class NorthEast {
		public int lat;
		public int lon;
	}

	public static class SouthWest {
		public int lat;
		public int lon;
	}
}
