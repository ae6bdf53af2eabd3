package de.renvivex.andachtsapp.data;

import java.util.List;

/**
 * The list of confessions under items, with their number.
 */
public class Confessions {
    private List<Confession> items;
    private int itemCount;

    public List<Confession> getItems() {
        return items;
    }

    public void setItems(List<Confession> items) {
        this.items = items;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
