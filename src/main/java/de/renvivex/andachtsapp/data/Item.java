/*
 * Holds a devotion's fields behind getters alone. With no setter or assigning constructor, they
 * are filled by deserialization.
 */
package de.renvivex.andachtsapp.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One devotion as the web service sends it. Its natural order is by date, oldest first; it is
 * Serializable so it can travel as an Intent extra.
 */
public class Item implements Comparable<Item>, Serializable {
    private int itemID;
    private String title;
    private String subtitle;
    /**
     * "text", "audio" or "video".
     */
    private String contentType;
    private String text;
    private String keywords;
    private String author;
    /**
     * Several category ids per item. The getter returns this same array, so a caller that changes
     * it changes the item.
     */
    private int[] catID;
    private Date date;
    private String iapIDdroid;
    private String downloadURL;
    private String contentURL;
    private int confessionID;
    private int entityID;

    public int getItemID() {
        return itemID;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContentType() {
        return contentType;
    }

    public String getText() {
        return text;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getAuthor() {
        return author;
    }

    public int[] getCatID() {
        return catID;
    }

    public Date getDate() {
        return date;
    }

    public String getIapIDdroid() {
        return iapIDdroid;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getContentURL() {
        return contentURL;
    }

    public int getConfessionID() {
        return confessionID;
    }

    public int getEntityID() {
        return entityID;
    }

    @Override
    public int compareTo(Item another) {
        // A date of 1 May against 3 May gives a negative result, so sorting puts the 1 May item
        // first. A null date on either side throws NullPointerException.
        return date.compareTo(another.date);
    }
}
