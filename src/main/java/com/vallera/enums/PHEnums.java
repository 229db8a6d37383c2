/*
 * Names the kinds of HTML page that PHNet passes to PHParser when it parses downloaded or cached
 * HTML source.
 */
package com.vallera.enums;

public class PHEnums {
	
	public static enum PHParserHTMLType{
		PHParserHTMLTypeInquirer,
		PHParserHTMLTypeABSCBN,
		PHParserHTMLTypeGMA,
		PHParserHTMLTypeManilaBulletin,
		PHParserHTMLTypePhilStar,
		PHParserHTMLTypeSunstar,
		PHParserHTMLTypeManilaTimes,
		PHParserHTMLTypePhilNews,
		PHParserHTMLTypePhilTimes,
		PHParserHTMLTypeAny,
		PHParseHTMLMannyPacman
	}
	
}
