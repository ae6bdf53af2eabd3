package de.renvivex.andachtsapp.data;

/**
 * imageURL holds a web URL, or, once a default picture was chosen, its drawable id as a string.
 * The natural order is by title.
 */
public class Category implements Comparable<Category> {
    private int catID;
    private String title;
    private String imageURL;

    public int getCatID() {
        return catID;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public int compareTo(Category another) {
        return title.compareTo(another.title);
    }
}
