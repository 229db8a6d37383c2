/*
 * Delegate callbacks from PHParser: the parsed items on success, or an error string on failure.
 */
package com.vallera.parser;

import com.vallera.objects.PHItem;

import java.util.Vector;

public interface PHParserInterface
{
	public void parserDidFinishWithObjects (PHParser parser, Vector<PHItem> objects);
	public void parserDidFailWithError (PHParser parser, String error);
}
