/*
 * Drives the map screen under Robolectric against the local sites server and checks which pins
 * appear after each marker download. Setup opens the map and draws it once. Each test then waits
 * for the count of "dl success" info logs under the "vallera" tag to grow, reads the titles from
 * the first overlay, and compares them with the rows of the marker CSV that fall inside the
 * visible box. Drags, a zoom button click and a touch that does not move check when a new box is
 * fetched.
 */
package com.vallera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.vallera.maputils.PHMapView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PHMapTest extends SiteTest {

	private PHMapView map;

	@Before
	public void openMap() throws Exception {
		PHMap screen = Robolectric.buildActivity(PHMap.class).setup().get();
		map = screen.findViewById(R.id.phmap);
		draw();
	}

	private void draw() {
		// Renders into a throwaway ARGB bitmap sized to the view, so the map runs its draw path
		// with no screen; the zoom test calls this again after clicking plus, before it waits for
		// the next download.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * The log stays cumulative for the whole test, so callers compare this count against a count
	 * taken before the action.
	 */
	private static long logged(String start) {
		return ShadowLog.getLogsForTag("vallera").stream()
				.filter(item -> item.type == Log.INFO && item.msg.startsWith(start)).count();
	}

	/**
	 * Waits for the next marker download, then gives the pins shown.
	 */
	private Set<String> pinsAfterDownload(long downloadsBefore) throws InterruptedException {
		// Passing the number of downloads already seen makes this wait for the next one: 0 waits
		// for the first download, 1 for the second.
		idleUntil(() -> logged("dl success") > downloadsBefore);
		Set<String> names = new TreeSet<String>();
		// When no overlay exists yet, this returns an empty set instead of failing on get(0).
		if (!map.getOverlays().isEmpty()) {
			ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
			for (int i = 0; i < pins.size(); i++)
				names.add(pins.getItem(i).getTitle());
		}
		return names;
	}

	/**
	 * The places of the marker data inside the box in view.
	 */
	private Set<String> placesInView() throws Exception {
		GeoPoint center = map.getMapCenter();
		Set<String> names = new TreeSet<String>();
		for (String line : Files.readAllLines(Paths.get("stubs/www/markers.example/ph.csv"))) {
			String[] place = line.split(",");
			// Column 0 is the place name and columns 2 and 3 are latitude and longitude in
			// degrees, scaled by 1E6 and truncated to match the integer E6 units of GeoPoint; for
			// example, 14.5 becomes 14500000.
			int lat = (int) (Double.parseDouble(place[2]) * 1E6);
			int lon = (int) (Double.parseDouble(place[3]) * 1E6);
			// A place counts as in view when it lies within half the span of the center on both
			// axes, edges included.
			if (Math.abs(lat - center.getLatitudeE6()) <= map.getLatitudeSpan() / 2
					&& Math.abs(lon - center.getLongitudeE6()) <= map.getLongitudeSpan() / 2)
				names.add(place[0]);
		}
		return names;
	}

	private void drag(float dx, float dy) {
		// The touch starts at the middle of the width and a third of the way down, so a drag of a
		// third of the height still ends inside the view.
		float x = map.getWidth() / 2f, y = map.getHeight() / 3f;
		long time = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// A move event is sent only for a nonzero offset, so drag(0, 0) is just a down followed by
		// an up.
		if (dx != 0 || dy != 0)
			map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void firstDrawShowsThePlacesAroundManila() throws Exception {
		Set<String> pins = pinsAfterDownload(0);
		assertEquals(8, map.getZoomLevel());
		// The zoom level and center latitude, in microdegrees, that the map starts with.
		assertEquals(14583333, map.getMapCenter().getLatitudeE6());
		assertEquals(placesInView(), pins);
		assertTrue(pins.contains("Manila"));
		assertFalse(pins.contains("Cebu City"));
	}

	@Test
	public void aPanFetchesTheNewBoxAndItsPinsReplaceTheOld() throws Exception {
		Set<String> before = pinsAfterDownload(0);
		// Pans the view by a third of its height; the test then waits for the second download.
		drag(0, map.getHeight() / 3f);
		Set<String> after = pinsAfterDownload(1);

		assertEquals(placesInView(), after);
		assertTrue(after.contains("Baguio"));
		assertFalse(before.contains("Baguio"));
		// At least one earlier pin must be gone, which shows the overlay was replaced rather than
		// added to.
		assertFalse(after.containsAll(before));
	}

	@Test
	public void aTouchThatDoesNotMoveFetchesNothing() throws Exception {
		pinsAfterDownload(0);
		drag(0, 0);
		// Only the first fetch logged a coordinate URL, so the touch that did not move started no
		// request.
		assertEquals(1, logged("coor url"));
	}

	@Test
	public void plusZoomsInAndFetchesAgain() throws Exception {
		Set<String> before = pinsAfterDownload(0);
		ArrayList<View> plus = new ArrayList<View>();
		map.findViewsWithText(plus, "+", View.FIND_VIEWS_WITH_TEXT);
		plus.get(0).performClick();
		draw();
		Set<String> after = pinsAfterDownload(1);

		assertEquals(9, map.getZoomLevel());
		assertEquals(placesInView(), after);
		assertTrue(before.containsAll(after));
		// Zooming in shrinks the box, so the new pins must be a strict subset of the old ones.
		assertTrue(after.size() < before.size());
	}

	@Test
	public void aBoxWithNoPlacesLeavesThePreviousPins() throws Exception {
		Set<String> before = pinsAfterDownload(0);
		drag(map.getWidth() * 2, 0);
		// The second "coor url" log shows a fetch still ran for the new box, yet the pins from the
		// first download stay on the map.
		assertEquals(2, logged("coor url"));
		assertEquals(before, pinsAfterDownload(1));
		assertTrue(placesInView().isEmpty());
	}
}
