package de.renvivex.andachtsapp.data;

import java.util.List;

/**
 * One page of items, with the count on this page and the count over all pages.
 */
public class Items {
    private List<Item> items;
    private int itemCount;
    private int itemCountFull;
    private int page;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemCountFull(int itemCountFull) {
        this.itemCountFull = itemCountFull;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
