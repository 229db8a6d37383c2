/*
 * Checks the launcher's rows by their labels and the intents their taps start. tap scans every
 * position for the given label, clicks each position that matches, then returns the next started
 * intent that Robolectric recorded. One test checks a source row, and the other checks the feed
 * row and the map row.
 */
package com.vallera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.vallera.enums.PHEnums.PHParserHTMLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValleRaTest {

	private Intent tap(ValleRa launcher, String row) {
		ListView list = launcher.findViewById(R.id.coverflow);
		// Matching by label keeps these tests free of row positions; if no label matches, no click
		// happens.
		for (int position = 0; position < list.getCount(); position++) {
			if (row.equals(list.getItemAtPosition(position)))
				list.performItemClick(null, position, position);
		}
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void sourceRowOpensItsOpmlList() {
		ValleRa launcher = Robolectric.buildActivity(ValleRa.class).setup().get();
		// Eleven rows: the nine OPML sources, then the feed row and the map row.
		assertEquals(11, ((ListView) launcher.findViewById(R.id.coverflow)).getCount());

		Intent intent = tap(launcher, "Manila Bulletin");
		assertEquals(ValleRaList.class.getName(), intent.getComponent().getClassName());
		// The opmlid and parsetype extras must both belong to the row that was tapped.
		assertEquals(R.raw.manilabulletin, intent.getIntExtra("opmlid", -1));
		assertEquals(PHParserHTMLType.PHParserHTMLTypeManilaBulletin.ordinal(), intent.getIntExtra("parsetype", -1));
	}

	@Test
	public void pacmanAndMapRowsOpenTheirScreens() {
		ValleRa launcher = Robolectric.buildActivity(ValleRa.class).setup().get();

		Intent pacman = tap(launcher, "Manny Pacman");
		assertEquals(PHRSSList.class.getName(), pacman.getComponent().getClassName());
		assertEquals("http://pacman.example/feeds/atom.xml", pacman.getStringExtra("url"));
		assertEquals(PHParserHTMLType.PHParseHTMLMannyPacman.ordinal(), pacman.getIntExtra("parsetype", -1));

		assertEquals(PHMap.class.getName(), tap(launcher, "Map").getComponent().getClassName());
	}
}
