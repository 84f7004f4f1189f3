package com.brilatec.android.adbookfair.rssparser;

import java.util.Date;

/**
 * One item of an RSS feed as XMLParser reads it; image may stay null when the item has none.
 */
public class Article {
    private String title;
    private String link;
    private String author;
    /**
     * Stays null when the feed item carries no image; check it before loading.
     */
    private String image;
    private String content;
    private String description;
    /**
     * Holds the parsed Date, not the feed's text form; null until set.
     */
    private Date pubDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }
}
