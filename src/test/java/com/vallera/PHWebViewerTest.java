/*
 * Exercises the article viewer with intents made from taps on a feed's rows, then reads what the
 * WebView was last given through its Robolectric shadow. For the HTML sources the viewer downloads
 * the item's page, cuts out the story and loads it as data, and the tests wait for that text to
 * appear. They also cover paging with next and prev, showing a cached page with the sites server
 * stopped, loading an Atom entry's link directly, and the publish call the share button makes, as
 * recorded under the Facebook log tag.
 */
package com.vallera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.vallera.enums.PHEnums.PHParserHTMLType;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PHWebViewerTest extends SiteTest {

	// The first feed of each source, in the order of PHParserHTMLType.
	private static final String[][] SOURCES = {
			{ "http://inquirer.example/rss/news.xml", "Inquirer Top Stories" },
			{ "http://abscbn.example/rss/nation.xml", "ABS-CBN Nation" },
			{ "http://gma.example/rss/nation.xml", "GMA Nation" },
			{ "http://manilabulletin.example/rss/main.xml", "Manila Bulletin Main News" },
			{ "http://philstar.example/rss/headlines.xml", "PhilStar Headlines" },
			{ "http://sunstar.example/rss/cebu.xml", "Sunstar Cebu" },
			{ "http://manilatimes.example/rss/top.xml", "Manila Times Top Stories" },
			{ "http://philippinenews.example/rss/nation.xml", "Philippine News Nation" },
			{ "http://philtimes.example/rss/news.xml", "Philippine Times News" } };

	/**
	 * The shadow keeps the last data and the last URL loaded into the WebView.
	 */
	private static ShadowWebView web(PHWebViewer viewer) {
		return shadowOf((WebView) viewer.findViewById(R.id.phweb_webview));
	}

	private static String shown(PHWebViewer viewer) {
		ShadowWebView.LoadData data = web(viewer).getLastLoadData();
		// When no data has been loaded yet this gives an empty string, so the waits on contains
		// keep polling instead of failing on null.
		return data == null ? "" : data.data;
	}

	private static PHWebViewer open(Intent intent, String story) throws InterruptedException {
		PHWebViewer viewer = Robolectric.buildActivity(PHWebViewer.class, intent).setup().get();
		// The story text appears only after the page download and parse run on the main looper, so
		// this polls rather than checking once.
		idleUntil(() -> shown(viewer).contains(story));
		return viewer;
	}

	@Test
	public void eachSourceShowsItsStoryTitleAndDate() throws Exception {
		// The loop index doubles as the parse type ordinal, and row 1 is the first item after the
		// header.
		for (int type = 0; type < SOURCES.length; type++) {
			String name = SOURCES[type][1];
			PHWebViewer viewer = open(articleIntent(SOURCES[type][0], type, 1), name + " story 1.");
			String page = shown(viewer);
			assertTrue(name, page.contains("The city council approved the new budget on Monday after a long debate."));
			assertTrue(name, page.contains(name + " headline 1"));
			assertTrue(name, page.contains("Mon, 14 Dec 2026 08:00:00 +0800"));
			// Text outside the story block must be cut away by each source's parser.
			assertFalse(name, page.contains("Elsewhere"));
		}
	}

	@Test
	public void nextAndPrevPageThroughTheFeedAndStopAtTheEnds() throws Exception {
		int gma = PHParserHTMLType.PHParserHTMLTypeGMA.ordinal();
		PHWebViewer viewer = open(articleIntent("http://gma.example/rss/regions.xml", gma, 1), "Regions story 1.");

		// Next goes from item 1 to item 2; a second next on the last item keeps item 2 shown, and
		// prev stops at item 1 in the same way.
		viewer.findViewById(R.id.btnweb_nxt).performClick();
		idleUntil(() -> shown(viewer).contains("Regions story 2."));
		viewer.findViewById(R.id.btnweb_nxt).performClick();
		// This wait passes at once if nothing changed, so it checks that the end is not passed
		// rather than that a reload happened.
		idleUntil(() -> shown(viewer).contains("Regions story 2."));

		viewer.findViewById(R.id.btnweb_prev).performClick();
		idleUntil(() -> shown(viewer).contains("Regions story 1."));
		viewer.findViewById(R.id.btnweb_prev).performClick();
		idleUntil(() -> shown(viewer).contains("Regions story 1."));
		viewer.findViewById(R.id.btnweb_nxt).performClick();
		idleUntil(() -> shown(viewer).contains("Regions story 2."));
	}

	@Test
	public void aPageSeenOnceIsShownFromTheCache() throws Exception {
		Intent intent = articleIntent("http://philstar.example/rss/metro.xml", PHParserHTMLType.PHParserHTMLTypePhilStar.ordinal(), 2);
		open(intent, "PhilStar Metro story 2.");
		// With the sites server stopped, the second viewer can show the story only from what the
		// first one stored.
		sites.stop();

		PHWebViewer again = Robolectric.buildActivity(PHWebViewer.class, intent).setup().get();
		// This is checked without waiting, so the cached page must load during setup itself.
		assertTrue(shown(again).contains("PhilStar Metro story 2."));
	}

	@Test
	public void pacmanArticleLoadsItsLink() throws Exception {
		Intent intent = articleIntent("http://pacman.example/feeds/atom.xml", PHParserHTMLType.PHParseHTMLMannyPacman.ordinal(), 2);
		PHWebViewer viewer = Robolectric.buildActivity(PHWebViewer.class, intent).setup().get();
		// An Atom entry is not downloaded and cut; its link goes straight to the WebView, and this
		// is checked right after setup.
		assertEquals("http://pacman.example/2026/12/post-2.html", web(viewer).getLastLoadedUrl());
	}

	@Test
	public void facebookButtonPublishesTheArticle() throws Exception {
		Intent intent = articleIntent("http://abscbn.example/rss/business.xml", PHParserHTMLType.PHParserHTMLTypeABSCBN.ordinal(), 1);
		PHWebViewer viewer = open(intent, "ABS-CBN Business story 1.");

		viewer.findViewById(R.id.btnweb_fb).performClick();
		// the stand-in answers the publish dialog too, which must not publish again
		shadowOf(Looper.getMainLooper()).idle();
		// Collects the info messages logged under the Facebook tag; exactly one of them must be
		// the publish dialog.
		List<String> logged = ShadowLog.getLogsForTag(Facebook.LOG_TAG).stream()
				.filter(item -> item.type == Log.INFO).map(item -> item.msg).collect(Collectors.toList());
		assertEquals(1, logged.stream().filter(msg -> msg.equals("dialog stream.publish")).count());
		// attachment and action_links are logged as lines of the form key=JSON; param strips the
		// key so the rest parses as JSON.
		JSONObject attachment = new JSONObject(param(logged, "attachment="));
		assertEquals("ABS-CBN Business headline 1", attachment.getString("caption"));
		// this item has no description
		assertEquals("", attachment.getString("description"));
		assertEquals("http://abscbn.example/news/business-1.html",
				new JSONArray(param(logged, "action_links=")).getJSONObject(0).getString("href"));
	}

	/**
	 * Gives the rest of the first logged line that starts with key; get throws when no line
	 * matches, which fails the test.
	 */
	private static String param(List<String> logged, String key) {
		return logged.stream().filter(msg -> msg.startsWith(key)).findFirst().get().substring(key.length());
	}
}
