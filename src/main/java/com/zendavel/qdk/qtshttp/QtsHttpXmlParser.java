/*
 * Parses a whole XML string in one call and keeps the result as a flat tag-to-text map plus a list
 * of per-item maps. parse builds a handler, runs a SAX parser over it and returns that handler for
 * reading. startElement clears the text buffer, characters fills it, and endElement files the text
 * under its tag. Any parser failure, including malformed XML or an unsupported feature, becomes a
 * QtsHttpException that wraps the cause. The maps are never cleared, so each handler serves only
 * one document.
 */
package com.zendavel.qdk.qtshttp;

import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX handler for the NAS's XML replies. Every element's text is kept by its tag name, the first
 * occurrence winning, so nested fields such as model/modelName read as "modelName". Elements
 * named itemTag start a new item; the text of their children goes to that item instead.
 */
public class QtsHttpXmlParser extends DefaultHandler {

    private final String mItemTag;
    private final StringBuilder mText = new StringBuilder();
    private final Map<String, String> mValues = new HashMap<>();
    private final List<Map<String, String>> mItems = new ArrayList<>();
    /**
     * Is null outside an item and points to the current item's map while inside one.
     */
    private Map<String, String> mItem = null;

    private QtsHttpXmlParser(String itemTag) {
        mItemTag = itemTag;
    }

    public static QtsHttpXmlParser parse(String xml, String itemTag) throws QtsHttpException {
        QtsHttpXmlParser handler = new QtsHttpXmlParser(itemTag);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Entity references to outside resources are not loaded. If setFeature throws, that
            // failure also ends in the catch below.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        } catch (Exception e) {
            throw new QtsHttpException("unreadable reply", e);
        }
        return handler;
    }

    /**
     * The text of the first element with this tag outside the items, or "" when there is none.
     */
    public String getValue(String tag) {
        String value = mValues.get(tag);
        return value != null ? value : "";
    }

    public List<Map<String, String>> getItems() {
        return mItems;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Clearing here drops a parent's text that comes before a child. For example,
        // <a>x<b>y</b>z</a> stores b="y" and a="z".
        mText.setLength(0);
        if (qName.equals(mItemTag)) {
            mItem = new HashMap<>();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Closing an item tag adds its map and returns to the top level, and the item tag itself
        // is never stored as a key. A closing item tag with no open item falls through and is
        // stored in the top-level map.
        if (qName.equals(mItemTag) && mItem != null) {
            mItems.add(mItem);
            mItem = null;
        } else {
            Map<String, String> target = mItem != null ? mItem : mValues;
            // Values are trimmed, so an element holding only whitespace stores "".
            if (!target.containsKey(qName)) {
                target.put(qName, mText.toString().trim());
            }
        }
        mText.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text in several chunks, so the chunks are appended rather
        // than assigned.
        mText.append(ch, start, length);
    }
}
