/*
 * Shows a fixed list of eleven rows and turns a tap into an intent by the row's position alone.
 * Positions below the length of OPML_IDS open ValleRaList with that raw OPML resource, and with
 * the position itself as the parse type. The position just after opens PHRSSList on PACMAN_URL
 * with that feed's own parse type ordinal, and any later position opens PHMap. No label is looked
 * up, so ROWS, OPML_IDS and the parse type enum must stay in the same order.
 */
package com.vallera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallera.enums.PHEnums;

/**
 * The launcher: lists the news sources, the Manny Pacman feed and the map.
 */
public class ValleRa extends Activity {

	/**
	 * Feed address handed to PHRSSList for the row that comes right after the OPML sources.
	 */
	private static final String PACMAN_URL = "http://pacman.example/feeds/atom.xml";

	// The first nine rows follow the order of PHEnums.PHParserHTMLType, so a row's position is
	// its parse type's ordinal.
	private static final String[] ROWS = { "Inquirer", "ABS-CBN", "GMA", "Manila Bulletin",
			"PhilStar", "Sunstar", "Manila Times", "Philippine News", "Philippine Times",
			"Manny Pacman", "Map" };
	/**
	 * Indexed by row position; its length of nine is the split point between OPML rows and the
	 * rest, so a new source needs an entry here and a label in ROWS at the same index.
	 */
	private static final int[] OPML_IDS = { R.raw.inquirer, R.raw.abscbn, R.raw.gma,
			R.raw.manilabulletin, R.raw.philstar, R.raw.sunstar, R.raw.manilatimes,
			R.raw.philippinenews, R.raw.philtimes };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ListView list = (ListView) findViewById(R.id.coverflow);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ROWS));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Example: position 3 sends OPML_IDS[3] and parse type 3; position 9 equals the
				// length and takes the feed branch; position 10 falls through to the map.
				if (position < OPML_IDS.length) {
					intent = new Intent(ValleRa.this, ValleRaList.class);
					intent.putExtra("opmlid", OPML_IDS[position]);
					intent.putExtra("parsetype", position);
				} else if (position == OPML_IDS.length) {
					intent = new Intent(ValleRa.this, PHRSSList.class);
					intent.putExtra("url", PACMAN_URL);
					intent.putExtra("parsetype", PHEnums.PHParserHTMLType.PHParseHTMLMannyPacman.ordinal());
				} else {
					intent = new Intent(ValleRa.this, PHMap.class);
				}
				startActivity(intent);
			}
		});
	}
}
