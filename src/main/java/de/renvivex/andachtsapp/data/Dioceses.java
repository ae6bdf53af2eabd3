package de.renvivex.andachtsapp.data;

import java.util.List;

/**
 * The list of dioceses under items, with their number.
 */
public class Dioceses {
    private List<Diocese> items;
    private int itemCount;

    public List<Diocese> getItems() {
        return items;
    }

    public void setItems(List<Diocese> items) {
        this.items = items;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
