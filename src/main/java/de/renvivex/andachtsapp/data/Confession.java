/*
 * Pairs a title with a numeric confession id. The fields stay null and 0 until they are set.
 */
package de.renvivex.andachtsapp.data;

public class Confession {
    private String title;
    private int    confessionID;

    public int getConfessionID() {
        return confessionID;
    }

    public void setConfessionID(int confessionID) {
        this.confessionID = confessionID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
