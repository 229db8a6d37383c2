package com.vallera.parser;

import android.util.Log;

import com.vallera.enums.PHEnums;
import com.vallera.enums.PHEnums.PHParserHTMLType;
import com.vallera.objects.PHItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is both a SAX handler and an HTML scraper, and its results go to the delegate as a
 * Vector of PHItem. Per-parse state lives in newItem, items, currentElement and __itemCounter.
 */
public class PHParser extends DefaultHandler
{
	public enum PHParserType 
	{
	    PHParserTypeOPML,
	    PHParserTypeRSS,
	    PHParserTypeXML,
	    PHParserTypePacman
	}	
	
	/*
		Regular expression for cleaning strings.
		
		It preserves letters, digits, whitespace and the following characters:
		# ( ) , - . / ; : ! "" '' & <>
 	*/
	private static final String kRegexStringClean = "[^A-Za-z0-9&<>'\";:,#\\(\\)\\!\\-\\.\\s\\/]";
	
	private PHParserType __parse;
	private PHItem newItem = null;
	private String currentElement = "";
	private Vector<PHItem> items = null;
	public String OPMLNodeIdentifier = "outline";
	private int __itemCounter = 0;
	public PHParserInterface delegate = null;
	
	public PHParser ()
	{

	}
	
	/**
	 * Static method for cleaning strings. This uses a RegEx string
	 * to strip all unnecessary characters.
	 * 
	 * @param str String to be cleaned.
	 * @return Cleaned string.
	 */
	public static String cleanString (String str)
	{
		// Every character outside the class is deleted, including non-ASCII letters and "=". For
		// example, "Café – 5%" becomes "Caf  5", and <p class="x"> becomes <p class"x">.
		Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
		return patt.matcher(str).replaceAll("");
	}
		
	/**
	 * Each site branch reports one item with a "content" key (Inquirer also "date") directly
	 * through the delegate; a page without the expected element gives empty content. An unlisted
	 * htmlType reports nothing.
	 */
	public void startParsingHTMLSource (String parseString, PHEnums.PHParserHTMLType htmlType)
	{
		if (htmlType == PHParserHTMLType.PHParserHTMLTypeInquirer)
		{
			// parse the html
			Document doc = Jsoup.parse(parseString);
			
			// remove unnecessary tags first (hack for Inquirer)
			// remove "most read" element
			Element mostRead = doc.getElementById("mostread");
			
			// delete that element
			if (mostRead != null)
				mostRead.remove();
			
			// extract the content
			Element divHead = doc.select("div.KonaBody").first();
			String data = divHead != null ? divHead.html() : "";
			
			// clean the data
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);		
			data = action.replaceAll("");
					
			// date published fix			
			Element timePart = doc.select("span.fonttimestamp").first();
			String timeData = null;
			
			if (timePart != null)
				timeData = timePart.html();
			
			// if time data is empty or still null, make another attempt
			if (timeData == null || timeData.length() == 0)
			{
				timePart = doc.select("span.timestamp").first();
				if (timePart != null)
					timeData = timePart.html();
			}
			
			// make another attempt if needed
			if (timeData == null || timeData.length() == 0)
			{
				timePart = doc.select("span.articletimestamp").first();
				if (timePart != null)
					timeData = timePart.html();
			}
			
			// if all attempts fail, just make this empty
			if (timeData == null || timeData.length() == 0)
				timeData = "";
			
			// create PHItem object
			PHItem item = new PHItem();
			item.addItemWithKeyValue("content", data);
			item.addItemWithKeyValue("date", timeData);
			
			// create vector and add items
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");
			
		}
		else if (htmlType == PHParserHTMLType.PHParserHTMLTypeManilaBulletin)
		{
			PHItem item;
			// DOTALL lets a match span line breaks. The loop keeps the last match, and no match
			// leaves content empty.
			Pattern content = Pattern.compile("-- CONTENT -->(.*?)/CONTENT -->",Pattern.DOTALL);
			Matcher m = content.matcher(parseString);
			String data = ""; // contains the results
			
			while (m.find()) {
			   data = m.group(1);
			}
			
			// remove unwanted characters
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);
			data = action.replaceAll("");
			
			// create PHItem object
			item = new PHItem();
			item.addItemWithKeyValue("content", data);
			
			// create vector and add items
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");
		}
		else if (htmlType == PHParserHTMLType.PHParserHTMLTypePhilStar)
		{
			Elements jScripts;
			Document doc = Jsoup.parse(parseString);
			Element mostRead = doc.select("div.floatleft").first();
			
			// delete that element
			if (mostRead != null)
				mostRead.remove();
			
			// delete script elements
			jScripts = doc.select("script");
			jScripts.remove();
			
			// extract the content
			Element divHead = doc.select("div.KonaBody").first();
			String data = divHead != null ? divHead.html() : "";
			
			// clean the data
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);		
			data = action.replaceAll("");
			
			// create PHItem object
			PHItem item = new PHItem();
			item.addItemWithKeyValue("content", data);
			
			// create vector and add items
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");
			
		}
		else if (htmlType == PHParserHTMLType.PHParserHTMLTypeABSCBN)
		{
			Document doc = Jsoup.parse(parseString);			
			Element divHead = doc.select("div.body").first();
			Document datDoc;
			
			// This falls back to the element with id "content" when no div.body exists.
			if (divHead == null)
				divHead = doc.getElementById("content");
			
			String data = divHead != null ? divHead.html() : "";
			
			// Re-parsing lets removals affect only the fragment. The html() of this new document
			// includes the html, head and body tags Jsoup wraps it in.
			datDoc = Jsoup.parse(data);
			
			String[] removeItems = { "a", "script", "object", "iframe", "img"};			
			data = this.removeElements(datDoc, removeItems).html();
			
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);		
			data = action.replaceAll("");					
			
			PHItem item = new PHItem();
			item.addItemWithKeyValue("content", data);
			
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");
		}
		else if (htmlType == PHParserHTMLType.PHParserHTMLTypeGMA)
		{
			Document doc = Jsoup.parse(parseString);
			Element divHead = doc.getElementById("story");
			String data = divHead != null ? divHead.html() : "";			
			
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);		
			data = action.replaceAll("");					
			
			PHItem item = new PHItem();
			item.addItemWithKeyValue("content", data);
			
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");
		}
		else if (htmlType == PHParserHTMLType.PHParserHTMLTypeSunstar)
		{
			// The same regex rules apply as in the Manila Bulletin branch: the match may span
			// lines and the last one wins. The reluctant group ends at the first following
			// <div class="clear">.
			Pattern content = Pattern.compile("<div id=\"article-set\">(.*?)<div class=\"clear\">",Pattern.DOTALL);
			Matcher m = content.matcher(parseString);
			String data = ""; // contains the results
			
			while (m.find()) {
			   data = m.group(1);
			}
			
			Document doc = Jsoup.parse(data);			
			String[] removeItems = { "a", "script", "object", "iframe", "img", "table", "div" };			
			data = this.removeElements(doc, removeItems).html();
			
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);		
			data = action.replaceAll("");					
			
			PHItem item = new PHItem();
			item.addItemWithKeyValue("content", data);
			
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");			
		}
		else if (htmlType == PHParserHTMLType.PHParserHTMLTypeManilaTimes)
		{
			Document doc = Jsoup.parse(parseString);
			Element divHead = doc.getElementById("page");
			Document datDoc;
			String data = divHead != null ? divHead.html() : "";
			String[] removeItems;
			
			datDoc = Jsoup.parse(data);
			
			removeItems = new String[] { "a", "script", "object", "iframe", "img", "table", "div"};			
			data = this.removeElements(datDoc, removeItems).html();
			
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);		
			data = action.replaceAll("");					
			
			PHItem item = new PHItem();
			item.addItemWithKeyValue("content", data);
			
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");		
		}
		else if (htmlType == PHParserHTMLType.PHParserHTMLTypePhilNews)
		{
			Document doc = Jsoup.parse(parseString);
			Element divHead = doc.getElementById("mainstory");
			Document datDoc;
			String data = divHead != null ? divHead.html() : "";
			String[] removeItems;
			
			datDoc = Jsoup.parse(data);
			
			removeItems = new String[] { "a", "script", "object", "iframe", "img", "table", "ul"};			
			data = this.removeElements(datDoc, removeItems).html();
			
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);		
			data = action.replaceAll("");					
			
			PHItem item = new PHItem();
			item.addItemWithKeyValue("content", data);
			
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");			
		}
		else if (htmlType == PHParserHTMLType.PHParserHTMLTypePhilTimes)
		{
			Document doc = Jsoup.parse(parseString);
			// The selector compares the whole style attribute text, so a change in spacing, order
			// or a trailing semicolon stops the match.
			Element divHead = doc.select("div[style=font-size: larger; text-align: justify;]").first();
			Document datDoc;
			String data = divHead != null ? divHead.html() : "";
			String[] removeItems;
			
			datDoc = Jsoup.parse(data);
			
			removeItems = new String[] { "a", "script", "object", "iframe", "img", "table", "ul"};			
			data = this.removeElements(datDoc, removeItems).html();
			
			Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
			Matcher action = patt.matcher(data);		
			data = action.replaceAll("");					
			
			PHItem item = new PHItem();
			item.addItemWithKeyValue("content", data);
			
			Vector<PHItem> _newItems = new Vector<PHItem>();			
			_newItems.add(item);
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
			else
				Log.i("vallera", "delegate null");			
		}
	}
	
	/**
	 * This mutates and returns the same document. Each matched element is removed with its
	 * children, so removing "a" drops link text too, and removing "div" drops everything nested in
	 * a div.
	 */
	private Document removeElements (Document doc, String[] items)
	{
		Elements elem;
		
		for (int itr = 0; itr < items.length; itr++)
		{
			elem = doc.select(items[itr]);
			
			if (elem != null)
				elem.remove();
		}
		
		return doc;
	}
	
	/**
	 * Errors are logged and reported through parserDidFailWithError. Results arrive from
	 * endDocument on the calling thread. Only items is reset here; newItem and __itemCounter
	 * keep values from an earlier parse on the same instance.
	 */
	public void startParsing (String parseString, PHParserType parseType)
	{
		try
		{
			items = new Vector<PHItem>();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// startElement reads the local name, which a factory gives only when namespace-aware.
			factory.setNamespaceAware(true);
			
			// do not resolve external entities
			try
			{
				// If a feature is unsupported, the exception is swallowed and parsing continues
				// with the factory defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception featureEx)
			{
				// feature not supported by this parser
			}
			
			SAXParser saxParser = factory.newSAXParser();
		
			__parse = parseType;
			
			// String.getBytes() encodes with the platform default charset.
			InputStream in = new ByteArrayInputStream(parseString.getBytes());			
			saxParser.parse(in, this);
		}
		
		// catch any exceptions that might happen
		catch (Exception ex)
		{
			Log.i("vallera", "Error PHParser: " + ex.getMessage() + " " + ex.toString());
			if (delegate != null)
				delegate.parserDidFailWithError(this, ex.toString());
		}
	}	
	
	@Override
	public void startDocument() throws SAXException
	{
		System.out.println("Start parsing");
	}
	
	@Override
	public void startElement
	(
		String uri, 
		String name, 
	    String qName, 
	    Attributes atts
	)
	{
		String value;
		// endElement does nothing, so currentElement stays the last opened tag until the next
		// start tag. Any text after a closing tag is credited to that tag.
		currentElement = name;
		
		int attLength = atts.getLength();
		
		// An outline with exactly one attribute opens a category and closes the previous one.
		// Outlines with more attributes are feeds in the open category.
		if (__parse == PHParserType.PHParserTypeOPML)
		{
			if (currentElement.equalsIgnoreCase(OPMLNodeIdentifier))
			{
				// check the number of attributes
				if (attLength == 1)
				{
					if (newItem == null)				
						newItem = new PHItem();
					
					else
					{
						// "count" is the number of feeds read for the closing category; three
						// feeds give "3".
						if (newItem.itemValueForKey("count") == null)
							newItem.addItemWithKeyValue("count", "" + __itemCounter);

						// add current item to vector
						items.add(newItem);
						
						// create new PHItem object
						newItem = new PHItem();
					}
								
					__itemCounter = 0;
					// The single attribute's value is stored whatever its name.
					newItem.addItemWithKeyValue("parentcategory", atts.getValue(0));
				}
				else if (attLength > 1)
				{
					// iterate through the attributes
					for (int itr = 0; itr < attLength; itr++)
					{						
						// Feeds are numbered from 0, as name_0/xmlUrl_0, name_1/xmlUrl_1. The
						// number advances on xmlUrl, so a text attribute placed after xmlUrl gets
						// the next number. Feeds before the first category are dropped because
						// newItem is null.
						if ((value = atts.getLocalName(itr)) != null)
						{
							if (value.equalsIgnoreCase("text"))
							{
								if (newItem != null)
									newItem.addItemWithKeyValue("name_" + __itemCounter, atts.getValue(itr));
							}
							else if (value.equalsIgnoreCase("xmlUrl"))
							{
								if (newItem != null)
								{
									newItem.addItemWithKeyValue("xmlUrl_" + __itemCounter, atts.getValue(itr));									
									__itemCounter++;
								}
							}
						}
					}
				}
			}						
		}
		else if (__parse == PHParserType.PHParserTypeRSS)
		{
			// Each <item> queues the previous one. Text before the first <item>, such as the
			// channel title, is not recorded because newItem is still null.
			if (name.equals("item"))
			{
				if (newItem == null)
					newItem = new PHItem();
				
				else
				{
					items.add(newItem);
					newItem = new PHItem();
				}
			}				
		}
		else if (__parse == PHParserType.PHParserTypeXML)
		{		
			// dump attributes into an item
			if (atts.getLength() > 0)
			{
				// Every element with attributes becomes its own item keyed by attribute names;
				// element names and text are not kept.
				PHItem mapitem = new PHItem();
								
				for (int itr = 0; itr < atts.getLength(); itr++)
				{					
					String aName = atts.getLocalName(itr);
					String vName = atts.getValue(itr);
					
					mapitem.addItemWithKeyValue(aName, vName);  
				}
				
				// add the item to list
				items.add(mapitem);
			}
		}
		else if (__parse == PHParserType.PHParserTypePacman)
		{
			// Each "id" element starts a new entry and queues the previous one.
			if (name.equalsIgnoreCase("id"))
			{
				if (newItem != null)
				{
					items.add(newItem);
					newItem = new PHItem();
				}
				else
				{
					newItem = new PHItem();					
				}
			}
			
			// A link before the first id belongs to no entry and is skipped.
			if (name.equalsIgnoreCase("link") && newItem != null)
			{
				if (atts.getLength() > 0)
				{
					String aName;
					String vName;
					
					for (int itr = 0; itr < atts.getLength(); itr++)
					{
						aName = atts.getLocalName(itr);
						vName = atts.getValue(itr);
						
						// Only href is stored, under the key "link".
						if (aName.equalsIgnoreCase("href"))
						{
							newItem.addItemWithKeyValue(name, vName);
							break;						
						}
					}
				}
			}
		}
	}
	
	@Override
	public void endElement
	(
		String uri,
		String name,
		String qName
	)
	{
		
	}
	
	@Override 
	public void characters
	(
		char[] buf, 
		int offset,
		int len
	)	
	throws SAXException
	{
		String theString = "";
		String temp = "";
		int itr;
		
		theString = new String(buf, offset, len);
		
		// SAX may deliver one text node over several calls, so chunks are appended below. Only
		// space characters are skipped here, so a chunk holding tabs or newlines still counts as
		// text.
		for (itr = 0; itr < len; itr++)
		{
			if (buf[offset + itr] != ' ')
				temp = temp + buf[offset + itr];
		}
		
		if (temp.length() != 0)
		{
			if (__parse == PHParserType.PHParserTypeRSS)
			{
				if (newItem != null)
				{
					currentElement = currentElement.toLowerCase();
					String _curr = newItem.itemValueForKey(currentElement);
										
					if (_curr != null)
					{							
						// Chunks are concatenated, except that "title" drops a chunk of only
						// whitespace, such as the line break after its closing tag.
						if (!currentElement.equalsIgnoreCase("title") || theString.trim().length() != 0)
						{
							_curr = _curr + theString;
						}
					}
					else
					{
						_curr = theString;
					}
					
					newItem.addItemWithKeyValue(currentElement, _curr);
				}
			}
			else if (__parse == PHParserType.PHParserTypeOPML)
			{
				// text content is ignored
			}
			else if (__parse == PHParserType.PHParserTypeXML)
			{
				// text content is ignored
			}
			else if (__parse == PHParserType.PHParserTypePacman)
			{
				if (newItem != null)
				{
					String _curr = newItem.itemValueForKey(currentElement);
					
					if (_curr != null)
						_curr = _curr + theString;
					else
						_curr = theString;
					
					newItem.addItemWithKeyValue(currentElement, _curr);
				}
			}
		}
	}
	
	@Override
	public void endDocument () throws SAXException
	{
		Log.i("test", "end doc");
		
		int itr;
		Iterator <String> iter;
		String hashKey;
		String value;
		Vector<PHItem> _newItems;
		
		// RSS and Pacman queue an item only when the next one starts, so the last is added here.
		if (newItem != null && (__parse == PHParserType.PHParserTypeRSS || __parse == PHParserType.PHParserTypePacman))
			items.add(newItem);
		
		if (__parse == PHParserType.PHParserTypePacman)
		{
			Vector<PHItem> pacmanItems = new Vector<PHItem>();
			PHItem item;
			
			for (itr = 0; itr < items.size(); itr++)
			{
				item = items.elementAt(itr);
				
				// Entries with fewer than three keys are discarded, and the entry at index 0 is
				// never used.
				if (item.numberOfItems() >= 3)
				{
					if (itr == 0)
						continue;
					
					PHItem pacmanItem = new PHItem();
					Set<String> keys = item.getHash().keySet();
					iter = keys.iterator();
					
					while (iter.hasNext())
					{
						hashKey = iter.next();
						value = item.itemValueForKey(hashKey);
						
						// The link keeps its raw value. Other values lose their HTML via text()
						// and are then cleaned.
						if (!hashKey.equalsIgnoreCase("link"))
						{
							Document parsed = Jsoup.parse(value);
							value = parsed.text();
							
							// remove weird characters
							Pattern patt = Pattern.compile(kRegexStringClean, Pattern.DOTALL);
							value = patt.matcher(value).replaceAll("");						
						}
						
						// These keys are renamed to description and pubdate, the names RSS items
						// get from their own elements.
						if (hashKey.equalsIgnoreCase("content"))
							hashKey = "description";
						
						if (hashKey.equalsIgnoreCase("updated"))
							hashKey = "pubdate";
												
						pacmanItem.addItemWithKeyValue(hashKey, value);
					}
					
					pacmanItems.add(pacmanItem);
				}
			}
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, pacmanItems);
			
			return;
		}
		else if (__parse != PHParserType.PHParserTypeRSS)
		{
			// OPML's last category has no following outline to close it, so it is added here with
			// its count. XML mode does not set newItem.
			if (newItem != null)
			{
				if (newItem.itemValueForKey("count") == null)
				{
					newItem.addItemWithKeyValue("count", "" + __itemCounter);
					__itemCounter = 0;
				}
				
				items.addElement(newItem);
			}
			
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, items);				
		}
		else
		{
			PHItem item;
			_newItems = new Vector<PHItem>();
			
			if (__parse == PHParserType.PHParserTypeRSS)
			{
				for (itr = 0; itr < items.size(); itr++)
				{
					item = items.elementAt(itr);
					
					// Items with no keys are dropped.
					if (item.numberOfItems() > 0)
						_newItems.add(item);
				}
			}
						
			if (delegate != null)
				delegate.parserDidFinishWithObjects(this, _newItems);
		}
	}	
}
