/*
 * Shows the user's past search words as tags and keeps them in LauncherPrefs. The list is loaded
 * once at construction. addWord keeps it newest first, without duplicates, and at most maxCount
 * long, saving it each time. A tap on a tag is forwarded to the registered listener. The clear
 * button empties the list, the stored copy and the tags, and hides the view.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.tagview.TagContainerLayout;
import com.renrafen.launcher.view.tagview.TagView;
import com.renrafen.module.search.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryWordsView extends FrameLayout {
    /**
     * Upper bound on stored words, enforced in addWord.
     */
    private final int maxCount = 10;
    private View clearButton;
    private TagContainerLayout tagContainer;
    /**
     * Only stored and returned by its accessors.
     */
    private boolean enable;
    private OnHistoryClickListener listener;
    private List<String> words = new ArrayList<>();
    private SearchActivity activity;

    public HistoryWordsView(Context context) {
        this(context, null);
    }

    public HistoryWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof SearchActivity) {
            activity = ((SearchActivity) context);
        } else {
            throw new RuntimeException("Context必须为SearchActivity");
        }
        initViews();
    }

    private void initViews() {
        List<String> fromPref = LauncherPrefs.getSearchHistory(activity);
        // Visibility is chosen from the stored history before inflation. With no history, the view
        // starts GONE.
        if (fromPref != null && !fromPref.isEmpty()) {
            words.addAll(fromPref);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        View.inflate(activity, R.layout.search_history_words_view, this);
        clearButton = findViewById(R.id.img_search_history_delete);
        tagContainer = findViewById(R.id.search_history_tag_view);
        tagContainer.setTags(words);
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                if (listener != null) {
                    listener.onWordClick(text);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        clearButton.setOnClickListener(v -> {
            clearHistory();
        });
    }

    public boolean hasHistory() {
        return !words.isEmpty();
    }

    /**
     * Moves the word to the front, removing an earlier copy. Otherwise, when the list is full, it
     * drops the last, oldest word. For example, with 10 words and a new one, index 9 is removed
     * and the new word inserted at 0, leaving 10. The tags are not redrawn here, so refresh() must
     * be called to show the change.
     */
    public void addWord(String word) {
        if (words.contains(word)) {
            words.remove(word);
        } else if (words.size() > maxCount - 1) {
            words.remove(words.size() - 1);
        }
        words.add(0, word);
        LauncherPrefs.setSearchHistory(activity, words);
    }

    private void refreshTags() {
        tagContainer.setTags(words);
    }

    public void clearHistory() {
        words.clear();
        setVisibility(View.GONE);
        // Storing null clears the saved history.
        LauncherPrefs.setSearchHistory(activity, null);
        refreshTags();
        activity.reportEvent("search_activity_history_click_clear");
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void refresh() {
        refreshTags();
    }

    public void setOnClickHistoryWordsListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnHistoryClickListener {
        void onWordClick(String word);
    }
}
