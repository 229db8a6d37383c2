/*
 * Unit tests for PHParser and the XML unescape helper, run under Robolectric without the sites
 * server. Results are collected through the parser's delegate, so each check reads what
 * parserDidFinishWithObjects added to a vector by the time the parse call returned.
 */
package com.vallera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vallera.enums.PHEnums.PHParserHTMLType;
import com.vallera.objects.PHItem;
import com.vallera.parser.PHParser;
import com.vallera.parser.PHParserInterface;
import com.vallera.util.PHStringUtils;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PHParserTest {

	/**
	 * A parser whose results are added to reported.
	 */
	private static PHParser parserInto(Vector<PHItem> reported) {
		PHParser parser = new PHParser();
		// Errors are dropped, so a failed parse shows up only as a missing item in the count. The
		// assertions read the vector right after the parse call, which works only if the delegate
		// is called before that call returns.
		parser.delegate = new PHParserInterface() {
			@Override
			public void parserDidFinishWithObjects(PHParser p, Vector<PHItem> objects) {
				reported.addAll(objects);
			}

			@Override
			public void parserDidFailWithError(PHParser p, String error) {
			}
		};
		return parser;
	}

	@Test
	public void opmlCategoriesCountAndNumberTheirFeeds() {
		Vector<PHItem> categories = new Vector<PHItem>();
		PHParser parser = parserInto(categories);
		// Two categories, with two feeds and one feed; each category becomes one reported item.
		parser.startParsing("<opml><body><outline text=\"A\">"
				+ "<outline text=\"a1\" type=\"rss\" xmlUrl=\"http://a.example/1\"/>"
				+ "<outline text=\"a2\" type=\"rss\" xmlUrl=\"http://a.example/2\"/></outline>"
				+ "<outline text=\"B\"><outline text=\"b1\" type=\"rss\" xmlUrl=\"http://b.example/1\"/></outline>"
				+ "</body></opml>", PHParser.PHParserType.PHParserTypeOPML);

		assertEquals(2, categories.size());
		assertEquals("A", categories.get(0).itemValueForKey("parentcategory"));
		// count and the numbered name_N and xmlUrl_N values are strings, numbered from 0 within
		// each category, so the second feed of A sits under name_1.
		assertEquals("2", categories.get(0).itemValueForKey("count"));
		assertEquals("a2", categories.get(0).itemValueForKey("name_1"));
		assertEquals("http://a.example/2", categories.get(0).itemValueForKey("xmlUrl_1"));
		assertEquals("1", categories.get(1).itemValueForKey("count"));
		assertEquals("http://b.example/1", categories.get(1).itemValueForKey("xmlUrl_0"));
	}

	@Test
	public void aPageWithoutTheStoryStillReportsAnItem() {
		Vector<PHItem> reported = new Vector<PHItem>();
		PHParser parser = parserInto(reported);
		// Each of these seven types is given the same page, which has no story markup; one item
		// per type must still be reported, and none may carry the page's text as its content.
		PHParserHTMLType[] types = { PHParserHTMLType.PHParserHTMLTypeInquirer, PHParserHTMLType.PHParserHTMLTypeABSCBN,
				PHParserHTMLType.PHParserHTMLTypeGMA, PHParserHTMLType.PHParserHTMLTypePhilStar,
				PHParserHTMLType.PHParserHTMLTypeManilaTimes, PHParserHTMLType.PHParserHTMLTypePhilNews,
				PHParserHTMLType.PHParserHTMLTypePhilTimes };
		for (PHParserHTMLType type : types)
			parser.startParsingHTMLSource("<html><body><p>Page not found</p></body></html>", type);

		assertEquals(types.length, reported.size());
		for (PHItem item : reported)
			assertFalse(item.itemValueForKey("content").contains("Page not found"));
	}

	@Test
	public void unescapeXMLTurnsAmpBackLast() {
		// Trace: the lt, gt, quot and apos entities become their characters, and the trailing
		// entity is decoded only once, so it ends as the literal lt entity.
		assertEquals("<b> \"x\" 'y' &lt;", PHStringUtils.unescapeXML("&lt;b&gt; &quot;x&quot; &apos;y&apos; &amp;lt;"));
	}
}
