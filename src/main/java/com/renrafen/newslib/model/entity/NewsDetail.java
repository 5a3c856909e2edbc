package com.renrafen.newslib.model.entity;

/**
 * The detail of one article as the news API gives it.
 */
public class NewsDetail {
    public String title;
    public String content;
}
