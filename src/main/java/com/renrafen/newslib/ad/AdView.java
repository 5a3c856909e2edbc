package com.renrafen.newslib.ad;

import android.view.View;

/**
 * A loaded native ad's view, kept in AdPool.
 */
public class AdView {
    public View view;

    public AdView(View view) {
        this.view = view;
    }
}
