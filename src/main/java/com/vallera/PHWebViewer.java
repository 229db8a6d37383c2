/*
 * Shows one news article from a list handed over in the launching intent's extras. onCreate reads
 * the current item, its page index, the parse type and every item in the list, then either opens
 * the item's link directly in the WebView or has PHNet download and parse the page. For a parsed
 * page, parserDidFinishWithObjects wraps the article in an HTML template. The previous and next
 * buttons change _currentPage, and loadItemWithNewPageIndex finds the item with that "pageindex"
 * and reloads. The Facebook button authorizes and then opens a publish dialog for the current
 * item.
 */
package com.vallera;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.vallera.enums.PHEnums.PHParserHTMLType;
import com.vallera.net.PHNet;
import com.vallera.net.PHNet.PHNetDownloadType;
import com.vallera.net.PHNetInterface;
import com.vallera.objects.PHItem;
import com.vallera.parser.PHParser;
import com.vallera.parser.PHParserInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as both the network delegate and the parser interface of its own PHNet, so download and
 * parse results come back to the callbacks below.
 */
public class PHWebViewer extends Activity implements PHNetInterface,PHParserInterface {
   private WebView _web;
   private PHNet webnet;
   /**
    * Every item from the "phhashes" extra, kept in list order; page changes search it by the
    * "pageindex" value rather than by position.
    */
   private Vector<PHItem> vectorItems;

   /**
    * Reset on each Facebook button press and set once the publish dialog has been opened.
    */
   private boolean didPublish;
   /**
    * The item on screen. Page changes replace it, and the Facebook post and the rendered title and
    * date read from it.
    */
   private PHItem _phItem;
   private PHParserHTMLType _parseType = PHParserHTMLType.PHParserHTMLTypeAny;
   private int _currentPage = 0;
   
    /**
     * The extras must hold "phitem" with a numeric "pageindex" and a "phhashes" list; otherwise
     * the cast or parseInt fails here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phweb);
        didPublish  = false;
        
        webnet = new PHNet(this);
        // Both callbacks are wired before the first loadURLLink call below, so the first result is
        // not lost.
        webnet.delegate = this;
        webnet.parserInterface = this;
        
        vectorItems = new Vector<PHItem>();
        
        _web = (WebView) findViewById(R.id.phweb_webview);
        _web.getSettings().setBuiltInZoomControls(true);
       
        
        ImageButton prev = (ImageButton)findViewById(R.id.btnweb_prev);
        prev.setImageResource(R.drawable.prv2);
        prev.setBackgroundColor(Color.TRANSPARENT);
        prev.setOnClickListener(new OnClickListener() { 

	        @Override 
	        public void onClick(View v) { 

	        	_currentPage--; 
	        	// Clamps at the first page, so pressing previous on page 0 reloads page 0.
	        	if(_currentPage < 0) _currentPage = 0;
	        	loadItemWithNewPageIndex();
	        } 
        }); 
        
        
        ImageButton fb = (ImageButton)findViewById(R.id.btnweb_fb);
        fb.setImageResource(R.drawable.button_facebookconnect);
        fb.setBackgroundColor(Color.TRANSPARENT);
        fb.setOnClickListener(new OnClickListener() { 

            @Override 
            public void onClick(View v) { 

            	didPublish  = false;
                
                // A new Facebook object is built on every press, so no session is kept between
                // presses.
                Facebook facebook = new Facebook(GLOBALS.FACEBOOK_APP_ID);
                
                // No extra permissions are requested.
                String[] permissions = new String[0];
                facebook.authorize(PHWebViewer.this,permissions, new DialogListener(){

                	@Override
                	public void onCancel() {
                		
                	} 
					@Override
					public void onComplete(Bundle values) {
						
						// publish only once per authorization
						if(!didPublish){
	                		Bundle myParams = new Bundle();
	                		myParams.putString("message", "");
	                		
	                		String title = _phItem.itemValueForKey("title");
	                		// Title, description and link are placed in the hand-built JSON below, so
	                		// each is quoted as a JSON string first; a missing one becomes "".
	                		title = JSONObject.quote(title);
	                		
	                		String description  = _phItem.itemValueForKey("description");
	                		description = JSONObject.quote(description);
	                		
	                		String link = _phItem.itemValueForKey("link");
	                		link = JSONObject.quote(link);
	                		
	                		// Built by hand: caption and description are concatenated without
	                		// added quotes because quote() already wrapped them, e.g. a title of
	                		// He said "hi" becomes "He said \"hi\"".
	                		String attachmentStr = "";
	                		attachmentStr += "{";
	                		attachmentStr += "\"name\":\"Philippine News - News RSS Feeds\",";
	                		attachmentStr += "\"href\":\"http://itunes.apple.com/ph/app/philippine-news-hd/idYOUR_APP_STORE_ID?mt=8\",";
	                		attachmentStr += "\"caption\":"+title +",";
	                		attachmentStr += "\"description\":"+description+",";
	                		attachmentStr += "\"media\":[{\"type\":\"image\",\"src\":\"http://media.example/files/images/banner-512x512.jpg\",\"href\":\"http://itunes.apple.com/ph/app/philippine-news-hd/idYOUR_APP_STORE_ID?mt=8\"}],";
	                      attachmentStr += "\"properties\":{\"brought to you by\":{\"text\":\"NORTHWIND STUDIO\",\"href\":\"http://www.northwind.example/\"}}";
	                		attachmentStr += "}";
	                		
	                		// A one-entry JSON array whose button points to the article's own
	                		// link.
	                		String actionLink = "";
	                		actionLink += "[";
	                		actionLink += "{\"text\":\"Read Article!\",\"href\":"+link+"}";
	                		actionLink += "]";
	                		
	                      myParams.putString("attachment", attachmentStr);
	                      myParams.putString("action_links", actionLink);
	                		// This same listener receives the dialog's result, so onComplete runs
	                		// again when the post dialog finishes; didPublish stops it from
	                		// opening a second dialog.
	                		facebook.dialog(PHWebViewer.this, "stream.publish", myParams, this);
	                		didPublish = true;
	                	}
					} 
					@Override
					public void onError(DialogError e) {
						
					} 
					@Override
					public void onFacebookError(FacebookError e) {
						
					} 

                });

            } 
        }); 
        
        
        ImageButton next = (ImageButton)findViewById(R.id.btnweb_nxt);
        next.setImageResource(R.drawable.nxt2);
        next.setBackgroundColor(Color.TRANSPARENT);
        next.setOnClickListener(new OnClickListener() { 

	        @Override 
	        public void onClick(View v) { 
	        	
	        	_currentPage++; 
	        	// Clamps to the last list position, so page indexes are taken as 0 to size-1; with
	        	// 5 items, pressing next on page 4 stays on 4.
	        	if(_currentPage > vectorItems.size() -1) _currentPage = vectorItems.size() -1;
	        	loadItemWithNewPageIndex();
	        } 
	    }); 
        
        ImageButton bookmark = (ImageButton)findViewById(R.id.btnweb_book);
        // Hidden, and its handler only logs.
        bookmark.setVisibility(View.INVISIBLE);
        bookmark.setImageResource(R.drawable.bookmark2);
        bookmark.setBackgroundColor(Color.TRANSPARENT);
        bookmark.setOnClickListener(new OnClickListener() { 

	        @Override 
	        public void onClick(View v) {  

	          Log.i("vallera", "select bookmark");
	          
	        } 

	    }); 
        
        
        Bundle b = getIntent().getExtras();
        HashMap <String,String> hash = (HashMap <String,String>)b.getSerializable("phitem");
        _phItem  = new PHItem(hash);
        Log.i("test", "load item " + _phItem.itemDescription());

        
          
          _currentPage = Integer.parseInt(_phItem.itemValueForKey("pageindex"));
       
          int parseTypeInt = b.getInt("parsetype",0);
          
          // The extra holds the enum's ordinal and defaults to 0, the first constant.
          _parseType = PHParserHTMLType.values()[parseTypeInt];
        
          String url = _phItem.itemValueForKey("link");
          // Rewrites the link for the chosen site before it is loaded.
          url  = linkForParseType(_parseType,url);
          
          ArrayList list = (ArrayList)b.getSerializable("phhashes") ; 
          Iterator i = list.iterator(); 
          while(i.hasNext()) { 
                  HashMap <String,String> iMap = (HashMap <String,String>) i.next();
                  PHItem pItem = new PHItem(iMap);            
                  vectorItems.add(pItem); 
          } 
         
          // This type is shown as the live page in the WebView; every other type goes through
          // download and parsing, which ends in parserDidFinishWithObjects.
          if(_parseType == PHParserHTMLType.PHParseHTMLMannyPacman){
        	  loadStandAloneLink(url);
        	  Log.i("test", "link " + _phItem.itemDescription());
          }
          else
        	  webnet.loadURLLink(url, PHNetDownloadType.PHNetDownloadTypeHTMLSource, _parseType);
        
        
        
    }
    
    /**
     * Takes the first item whose "pageindex" equals _currentPage. If none matches, _phItem stays
     * as it was and that item is loaded again.
     */
    private void loadItemWithNewPageIndex(){
    	
    	for ( int itr = 0; itr < vectorItems.size(); itr++){
         	PHItem itm = vectorItems.elementAt(itr);
         	int pageIndex = Integer.parseInt(itm.itemValueForKey("pageindex"));
         	
         	if (pageIndex == _currentPage){
         		_phItem = itm;
         		break;
         	}
         }
    	
     
	       String url = _phItem.itemValueForKey("link");
	       url = linkForParseType(_parseType,url);
	
	       if (_parseType == PHParserHTMLType.PHParseHTMLMannyPacman)
	    	   loadStandAloneLink(url);
	       else{
	    	   // Blanks the view first so the old article does not stay visible while the new page
	    	   // downloads.
	    	   _web.loadData("<html></html>", "text/html", "utf-8");
	    	   webnet.loadURLLink(url, PHNetDownloadType.PHNetDownloadTypeHTMLSource, _parseType);
	       }
    }
    
    /**
     * Uses the smallest initial scale so the page opens zoomed out. Returning false from
     * shouldOverrideUrlLoading keeps followed links inside this WebView.
     */
    private void loadStandAloneLink(String URL){
    	
        _web.setInitialScale(1);
    	_web.setWebViewClient(new WebViewClient(){	
	    	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				return false;
			}
		});

		_web.loadUrl(URL);
    }
    
   public static String linkForParseType(PHParserHTMLType pType, String URL){
	   
       if (pType == PHParserHTMLType.PHParserHTMLTypeManilaTimes){
        	String printQuery = "?tmpl=component&print=1&layout=default&page=";
        	
           Pattern pat = Pattern.compile("\\s", Pattern.DOTALL);
           URL = pat.matcher(URL).replaceAll("");
        	
        	URL = URL + printQuery;
        	
        }else if (pType == PHParserHTMLType.PHParserHTMLTypePhilNews){
        	
        	// replaceAll takes a regex, but "article" has no special characters, so each literal
        	// occurrence is replaced.
        	URL = URL.replaceAll("article", "printThis");
      }
       
       return URL;
   }
	
	

	@Override
	public void netDidStartConnection(PHNet net) {
		
	}


	@Override
	public void netDidFinishWithObject(PHNet net, Object obj) {
		
	}


	@Override
	public void netDidFailWithError(PHNet net, String error) {
		// The page stays blank, so the error is shown; after Ok, previous and next still work.
		new AlertDialog.Builder(this).setMessage(error).setPositiveButton("Ok", null).show();
	}


	@Override
	public void parserDidFailWithError(PHParser parser, String error) {
		
	}


	/**
	 * Uses only the first parsed item; an empty result leaves the view blank.
	 */
	@Override
	public void parserDidFinishWithObjects(PHParser parser,
			Vector<PHItem> items) {
		
		Log.i("vallera", "item size " + items.size());
		if(items.size() != 0){
			PHItem itm =  items.elementAt(0);

			 String content = itm.itemValueForKey("content");
			 if(content == null) content = "";
			 
			 String title = _phItem.itemValueForKey("title");
			 if(title == null) title = "";
			 
			 // The date falls back from the current item's "pubdate" to its "date", then to the
			 // parsed item's "date", and finally to "".
			 String date = _phItem.itemValueForKey("pubdate");
			 if(date == null)
			 {
				 date = _phItem.itemValueForKey("date");
				 if (date == null){
					 date  = itm.itemValueForKey("date");
					 
					 if(date == null)
						 date = "";
				 }
			 }

			 // Only the title and date are HTML-escaped, e.g. "A & B" becomes "A &amp; B". The
			 // content is inserted as-is because it is the article markup.
			 title = PHParser.cleanString(title);
			 title = TextUtils.htmlEncode(title);
			 date = TextUtils.htmlEncode(date);
						 
			 String dataTemplate = template(content,title,date);

			 // The page is handed over as a string, so the template must be complete HTML.
			 _web.loadData(dataTemplate, "text/html", "utf-8");
			  
		 }
		
	}
    
    /**
     * Places the headline, timestamp and body into elements whose classes match the inline
     * stylesheet. The viewport tag sizes the page to the device's pixel density.
     */
    private String template(String  content, String title, String date){

	 String bodyTemplate = "<h2 class=\"articleheadline\">"+title+"</h2> <span class=\"fonttimestamp\">"+date +"</span><br> <div class=\"konabody\">" + content + "</div>";

	 	String strTemplate =	"<html> <head> <meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" /> <style> .fontheadline { color:#000000; font:26px Georgia,\"Times New Roman\",Times,serif; padding-bottom:2px; padding-top:2px; text-decoration:none; } .fontsubheadline, .articlesubheadline { color:#000000; font:18px Georgia,\"Times New Roman\",Times,serif; text-decoration:none; } .fontbyline, .articlesubheadline { color:#333333; font:11px Arial,Verdana,Helvetica,sans-serif; padding-bottom:2px; padding-top:2px; text-decoration:none; } .fonttimestamp, .articletimestamp, .articletags {color:#666666;font:11px Arial,Verdana,Helvetica,sans-serif;text-decoration:none; } .konabody { color:#333333; font:12px Arial,Verdana,Helvetica,sans-serif; } </style> </head> <body>"+ bodyTemplate +"</body></html>";

	 return strTemplate;
    }
    
    
}
