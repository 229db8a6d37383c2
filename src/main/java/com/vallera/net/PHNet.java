/*
 * Downloads a URL and routes the result by download type. Plain HTML links go to the delegate,
 * while RSS, XML, Pacman and HTML-source responses go to a new PHParser that reports to
 * parserInterface. HTML source fetched with a parser type is cached in GFDB, keyed by link, and a
 * cached page is parsed without any request. Each download builds its own Handler, which receives
 * start, failure and success messages and shows or dismisses a progress dialog when allowed.
 */
package com.vallera.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vallera.GLOBALS;
import com.vallera.database.GFDB;
import com.vallera.enums.PHEnums;
import com.vallera.maputils.PHMapUtils;
import com.vallera.parser.PHParser;
import com.vallera.parser.PHParserInterface;

/**
 * downloadType, _pType and loadLink are overwritten by each call (the two-argument loadURLLink
 * clears _pType). A response is handled with whatever the latest call on this instance set.
 */
public class PHNet {

	private final String markerBaseURL = "http://markers.example/uscities/";
	/**
	 * Sent as the limit parameter of the marker query.
	 */
	private final int kMarkerLimit = 50;

	public PHNetInterface delegate = null;
	private Context _context = null;
	private ProgressDialog _pd = null;
	private PHNetDownloadType downloadType;
	private PHEnums.PHParserHTMLType _pType = null;
	public PHParserInterface parserInterface = null;
	private String loadLink = "";
	/**
	 * Cleared by getMarkerCoordinatesAt and not set again here; while it is false, the handler
	 * neither shows nor dismisses a dialog.
	 */
	public boolean willAllowProgressDialog = true;

	public static enum PHNetDownloadType {
		PHNetDownloadTypeHTMLLink, PHNetDownloadTypeRSS, PHNetDownloadTypeHTMLSource, PHNetDownloadTypeXML, PHNetDownloadPacman
	}

	public PHNet(Context context) {
		_context = context;
		// With this default type, a success response goes straight to netDidFinishWithObject.
		downloadType = PHNetDownloadType.PHNetDownloadTypeHTMLLink;
	}

	public void getMarkerCoordinatesAt(PHMapUtils mapCoordinate) {
		willAllowProgressDialog = false;
		
		// Microdegrees become degrees here: lat 14599512 / 1E6 is sent as 14.599512.
		String url = markerBaseURL + "xmlCoordinates.php?" + "swlat="
				+ (mapCoordinate.getSouthWest().lat / 1E6) + "&swlon="
				+ (mapCoordinate.getSouthWest().lon / 1E6) + "&nelat="
				+ (mapCoordinate.getNorthEast().lat / 1E6) + "&nelon="
				+ (mapCoordinate.getNorthEast().lon / 1E6) + "&limit=" + kMarkerLimit + "&tbl=ph";

		downloadType = PHNetDownloadType.PHNetDownloadTypeXML;
		Log.i("vallera", "coor url " + url);
		this.downloadLink(url);
	}

	/**
	 * No space stripping or cache lookup happens here, and because _pType is null, an HTMLSource
	 * response is neither saved nor parsed.
	 */
	public void loadURLLink(String link, PHNetDownloadType dType) {
		downloadType = dType;
		_pType = null;
		loadLink = link;
		this.downloadLink(link);
	}

	public void loadURLLink(String link, PHNetDownloadType dType,
			PHEnums.PHParserHTMLType pType) {
		// Spaces are removed first because the link serves as both the cache key and the URL, so
		// "a b" and "ab" share one entry.
		link = link.replace(" ", "");

		downloadType = dType;
		if (dType == PHNetDownloadType.PHNetDownloadTypeHTMLSource) {
			// Creating GFDB copies the bundled database from assets if none exists yet, and it is
			// closed after either branch.
			GFDB db = new GFDB(_context);
			if (db.hasLinkBeenSaved(link)) {
				String cachedPage = db.textDataForLink(link);
				PHParser p = new PHParser();
				if (parserInterface!=null){
					p.delegate = parserInterface;
				}
				// A cache hit is parsed at once and makes no request, so netDidStartConnection is
				// not called and no dialog appears.
				p.startParsingHTMLSource(cachedPage, pType);
			} else {
				_pType = pType;
				loadLink = link;
				this.downloadLink(link);
			}
			db.close();
		} else {
			_pType = pType;
			loadLink = link;
			this.downloadLink(link);
		}

	}

	private void downloadLink(String link) {

		// The no-argument Handler binds to the calling thread's Looper, so this needs a thread
		// that has one, and every callback below runs on that thread.
		Handler innerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0: started, 1: failed, 2: succeeded
				switch (msg.what) {
				case 0:
					if (delegate != null) {
						delegate.netDidStartConnection(PHNet.this);
					}
					// The null check stops a second start message from opening another dialog.
					if (willAllowProgressDialog && _pd == null) {
						_pd = ProgressDialog.show(_context, GLOBALS.APP_NAME,
								"Loading. Please wait...", true);
					}
					break;
				case 1:
					// msg.obj must be an Exception here and a String on success; any other value
					// throws ClassCastException.
					Exception e = (Exception) msg.obj;
					Log.i("vallera", "error " + e.getMessage());
					if (delegate != null) {
						delegate.netDidFailWithError(PHNet.this, e.getMessage());
					}
					if (willAllowProgressDialog && _pd != null) {
						_pd.dismiss();
						_pd = null;
					}
					break;
				case 2:
					String response = (String) msg.obj;
					Log.i("vallera", "dl success");
					if (downloadType == PHNetDownloadType.PHNetDownloadTypeHTMLLink) {
						if (delegate != null) {
							delegate.netDidFinishWithObject(PHNet.this,
									response);
						}
					} else if (downloadType == PHNetDownloadType.PHNetDownloadTypeRSS) {
						PHParser pparser = new PHParser();
						if (parserInterface!=null){
							pparser.delegate = parserInterface;
						}
						pparser.startParsing(response,
								PHParser.PHParserType.PHParserTypeRSS);
					} else if (downloadType == PHNetDownloadType.PHNetDownloadTypeHTMLSource) {
						// Only the three-argument loadURLLink sets a parser type, and without one
						// the page is dropped, neither cached nor parsed.
						if (_pType != null) {
							GFDB db = new GFDB(_context);
							// An existing row for the link is left as it is, so this path never
							// adds a second row for the same link.
							if (!db.hasLinkBeenSaved(loadLink)) {
								db.saveLinkWithData(loadLink, response);
							}
							db.close();

							PHParser pparser = new PHParser();
							if (parserInterface != null) {
								pparser.delegate = parserInterface;
							}
							pparser.startParsingHTMLSource(response, _pType);
						}
					} else if (downloadType == PHNetDownloadType.PHNetDownloadTypeXML) {
						PHParser pparser = new PHParser();
						if (parserInterface != null) {
							pparser.delegate = parserInterface;
						}else{
							Log.i("vallera", "parser interface null");
						}
						pparser.startParsing(response,
								PHParser.PHParserType.PHParserTypeXML);
					}else if (downloadType == PHNetDownloadType.PHNetDownloadPacman){
						PHParser pparser = new PHParser();
						if (parserInterface!=null){
							pparser.delegate = parserInterface;
						}else{
							Log.i("vallera", "parser interface null");
						}
						pparser.startParsing(response, PHParser.PHParserType.PHParserTypePacman);
					}
					// This runs for every download type, after parsing has been started.
					if (willAllowProgressDialog && _pd != null) {
						_pd.dismiss();
						_pd = null;
					}
					break;
				}
			}
		};
		HttpConnection con = new HttpConnection(innerHandler);
		con.get(link);
	}

}
