/*
 * Parses an RSS-style XML string into Article objects and passes the list to registered
 * java.util.Observer instances. One pull loop walks the parse events. Start tags inside an item
 * fill the article under construction, and each closing item tag appends that article and starts a
 * new one. The isItem flag, currentArticle and imageSetted carry state between events. Observers
 * are notified only after the whole document parses without an exception.
 */
package com.brilatec.android.adbookfair.rssparser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser extends Observable {

    /**
     * parseXML never clears this list, so a second call appends to the articles from the first,
     * and observers receive the combined list.
     */
    private ArrayList<Article> articles;
    Article currentArticle;
    /**
     * Set when the current item has a media:thumbnail and reset at each new item, so that item
     * skips the image fallback from content:encoded.
     */
    boolean imageSetted=false;

    public XMLParser() {
        articles = new ArrayList<Article>();
        currentArticle = new Article();
    }

    public void parseXML(String xml) {

        // We'll parse the xml
        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory
                    .newInstance();
            // Namespace processing is off, so getName returns prefixed names such as dc:creator
            // and content:encoded, and the branches below match those literal strings.
            parserFactory.setNamespaceAware(false);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(xml));

            int eventType = parser.getEventType();

            // True between an item's start and end tags; channel-level title, link and description
            // are skipped while it is false.
            boolean isItem = false;
            String text = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // get the name of the tag we are currently reading
                String name = parser.getName();

                switch (eventType) {

                    // opening tag
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("item")) {
                            isItem = true;
                            imageSetted=false;
                        } else if (name.equalsIgnoreCase("title")) {
                            if (isItem) {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag, which the parser.next call at the bottom of the loop
                                // then steps past.
                                text = parser.nextText();
                                currentArticle.setTitle(text);
                            }
                        } else if (name.equalsIgnoreCase("link")) {
                            if (isItem) {
                                text = parser.nextText();
                                currentArticle.setLink(text);
                            }
                        } else if (name.equalsIgnoreCase("dc:creator")) {
                            if (isItem) {
                                text = parser.nextText();
                                currentArticle.setAuthor(text);
                            }
                        } else if (name.equalsIgnoreCase("media:thumbnail")) {
                            if (isItem) {
                                String url = parser.getAttributeValue(null, "url");
                                currentArticle.setImage(url);
                                imageSetted=true;
                            }
                        }else if (name.equalsIgnoreCase("content:encoded")) {
                            if (isItem) {
                                text = parser.nextText();
                                Document html= Jsoup.parse(text);
                                // This fallback runs only when no media:thumbnail came earlier in
                                // this item; a thumbnail that appears after content:encoded still
                                // overwrites the image chosen here.
                                if(!imageSetted){
                                    try {
                                        Element img = html.select("img").first();
                                        // When the HTML has no img, first() returns null, attr
                                        // throws NullPointerException, and the catch stores a null
                                        // image.
                                        String src = img.attr("abs:src");
                                        currentArticle.setImage(src);
                                    }catch (NullPointerException e){
                                        currentArticle.setImage(null);
                                    }

                                }
                                currentArticle.setContent(text);
                            }
                        }
                        else if (name.equalsIgnoreCase("description")) {
                            if (isItem) {
                                text = parser.nextText();
                                currentArticle.setDescription(text);
                            }
                        } else if (name.equalsIgnoreCase("pubDate")) {
                            // Date(String) throws IllegalArgumentException on text it cannot read;
                            // the outer catch then ends the whole parse without notifying
                            // observers.
                            Date date= new Date(parser.nextText());
                            currentArticle.setPubDate(date);
                        }
                        break;
                    // if is the closing tag(</item>) then we add the article to
                    // articles array and reinitialize data
                    case XmlPullParser.END_TAG:
                        // Closing the item commits the article and resets state, so the next item
                        // starts with empty fields.
                        if (name.equalsIgnoreCase("item")) {
                            articles.add(currentArticle);
                            currentArticle = new Article();
                            isItem = false;
                        }
                        break;

                }

                // Jump to next element
                eventType = parser.next();
            }

            this.triggerObserver();

        } catch (Exception e) {
            // Any failure, including malformed XML, is only printed; articles added so far stay in
            // the list, but no notification is sent.
            e.printStackTrace();
        }

    }

    private void triggerObserver() {
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first.
        setChanged();
        notifyObservers(articles);
    }
}
