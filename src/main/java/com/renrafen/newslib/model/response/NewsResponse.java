/*
 * The news list reply in the API's field names: the news in data, with message and ret.
 */
package com.renrafen.newslib.model.response;

import com.renrafen.newslib.model.entity.News;

import java.util.List;

public class NewsResponse {
    public List<News> data;
    public String message;
    public int ret;
}
