package com.renrafen.newslib.utils;

import com.renrafen.newslib.model.entity.News;

import java.util.List;

/**
 * Works over a news list before it is shown; returns how many items it changed.
 */
public interface INewsHandle {
    int handle(List<News> srcNewsList, List<News> targetList);
}
