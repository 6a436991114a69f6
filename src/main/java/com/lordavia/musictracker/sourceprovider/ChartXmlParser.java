/*
 * Turns an RSS document into a list of chart items, each holding a title and an artist. parse sets
 * up a pull parser with namespaces off, moves to the root tag and hands over to readItems.
 * readItems expects an rss root, steps into channel, reads each item element through readItem and
 * skips any other element with its whole subtree. readItem keeps only the chart_item_title and
 * artist children, passing their text through readTagText. Each reader consumes events up to the
 * end tag of the element it started on, which keeps the enclosing loops in step.
 */
package com.lordavia.musictracker.sourceprovider;

import android.text.Html;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChartXmlParser {
    // We don't use namespaces
    private static final String namespace = null;

    /**
     * Must start on the tag's start event and ends on its end event. Html.fromHtml turns markup
     * and entities such as &amp; into plain text.
     */
    private String readTagText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, namespace, tagName);
        result = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tagName);
        result = Html.fromHtml(result).toString();
        return result;
    }

    /**
     * Either field stays null when its tag is missing from the item.
     */
    class ChartItem {
        private String title, artist;

        public ChartItem(String title, String artist) {
            this.title = title;
            this.artist = artist;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }
    }

    private List<ChartItem> readItems(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<ChartItem> items = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, namespace, "rss");
        // The loop stops at the first END_TAG at this level. Because channel is entered rather
        // than skipped, its items are read as if they were direct children, and the closing
        // channel tag ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("channel")) {
                parser.require(XmlPullParser.START_TAG, namespace, "channel");
            } else if (name.equals("item")) {
                items.add(readItem(parser));
            } else {
                skip(parser);
            }
        }
        return items;
    }

    // Parses the contents of an item. Reads the chart_item_title and artist
    // tags and skips any other tag.
    private ChartItem readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        String title = null, artist = null;
        parser.require(XmlPullParser.START_TAG, namespace, "item");
        // Ends on the item's own end tag, because every child is fully consumed by readTagText or
        // skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("chart_item_title")) {
                title = readTagText(parser, name);
            } else if (name.equals("artist")) {
                artist = readTagText(parser, name);
            } else {
                skip(parser);
            }
        }
        return new ChartItem(title, artist);
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element yields END_TAG at once, so "" is returned with the parser already on
        // the end tag. Otherwise nextTag moves past the text onto the end tag, which readTagText
        // then requires.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting from the current start tag: for <a><b/></a>, the start of b raises depth
        // to 2, its end drops it to 1, and the end of a drops it to 0, leaving the parser on a's
        // end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public List<ChartItem> parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document.
            parser.setInput(in, null);
            parser.nextTag();
            return readItems(parser);
        } finally {
            // The stream is closed here even when parsing throws.
            in.close();
        }
    }
}
