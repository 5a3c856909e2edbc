/*
 * Groups search result items under one header entry and an id. SearchEntry carries a header's id,
 * title, icon bitmap and rank, all set in its constructor. The items list is stored and returned
 * as given, so later changes by the caller show through the section.
 */
package com.renrafen.module.search.results;

import android.graphics.Bitmap;

import java.util.List;

public class SearchSection {
    private int id;
    private SearchSection.SearchEntry header;
    private List<SearchItem> items;

    public SearchSection(int id, SearchSection.SearchEntry header, List<SearchItem> items) {
        this.id = id;
        this.header = header;
        this.items = items;
    }

    public int getId() {
        return this.id;
    }

    public SearchSection.SearchEntry getHeader() {
        return this.header;
    }

    public List<SearchItem> getItems() {
        return this.items;
    }

    public static class SearchEntry {
        private int id;
        private String title;
        private Bitmap icon;
        private int rank;

        public SearchEntry(int id, String title, Bitmap icon, int rank) {
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.rank = rank;
        }
    }
}
