/*
 * Follows the launcher's fifth row into the OPML category list, then checks how the sectioned
 * adapter lays the list out and where a tap on a feed leads. The launcher's intent goes straight
 * into the list screen, so its opmlid and parsetype extras arrive unchanged. No sites server is
 * used: the OPML comes from a raw resource, and the tapped feed is checked only as an intent.
 */
package com.vallera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallera.enums.PHEnums.PHParserHTMLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValleRaListTest {

	@Test
	public void categoriesAreHeadersAndATapOpensTheFeed() {
		ValleRa launcher = Robolectric.buildActivity(ValleRa.class).setup().get();
		((ListView) launcher.findViewById(R.id.coverflow)).performItemClick(null, 4, 4);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		ValleRaList screen = Robolectric.buildActivity(ValleRaList.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.phnewslist_list);
		ListAdapter adapter = list.getAdapter();
		FrameLayout parent = new FrameLayout(screen);

		// the empty Opinion category between the two is left out
		assertEquals(4, adapter.getCount());
		// The layout is a header at 0, its feed at 1, the next header at 2 and its feed at 3; a
		// header view is a plain TextView, while a feed row holds a name child.
		assertEquals("Headlines", ((TextView) adapter.getView(0, null, parent)).getText().toString());
		assertEquals("Metro", ((TextView) adapter.getView(2, null, parent)).getText().toString());
		View row = adapter.getView(3, null, parent);
		assertEquals("Metro", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Headers are disabled, so a tap on one does nothing, and feed rows are enabled.
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
		// a header is never recycled into a row
		assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));

		// Clicking position 3 must start the feed list with that feed's URL and the parse type
		// passed down from the launcher.
		list.performItemClick(row, 3, 3);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(PHRSSList.class.getName(), started.getComponent().getClassName());
		assertEquals("http://philstar.example/rss/metro.xml", started.getStringExtra("url"));
		assertEquals(PHParserHTMLType.PHParserHTMLTypePhilStar.ordinal(), started.getIntExtra("parsetype", -1));
	}
}
