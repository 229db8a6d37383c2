/*
 * Opens the feed list screen with url and parsetype extras, waits for the download from the local
 * sites server to fill the list, and checks the rows the adapter draws. The tests cover an RSS
 * feed, an Atom feed, a failed download that ends in a dialog closing the screen, and a tap that
 * starts the article viewer with the tapped item and the whole item list as serializable extras.
 */
package com.vallera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallera.enums.PHEnums.PHParserHTMLType;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PHRSSListTest extends SiteTest {

	/**
	 * Reads the text of a row's child by id; this throws if the id is absent or the view is not a
	 * TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rssFeedListsEveryItem() throws Exception {
		PHRSSList feed = openFeed("http://gma.example/rss/regions.xml", PHParserHTMLType.PHParserHTMLTypeGMA.ordinal());
		ListAdapter adapter = ((ListView) feed.findViewById(R.id.phnewslist_list)).getAdapter();

		// Position 0 yields a caption string, as a section header does, so the feed's items sit at
		// positions 1 and 2.
		assertEquals(3, adapter.getCount());
		assertEquals("RSS News", adapter.getItem(0));
		// No recycled view is passed, so the row is built new under a fresh parent.
		View row = adapter.getView(2, null, new FrameLayout(feed));
		// the entity splits the title's text, and a line break follows its closing tag
		assertEquals("GMA Regions headline 2: rescue & relief", text(row, R.id.rss_title));
		assertEquals("Regions Rescue teams reached the flooded villages before dawn, officials said.",
				text(row, R.id.rss_description));
		// The date is shown as it appears in the feed, with no reformatting.
		assertEquals("Tue, 15 Dec 2026 09:30:00 +0800", text(row, R.id.rss_date));
	}

	@Test
	public void pacmanFeedListsEntriesWithContentAndUpdated() throws Exception {
		PHRSSList feed = openFeed("http://pacman.example/feeds/atom.xml", PHParserHTMLType.PHParseHTMLMannyPacman.ordinal());
		ListAdapter adapter = ((ListView) feed.findViewById(R.id.phnewslist_list)).getAdapter();

		// The same shape as the RSS feed: a header at 0, then entries at 1 and 2.
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(1, null, new FrameLayout(feed));
		assertEquals("Training camp opens", text(row, R.id.rss_title));
		assertEquals("Camp opened in General Santos with sparring at dawn.", text(row, R.id.rss_description));
		// The Atom updated value is shown as it is.
		assertEquals("2026-12-14T08:00:00Z", text(row, R.id.rss_date));
		assertEquals("Thank you fans", text(adapter.getView(2, null, new FrameLayout(feed)), R.id.rss_title));
	}

	@Test
	public void failedDownloadShowsADialogWhoseOkClosesTheScreen() throws Exception {
		// Parse type 2 is passed as a plain number, and this address is expected to fail to
		// download.
		Intent intent = new Intent().putExtra("url", "http://gma.example/rss/missing.xml").putExtra("parsetype", 2);
		PHRSSList feed = Robolectric.buildActivity(PHRSSList.class, intent).setup().get();
		// Waits until the dialog exists, is showing and has its positive button, since the error
		// arrives from the download thread by way of the main looper.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null);

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// isFinishing turning true shows that the OK handler called finish.
		idleUntil(feed::isFinishing);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tapOpensTheArticleWithTheWholeFeed() throws Exception {
		// Position 2 is the second feed item after the header.
		PHRSSList feed = openFeed("http://sunstar.example/rss/cebu.xml", PHParserHTMLType.PHParserHTMLTypeSunstar.ordinal());
		((ListView) feed.findViewById(R.id.phnewslist_list)).performItemClick(null, 2, 2);

		Intent started = shadowOf(feed).getNextStartedActivity();
		assertEquals(PHWebViewer.class.getName(), started.getComponent().getClassName());
		HashMap<String, String> item = (HashMap<String, String>) started.getSerializableExtra("phitem");
		assertEquals("http://sunstar.example/news/cebu-2.html", item.get("link"));
		// pageindex counts items from 0, so list row 2 is page 1, and phhashes carries both items
		// so the viewer can page through them.
		assertEquals("1", item.get("pageindex"));
		List<HashMap<String, String>> all = (List<HashMap<String, String>>) started.getSerializableExtra("phhashes");
		assertEquals(2, all.size());
		assertEquals("0", all.get(0).get("pageindex"));
		assertEquals(PHParserHTMLType.PHParserHTMLTypeSunstar.ordinal(), started.getIntExtra("parsetype", -1));
	}
}
