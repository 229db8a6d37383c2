/*
 * Lists the items of one feed and opens a viewer for the tapped item. onCreate reads a URL and a
 * parse type from the intent extras. It then downloads through PHNet as a Pacman or an RSS
 * download, with this activity set as both the network listener and the parser listener. On
 * success the parser callback stores the items and builds a one-section list. A tap passes the
 * chosen item and every item's hash to PHWebViewer. A network or parser error shows a dialog that
 * closes the activity.
 */
package com.vallera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallera.enums.PHEnums;
import com.vallera.net.PHNet;
import com.vallera.net.PHNetInterface;
import com.vallera.objects.PHItem;
import com.vallera.parser.PHParser;
import com.vallera.parser.PHParserInterface;
import com.vallera.util.PHStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class PHRSSList extends Activity implements PHNetInterface, PHParserInterface {
	// ListView
	private ListView phListView;
	
	// Adapter
	private SectionedAdapter lstAdapter;
	
	/**
	 * Overwritten in onCreate from the "parsetype" extra, then forwarded unchanged to PHWebViewer.
	 */
	private PHEnums.PHParserHTMLType _parseType = PHEnums.PHParserHTMLType.PHParserHTMLTypeAny; 
	/**
	 * Stays null until parserDidFinishWithObjects. That same call installs the adapter, so rows
	 * only become clickable once this is filled.
	 */
	private Vector<PHItem> _rssItems = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phnewslist);
        
        // Get URL
        Bundle b = this.getIntent().getExtras();
        // Android's getExtras returns null when the intent carries no extras, so the caller must
        // supply the url.
        String url = b.getString("url");
        // A missing "parsetype" extra defaults to 0, which selects the first enum constant.
        int parseTypeInt = b.getInt("parsetype", 0);
        // Same ordinal decoding as ValleRaList; the value must be within values().
        _parseType = PHEnums.PHParserHTMLType.values()[parseTypeInt];
        
        // ListView
        phListView = (ListView) this.findViewById(R.id.phnewslist_list);

        // ListView on click delegate
        phListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// get item selected
				PHItem itm = (PHItem) lstAdapter.getItem(position);
				// add item pageindex
				itm.addItemWithKeyValue("pageindex", "" + position);
				
				Intent intent = new Intent(PHRSSList.this, PHWebViewer.class);
				
				Vector<HashMap<String, String>> vHashes = new Vector<HashMap<String,String>>();
				// Each feed item is tagged with its index in _rssItems, then its hash is
				// collected, so the viewer receives the whole feed in order.
				for(int itr=0; itr<_rssItems.size(); itr++) {
					PHItem i = _rssItems.elementAt(itr);
					i.addItemWithKeyValue("pageindex", ""+itr);
					HashMap<String, String> iHash = i.getHash();
					vHashes.add(iHash);
				}

				// The tapped item goes under "phitem", and the full list goes under "phhashes".
				intent.putExtra("phitem", itm.getHash());
				
				Bundle b = new Bundle();
				b.putInt("parsetype", _parseType.ordinal());
				// Both Vector and HashMap are Serializable, which lets the list travel in the
				// Bundle.
				b.putSerializable("phhashes", vHashes);
				intent.putExtras(b);
				
				startActivity(intent);
			}
        });
        
        // background
        LinearLayout layout = (LinearLayout)this.findViewById(R.id.phnewslist_list_holder);
        layout.setBackgroundResource(R.drawable.def);
        
        // Start parsing RSS Feeds
		if(_parseType == PHEnums.PHParserHTMLType.PHParseHTMLMannyPacman) {
			// Start parsing rss			
			PHNet net = new PHNet(this);
			net.delegate = this;
	        net.parserInterface = this;
	        net.loadURLLink(url, PHNet.PHNetDownloadType.PHNetDownloadPacman);			
		}
		else {
			// Start parsing rss			
			PHNet net = new PHNet(this);
			net.delegate = this;
	        net.parserInterface = this;
	        net.loadURLLink(url, PHNet.PHNetDownloadType.PHNetDownloadTypeRSS);				
		}
    }

	@Override
	public void netDidFailWithError(PHNet net, String error) {
        // The dialog cannot be dismissed by back or outside taps. Its only button closes it and
        // finishes this activity, which returns the user to the previous screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(error)
               .setCancelable(false)
               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        PHRSSList.this.finish();
                   }
               });

        AlertDialog alert = builder.create();
        alert.show();		
	}
	
	/**
	 * Neither of these two network callbacks is acted on; only errors and parser results matter
	 * here.
	 */
	@Override
	public void netDidFinishWithObject(PHNet net, Object obj) { }
	
	@Override
	public void netDidStartConnection(PHNet net) { }
	
	// Parser Delegate	
	@Override
	public void parserDidFailWithError(PHParser parser, String error) {
		// A feed that can't be read ends like a failed download: the error in the Ok dialog.
		netDidFailWithError(null, error);
	}

	@Override
	public void parserDidFinishWithObjects(PHParser parser,
			Vector<PHItem> items) {
		
		// Kept so the click handler can send the whole feed to the viewer.
		_rssItems = items;
		
		
		// Adapter
        lstAdapter = new SectionedAdapter(){
    		@Override
    		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
    		{
    			// A recycled convertView is cast directly, so the phnewslist_header layout must
    			// have a TextView as its root.
    			TextView result=(TextView)convertView;
    			
    			if (convertView==null)
    				result=(TextView)getLayoutInflater().inflate(R.layout.phnewslist_header, null);
    			
    			result.setText(caption);
    			
    			return(result);
    		}
    		
    		@Override
    		protected View getRowTextView(String item, int index, View convertView, ViewGroup parent)
    		{
				// Returns the plain row layout without setting any text.
				View vRow = convertView;
				if (vRow == null) vRow = View.inflate(PHRSSList.this, R.layout.phnewslist_row, null);
				return vRow;
    		}
    		
    		@Override
    		protected View getRowView(PHItem itmObj, int index, View convertView, ViewGroup parent)
    		{
    			// Recycled rows get their icon, title and description reset each time.
    			View vRow = convertView;
    			if (vRow == null) vRow = View.inflate(PHRSSList.this, R.layout.ph_rsslist_row, null);
				
    			ImageView imgView = (ImageView) vRow.findViewById(R.id.phicon);
    			imgView.setImageResource(R.drawable.rss);
    			
    			TextView txtTitle = (TextView) vRow.findViewById(R.id.rss_title);
    			txtTitle.setText(itmObj.itemValueForKey("title"));
    			
    			String desc = itmObj.itemValueForKey("description");
    			// A missing description becomes empty, so the regex and the unescape step always
    			// receive a string.
    			if(desc == null) desc = "";
    			// Non-greedy match removes each tag on its own: "<p>Hi <b>there</b></p>" becomes
    			// "Hi there". Tags are stripped before unescaping, so an escaped "&lt;b&gt;"
    			// survives as literal "<b>" text.
    			Pattern patt = Pattern.compile("<.*?>|</.*?>");
				desc = patt.matcher(desc).replaceAll("");
				desc = PHStringUtils.unescapeXML(desc);
    			TextView txtDesc = (TextView) vRow.findViewById(R.id.rss_description);
    			txtDesc.setText(desc);
    			
    			// Uses "pubdate" first and "date" as a fallback. When neither key exists, the date
    			// view is not touched.
    			String date = itmObj.itemValueForKey("pubdate");
    			if(date != null)
    			{
	    			TextView txtDate = (TextView) vRow.findViewById(R.id.rss_date);
	    			txtDate.setText(date);
    			}
    			else {
        			date = itmObj.itemValueForKey("date");
        			if(date != null)
        			{
    	    			TextView txtDate = (TextView) vRow.findViewById(R.id.rss_date);
    	    			txtDate.setText(date);
        			}    				
    			}
    			
    			return(vRow);
    		}
    	};
    	
    	// Copies the parsed items, in order, into the list that backs the single section.
    	ArrayList<PHItem> row = new ArrayList<PHItem>(); 

    	for(int itr=0; itr<items.size(); itr++) {
    		PHItem i = items.elementAt(itr);
    		row.add(i);
    	}
    	
    	// Add to Adapter
    	lstAdapter.addSection("RSS News", new ArrayAdapter<PHItem>(PHRSSList.this, android.R.layout.simple_list_item_1, row));

    	// when done, set ListView's Adapter
    	phListView.setAdapter(lstAdapter);
	}

}
