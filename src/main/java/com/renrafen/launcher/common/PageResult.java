package com.renrafen.launcher.common;

import java.util.List;

/**
 * One page of items plus where they came from: source is 0 for the file cache, 1 for the network
 * and 2 for the file cache read after a network error. items stays null until set.
 */
public class PageResult<Item> {
    private int source;
    private List<Item> items;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
