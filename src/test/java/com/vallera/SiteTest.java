package com.vallera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import sites.SiteServer;

/**
 * Runs each test with the replacement news sites as the app's HTTP proxy.
 */
public abstract class SiteTest {

	protected SiteServer sites;

	@Before
	public void startSites() throws Exception {
		sites = new SiteServer(new File("stubs/www"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sites.getPort()));
	}

	@After
	public void stopSites() {
		sites.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Runs what reached the main looper until done holds, for up to ten seconds.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	protected static PHRSSList openFeed(String url, int parseType) throws InterruptedException {
		Intent intent = new Intent().putExtra("url", url).putExtra("parsetype", parseType);
		PHRSSList feed = Robolectric.buildActivity(PHRSSList.class, intent).setup().get();
		ListView list = feed.findViewById(R.id.phnewslist_list);
		idleUntil(() -> list.getAdapter() != null);
		return feed;
	}

	/**
	 * The intent that a tap on a feed's row starts, passed through a Parcel as on a device.
	 */
	protected static Intent articleIntent(String url, int parseType, int row) throws InterruptedException {
		PHRSSList feed = openFeed(url, parseType);
		ListView list = feed.findViewById(R.id.phnewslist_list);
		list.performItemClick(null, row, row);
		Intent started = shadowOf(feed).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return intent;
	}
}
