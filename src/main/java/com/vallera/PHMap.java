/*
 * Shows a map of pins fetched for the area currently on screen. onCreate centres the map and sets
 * its zoom, and it wires a PHNet whose results come back through netListener. Each touch or zoom
 * reported by PHMapView rebuilds the visible bounding box from the map centre and spans, then asks
 * PHNet for markers inside it. A touch fetches only when the box differs from the last one kept in
 * _util, while a zoom always fetches. The parser callback replaces all pins with one per returned
 * item that has enough values.
 */
package com.vallera;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.OverlayItem;
import com.vallera.maputils.PHMapOverlay;
import com.vallera.maputils.PHMapUtils;
import com.vallera.maputils.PHMapView;
import com.vallera.maputils.PHMapViewInterface;
import com.vallera.net.PHNet;
import com.vallera.net.PHNetInterface;
import com.vallera.objects.PHItem;
import com.vallera.parser.PHParser;
import com.vallera.parser.PHParserInterface;

import java.util.Vector;

public class PHMap extends MapActivity implements PHMapViewInterface {
	private PHMapView _map;
	private PHNet _mapNet;
	private PHMapUtils _util;
	private PHMapOverlay overlays;
    int _currentZoom = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phmap);
        
        Drawable defaultMarker = getResources().getDrawable(R.drawable.pushpin);        
        // One overlay object lives for the whole activity; each non-empty response clears it and
        // refills it.
        overlays = new PHMapOverlay(defaultMarker, this);
        
        // Starts as a PHMapUtils built without corners; mapDidReceiveTouch compares each new box
        // against the one held here to decide whether to fetch.
        _util = new PHMapUtils();
        _mapNet = new PHNet(this);
        // Two separate netListener instances are set here; neither keeps state of its own, and
        // both reach the outer overlays and _map.
        _mapNet.delegate = new netListener();
        _mapNet.parserInterface = new netListener();

        _map = (PHMapView) findViewById(R.id.phmap);
        _map.setBuiltInZoomControls(true);
        _currentZoom = _map.getZoomLevel();

        // From here on, the map view reports its touches and zoom changes to this activity.
        _map.delegate = this;
        
        // zoom to manila
        int lat = 14583333;
    	// GeoPoint takes microdegrees (E6), so 14583333 is 14.583333 degrees.
    	int lon = 120966667;
        GeoPoint startPoint = new GeoPoint(lat, lon);
        _map.getController().setCenter(startPoint);
        
        // re set default zoom
        _map.getController().setZoom(8);
    }

    /**
     * MapActivity requires this; false because no route is drawn.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

	@Override
	public void mapDidReceiveTouch(PHMapView map, MotionEvent ev) {
		GeoPoint center = _map.getMapCenter();
		int latitudeSpan = _map.getLatitudeSpan();
		int longtitudeSpan = _map.getLongitudeSpan();
		
		PHMapUtils.SouthWest sw = new PHMapUtils.SouthWest();
		PHMapUtils.NorthEast ne = new PHMapUtils.NorthEast();
		
		// The box is the centre plus or minus half of each span, in E6 units. For example, a
		// centre latitude of 14583333 with a span of 2000000 gives ne.lat 15583333 and sw.lat
		// 13583333. The integer division drops the odd unit of an odd span.
		ne.lat = center.getLatitudeE6() + (latitudeSpan / 2);
		ne.lon = center.getLongitudeE6() + (longtitudeSpan / 2);
		sw.lat = center.getLatitudeE6() - (latitudeSpan / 2);
		sw.lon = center.getLongitudeE6() - (longtitudeSpan / 2);
		
		PHMapUtils coordinate = new PHMapUtils(ne, sw);
		
		// A touch that leaves the visible box unchanged, as judged by isCoordinateEqualTo, sends
		// no request.
		if(coordinate.isCoordinateEqualTo(_util) == false) {
			_util = coordinate;
			Log.i(GLOBALS.PHLOGTAG, "location " + _util.description());
			// The markers come back through netListener.parserDidFinishWithObjects, not as a
			// return value.
			_mapNet.getMarkerCoordinatesAt(_util);
		}
		
	}	
	
	/**
	 * Builds the same box as mapDidReceiveTouch but skips the equality check, so every zoom
	 * triggers a fetch.
	 */
	@Override
	public void mapDidZoom(PHMapView map, int zoomLevel) {
		GeoPoint center = _map.getMapCenter();
		int latitudeSpan = _map.getLatitudeSpan();
		int longtitudeSpan = _map.getLongitudeSpan();
		
		PHMapUtils.SouthWest sw = new PHMapUtils.SouthWest();
		PHMapUtils.NorthEast ne = new PHMapUtils.NorthEast();
		
		ne.lat = center.getLatitudeE6() + (latitudeSpan / 2);
		ne.lon = center.getLongitudeE6() + (longtitudeSpan / 2);
		sw.lat = center.getLatitudeE6() - (latitudeSpan / 2);
		sw.lon = center.getLongitudeE6() - (longtitudeSpan / 2);
		
		// always reload markers for the new visible area
		_util = new PHMapUtils(ne, sw);
		_mapNet.getMarkerCoordinatesAt(_util);
		Log.i(GLOBALS.PHLOGTAG, "zoom " + _util.description());
	}
	
	/**
	 * Only parser success has any effect; network and parser failures are silently ignored and
	 * leave the current pins in place.
	 */
	public class netListener implements PHNetInterface, PHParserInterface {
		@Override
		public void netDidFailWithError(PHNet net, String error) {

		}

		@Override
		public void netDidFinishWithObject(PHNet net, Object obj) { }

		@Override
		public void netDidStartConnection(PHNet net) { }

		@Override
		public void parserDidFailWithError(PHParser parser, String error) {
			
		}

		@Override
		public void parserDidFinishWithObjects(PHParser parser,
				Vector<PHItem> items) {

			// An empty result keeps the existing pins instead of clearing the map.
			if(items.size() != 0) {
				
				overlays.clearAllOverlay();
				
				Log.i(GLOBALS.PHLOGTAG, "add overlays");
				for(int itr=0; itr<items.size(); itr++) {
					
					PHItem mapitem = items.elementAt(itr);

					Log.i(GLOBALS.PHLOGTAG, "add overlays --- " + itr);
					Log.i(GLOBALS.PHLOGTAG, "map item " + mapitem.itemDescription());
					
					// Items with fewer than four values get no pin. If latitude or longitude is
					// not a number, parseDouble throws.
					if(mapitem.numberOfItems() >= 4) {
						
						double dLat = Double.parseDouble(mapitem.itemValueForKey("latitude"));
						double dLon = Double.parseDouble(mapitem.itemValueForKey("longitude"));
						String province = mapitem.itemValueForKey("province");
						String pointName = mapitem.itemValueForKey("name");
						
						// Converts degrees to E6 by truncating toward zero, so 14.5833339 becomes
						// 14583333.
						int lat = (int)(dLat * 1E6);
				        int lon = (int)(dLon * 1E6);
				        GeoPoint startPoint = new GeoPoint(lat, lon);

				        // The pin title is the point name and its snippet is the province.
				        overlays.addOverlay(new OverlayItem(startPoint, pointName, province));
					}
				}
				
		        // The map's overlay list is emptied before the single overlay is added back, so
		        // the overlay appears only once. invalidate then redraws the map with the new
		        // pins.
		        _map.getOverlays().clear();
		        _map.getOverlays().add(PHMap.this.overlays);
		        _map.invalidate();	
			}
		}
		
	}
}
