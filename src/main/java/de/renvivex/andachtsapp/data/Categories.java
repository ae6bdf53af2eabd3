package de.renvivex.andachtsapp.data;

import java.util.List;

/**
 * The list of categorys under items, with their number.
 */
public class Categories {
    private List<Category> items;
    private int itemCount;

    public List<Category> getItems() {
        return items;
    }

    public void setItems(List<Category> items) {
        this.items = items;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
