/*
 * Builds the global search bar from a view supplied by the SkinLoader, or from the default layout
 * when there is none. It keeps references to the bar's text, voice button and search button, any
 * of which may be null on the skin path, so each setter checks before use. The voice button is
 * hidden when voice search is unavailable, and setSearchHint shows a hot word's keyword in the
 * text.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.module.search.hotword.HotWordManager;

public class GlobalSearchBarView extends FrameLayout {

    private Context context;
    private View voiceButton;
    private View searchButton;
    private TextView searchText;
    private HotWordManager.HotWord searchHint;

    public GlobalSearchBarView(Context context) {
        this(context, null);
    }

    public GlobalSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The same params object sizes this view and, on the skin path, the skin view inside it.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(layoutParams);
        View skinSearchBar = SkinLoader.getInstance(context).getGlobalSearchView();
        if (null != skinSearchBar) {
            // A view can have only one parent, so the skin view is taken from any earlier parent
            // first; otherwise addView would throw.
            if (null != skinSearchBar.getParent()) {
                ((ViewGroup) skinSearchBar.getParent()).removeView(skinSearchBar);
            }
            addView(skinSearchBar, layoutParams);
            // Index 0 is the text, 1 the voice button and 2 the search button. An id of 0 or less
            // means the skin has no such view, and that field stays null.
            final int[] customSearchViewIds = SkinLoader.getInstance(context).getGlobalSearchViewChildIds();
            if (customSearchViewIds[0] > 0) {
                searchText = skinSearchBar.findViewById(customSearchViewIds[0]);
                searchText.setText(getResources().getString(R.string.abandoned_search));
            }
            if (customSearchViewIds[1] > 0) {
                voiceButton = skinSearchBar.findViewById(customSearchViewIds[1]);
            }
            if (customSearchViewIds[2] > 0) {
                searchButton = skinSearchBar.findViewById(customSearchViewIds[2]);
            }
        } else {
            inflate(context, R.layout.global_search_bar_layout, this);
            searchText = findViewById(R.id.global_search_text);
            voiceButton = findViewById(R.id.global_search_voice);
            searchButton = findViewById(R.id.global_search_search);
        }
        updateVoiceVisibility();
    }

    private void updateVoiceVisibility() {
        boolean voiceEnable = DisplayUtils.isVoiceSearchAvailable(context);
        if (voiceButton != null) {
            // Hidden when DisplayUtils.isVoiceSearchAvailable returns false; GONE also removes the
            // button's space from the layout.
            voiceButton.setVisibility(voiceEnable ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isSearchButton(View v) {
        return v == searchButton;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // The whole bar and the search button share one listener, and isSearchButton lets it tell
        // them apart. A null listener clears only the bar's own listener.
        if (null != searchButton && listener != null) {
            searchButton.setOnClickListener(listener);
        }
    }

    public void setOnVoiceClickListener(OnClickListener listener) {
        if (voiceButton != null && listener != null) {
            voiceButton.setOnClickListener(listener);
        }
    }

    public void setOnSearchClickListener(OnClickListener listener) {
        if (null != searchButton && listener != null) {
            searchButton.setOnClickListener(listener);
        }
    }

    public void setSearchHint(HotWordManager.HotWord hint) {
        if (null != searchText) {
            // A null or empty keyword clears the stored hint but leaves the shown text unchanged.
            // Without a text view, nothing is stored at all.
            if (hint == null || TextUtils.isEmpty(hint.keyword)) {
                searchHint = null;
            } else {
                searchHint = hint;
                searchText.setText(searchHint.keyword);
            }
        }
    }

    public HotWordManager.HotWord getSearchHint() {
        return searchHint;
    }
}
