package com.renrafen.launcher.common;

import java.util.List;

/**
 * One page of items plus a total count. total is set separately from items.size(), and items stays
 * null until set.
 */
public class PageResult<Item> {
    private int total;
    private List<Item> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
