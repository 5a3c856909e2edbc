/*
 * One image of a news item, given only by its url, for covers and middle images.
 */
package com.renrafen.newslib.model.entity;

public class ImageEntity {
    public String url;
}
