package com.samsung.android.sdk.ssf.account.io.gsonxml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Interface for XmlPullParser so that it can be used with any XmlPullParser
 * implementation
 * 
 */
public interface XmlParserCreator extends com.stanfy.gsonxml.XmlParserCreator {

	/**
	 * @return a new instance of a XmlPullParser
	 */
	XmlPullParser createParser();
}
