package com.brilatec.android.adbookfair.data;

/**
 * A link or downloadable material of an exhibitor, sponsor or partner, with its icon glyph.
 */
public class Link {
    private String title;
    private String url;
    /**
     * The glyph code for the icon font, read from the JSON key icon_unicode.
     */
    private String icon_unicode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_unicode() {
        return icon_unicode;
    }

    public void setIcon_unicode(String icon_unicode) {
        this.icon_unicode = icon_unicode;
    }
}
