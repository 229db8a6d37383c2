/*
 * Shows feed categories read from a bundled OPML and opens the tapped feed. onCreate reads an OPML
 * id and a parse type from the intent extras, then hands the OPML text to PHParser. parserDelegate
 * turns each parsed category into a list section of feed rows. A tap starts PHRSSList with that
 * row's feed URL and the same parse type.
 */
package com.vallera;

import android.app.Activity;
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
import com.vallera.objects.PHItem;
import com.vallera.parser.PHParser;
import com.vallera.parser.PHParserInterface;
import com.vallera.util.PHOPMLReader;

import java.util.ArrayList;
import java.util.Vector;

public class ValleRaList extends Activity {
	
	// ListView
	private ListView phListView;
	
	// Adapter
	private SectionedAdapter lstAdapter;
	
	/**
	 * Decoded from the "parsetype" extra and passed on to PHRSSList as an ordinal.
	 */
	private PHEnums.PHParserHTMLType _parseType;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phnewslist);
        
        // ListView
        phListView = (ListView) this.findViewById(R.id.phnewslist_list);

        // ListView on click delegate
        phListView.setOnItemClickListener(new listViewOnClickDelegate());
        
        // background
        LinearLayout layout = (LinearLayout)findViewById(R.id.phnewslist_list_holder);
        layout.setBackgroundResource(R.drawable.def);
        
        // Get OPML ID
        Bundle b = this.getIntent().getExtras();
        // A missing "opmlid" extra defaults to 0.
        int opmlID = b.getInt("opmlid", 0);
        
        int parseTypeInt = b.getInt("parsetype", 0);
        // Ordinal decoding; an integer outside the range of values() throws
        // ArrayIndexOutOfBoundsException.
        _parseType = PHEnums.PHParserHTMLType.values()[parseTypeInt];
        
        PHParser parser = new PHParser();
		parser.delegate = new parserDelegate();
		// The parsed categories arrive in parserDelegate.parserDidFinishWithObjects.
		parser.startParsing(PHOPMLReader.OPMLString(this, opmlID), PHParser.PHParserType.PHParserTypeOPML);
    }
    
	// OnItemClickListener Delegate
	private class listViewOnClickDelegate implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			
			// The "xmlurl" key is set on each row item when the sections are built below.
			String url = ((PHItem) lstAdapter.getItem(position)).itemValueForKey("xmlurl");
			
			Intent intent = new Intent(ValleRaList.this, PHRSSList.class);
            Bundle b = new Bundle();
            b.putString("url", url);
            b.putInt("parsetype", _parseType.ordinal());

            intent.putExtras(b);
            startActivity(intent);
		}
	}    
    
    // Parser Delegate
    private class parserDelegate implements PHParserInterface {

		/**
		 * A parse failure is ignored, leaving the list empty.
		 */
		@Override
		public void parserDidFailWithError(PHParser parser, String error) {
			
		}

		/**
		 * Each category item holds its feeds as flattened keys. For example, count "2" means
		 * name_0, xmlUrl_0, name_1 and xmlUrl_1 exist, and the loop turns them into two rows with
		 * the keys name and xmlurl.
		 */
		@Override
		public void parserDidFinishWithObjects(PHParser parser,
				Vector<PHItem> items) {

			// Adapter
	        lstAdapter = new SectionedAdapter(){
	    		@Override
	    		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
	    		{
	    			TextView result=(TextView)convertView;
	    			
	    			if (convertView==null)
	    				result=(TextView)getLayoutInflater().inflate(R.layout.phnewslist_header, null);
	    			
	    			result.setText(caption);
	    			
	    			return(result);
	    		}
	    		
	    		@Override
	    		protected View getRowTextView(String item, int index, View convertView, ViewGroup parent)
	    		{
					View vRow = convertView;
					if (vRow == null) vRow = View.inflate(ValleRaList.this, R.layout.phnewslist_row, null);
					return vRow;
	    		}
	    		
	    		@Override
	    		protected View getRowView(PHItem itmObj, int index, View convertView, ViewGroup parent)
	    		{
	    			View vRow = convertView;
	    			// Uses the same phnewslist_row layout as getRowTextView; only the icon and the
	    			// name are filled in.
	    			if (vRow == null) vRow = View.inflate(ValleRaList.this, R.layout.phnewslist_row, null);
					
	    			ImageView imgView = (ImageView) vRow.findViewById(R.id.phicon);
	    			imgView.setImageResource(R.drawable.rss);
	    			
	    			TextView txtName = (TextView) vRow.findViewById(R.id.name);
	    			txtName.setText(itmObj.itemValueForKey("name"));
	    			
	    			return(vRow);
	    		}
	    	};
	    	
	    	// With no categories the adapter is never attached, so the list stays blank.
	    	if(items.size() != 0) {
				for(int _itemCnt=0; _itemCnt<items.size(); _itemCnt++) {
					// Get Item
					PHItem item = items.elementAt(_itemCnt);
					
					// parseInt throws NumberFormatException if count is missing or not a number.
					int count = Integer.parseInt(item.itemValueForKey("count"));
					// A category with no feeds is left out; the later ones are still added.
					if(count == 0) continue;
					
					String parentCategory = item.itemValueForKey("parentcategory");
					ArrayList<PHItem> row = new ArrayList<PHItem>(); 
					
					for(int itr=0; itr<count; itr++) {
						PHItem opmlItem = new PHItem();
						opmlItem.addItemWithKeyValue("name", item.itemValueForKey("name_" + itr));
						opmlItem.addItemWithKeyValue("xmlurl", item.itemValueForKey("xmlUrl_" + itr));
						row.add(opmlItem);
					}
					
					// Add to Adapter
					lstAdapter.addSection(parentCategory, new ArrayAdapter<PHItem>(ValleRaList.this, android.R.layout.simple_list_item_1, row));
				}
				
				// when done, set ListView's Adapter
	        	phListView.setAdapter(lstAdapter);
	    	}
		}
    }    
}
