/*
 * Callback handed a vertical scroll position as an int.
 */
package com.renrafen.newslib.listener;

public interface INewsScrollListener {
    void scrollY(int scrollY);
}
