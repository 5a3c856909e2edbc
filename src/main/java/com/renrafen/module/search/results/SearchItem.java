/*
 * Abstract base for one search result, holding its id, icon and text fields set at construction;
 * only the icon can be replaced later. Summary and description are parsed as HTML on each getter
 * call and come back as an empty string when unset, while title and subtitle are returned as
 * given.
 */
package com.renrafen.module.search.results;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

public abstract class SearchItem {
    private Drawable icon;
    private CharSequence title;
    private CharSequence summary;
    private CharSequence subtitle;
    private CharSequence description;
    private int id;

    protected SearchItem(int id, CharSequence title, CharSequence summary, CharSequence subtitle, CharSequence description, Drawable icon) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.subtitle = subtitle;
        this.description = description;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public CharSequence getSummary() {
        // Html.fromHtml runs on every call, so each redraw that reads the summary parses it again.
        return !TextUtils.isEmpty(this.summary) ? Html.fromHtml(summary.toString()) : "";
    }

    public CharSequence getSubtitle() {
        return this.subtitle;
    }

    public CharSequence getDescription() {
        return !TextUtils.isEmpty(this.description) ? Html.fromHtml(description.toString()) : "";
    }
}
