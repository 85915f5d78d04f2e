package com.samsung.android.sdk.ssf.account.io.gsonxml;

import android.util.Xml;

import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;

/**
 * Makes the GsonXml that reads XML replies into gson-mapped classes, with Android's pull parser.
 */
public class GsonXmlParser {

    private static final XmlParserCreator PARSER_CREATOR = Xml::newPullParser;

    private GsonXmlParser() {
    }

    /**
     * @param sameNameLists true when repeated elements of one name, not wrapped in a parent
     *                      element, make up a list
     */
    public static GsonXml createGson(boolean sameNameLists) {
        return new GsonXmlBuilder()
                .setXmlParserCreator(PARSER_CREATOR)
                .setSameNameLists(sameNameLists)
                .create();
    }
}
