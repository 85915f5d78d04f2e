package com.samsung.android.sdk.ssf.account.io.xml;

import android.util.Xml;

import com.samsung.android.sdk.ssf.account.io.entry.Entry;
import com.samsung.android.sdk.ssf.account.io.entry.EntryField;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads an XML reply into an Entry: the root element gives the entry of the class asked for, its
 * child elements fill the public fields of the same name. A list field marked with EntryField gets
 * one entry of the marked type per element of its name; elements without a field are skipped.
 */
public class XmlParser {

    public Entry parse(String xml, Class<?> clazz) throws XmlPullParserException, IOException,
            ReflectiveOperationException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        return readEntry(parser, clazz);
    }

    @SuppressWarnings("unchecked")
    private Entry readEntry(XmlPullParser parser, Class<?> clazz) throws XmlPullParserException,
            IOException, ReflectiveOperationException {
        Entry entry = (Entry) clazz.getDeclaredConstructor().newInstance();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            Field field;
            try {
                field = clazz.getField(parser.getName());
            } catch (NoSuchFieldException e) {
                skip(parser);
                continue;
            }
            EntryField listOf = field.getAnnotation(EntryField.class);
            if (listOf != null) {
                ((List<Object>) field.get(entry)).add(readEntry(parser, listOf.type()));
            } else if (field.getType() == String.class) {
                field.set(entry, parser.nextText());
            } else {
                skip(parser);
            }
        }
        return entry;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
