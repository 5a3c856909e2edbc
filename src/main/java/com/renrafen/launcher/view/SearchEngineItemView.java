/*
 * A settings row bound to one search engine, showing its logo and name, with a radio-check image
 * on the right that marks the selection.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renrafen.launcher.lib.R;
import com.renrafen.module.search.engine.SearchEngine;

public class SearchEngineItemView extends SettingsItemView {
    private SearchEngine searchEngine;

    public SearchEngineItemView(Context context) {
        this(context, null);
    }

    public SearchEngineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRightImg(getResources().getDrawable(R.drawable.ic_radio_check));
    }

    public void bindSearchEngine(int logoId, int nameId, SearchEngine engine) {
        setIconDrawable(getResources().getDrawable(logoId));
        setTitleText(getResources().getString(nameId));
        searchEngine = engine;
    }

    /**
     * Does not call super, so selection only toggles the check image and the View's own selected
     * state is left unchanged.
     */
    @Override
    public void setSelected(boolean selected) {
        setShowRightImg(selected);
    }

    public SearchEngine getSearchEngine() {
        return searchEngine;
    }
}
