/*
 * Shows trending keywords fetched from HotWordManager as tags, each tied to a url. A tap passes
 * the keyword and url to the listener. The refresh icon fetches again while spinning, and that
 * spinning animator also decides whether a new fetch may start. A non-empty result replaces the
 * keyword map, shows the view and tells SearchActivity that hot words are visible. Errors and
 * empty results leave the current words untouched. The first fetch starts in the constructor
 * without animation.
 */
package com.renrafen.module.search.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.tagview.TagContainerLayout;
import com.renrafen.launcher.view.tagview.TagView;
import com.renrafen.module.search.hotword.HotWordManager;
import com.renrafen.module.search.ui.SearchActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HotWordsView extends FrameLayout {
    private final int maxCount = 10;
    private View refreshIcon;
    private TagContainerLayout tagContainer;
    private boolean enable;
    private OnHotWordClickListener listener;
    /**
     * Maps keyword to url. LinkedHashMap keeps the fetch order for the tags. The map is read and
     * replaced only inside synchronized (words) blocks.
     */
    private final Map<String, String> words = new LinkedHashMap<>();
    private SearchActivity activity;
    private ObjectAnimator animator;

    public HotWordsView(Context context) {
        this(context, null);
    }

    public HotWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof SearchActivity) {
            activity = ((SearchActivity) context);
        } else {
            throw new RuntimeException("Context必须为SearchActivity");
        }
        initViews();
    }

    private void initViews() {
        View.inflate(activity, R.layout.search_hot_words_view, this);
        refreshIcon = findViewById(R.id.img_search_hot_refresh);
        // Rotates 0 to 358 degrees every 750 ms, linearly and without end, until applyResult
        // cancels it.
        animator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 358);
        animator.setDuration(750);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        tagContainer = findViewById(R.id.search_hot_tag_view);
        tagContainer.setTags(new ArrayList<>(words.keySet()));
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final int position, final String text) {
                String url = null;
                synchronized (words) {
                    if (HotWordsView.this.words.containsKey(text)) {
                        url = HotWordsView.this.words.get(text);
                    }
                }
                // The listener is called only when both the tapped text and its url are non-empty,
                // so a keyword missing from the map is ignored.
                if (listener != null && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(url)) {
                    listener.onWordClick(text, url);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(final int position) {

            }
        });

        refreshIcon.setOnClickListener(v -> {
            loadHotWords(true);
        });
        loadHotWords(false);
    }


    public boolean hasWords() {
        return !words.isEmpty();
    }

    private void refreshTags() {
        tagContainer.setTags(new ArrayList<>(words.keySet()));
    }

    public void loadHotWords(boolean playAnimation) {
        // While the animator runs, further calls do nothing. A call with playAnimation false does
        // not start the animator, so it sets no such block.
        if (!animator.isRunning()) {
            if (playAnimation) {
                animator.start();
            }
            HotWordManager.getInstance().fetch(new HotWordManager.HotWordCallback(6, false) {
                @Override
                public void onResult(final List<HotWordManager.HotWord> words) {
                    applyResult(words);
                }

                @Override
                public void onError(int code, String msg) {
                    applyResult(null);
                }

                private void applyResult(List<HotWordManager.HotWord> words) {
                    // If the activity is finishing, only the animation is stopped, and the result
                    // is not applied to the views.
                    if (HotWordsView.this.activity.isFinishing()) {
                        if (animator != null && animator.isRunning()) {
                            animator.cancel();
                        }
                        return;
                    }
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                        // cancel() leaves the icon at its current angle, so the rotation is reset
                        // to upright.
                        refreshIcon.setRotation(0);
                    }
                    if (words != null && !words.isEmpty()) {
                        synchronized (HotWordsView.this.words) {
                            HotWordsView.this.words.clear();
                            for (HotWordManager.HotWord h : words) {
                                if (h != null) {
                                    // Null entries are skipped. A repeated keyword keeps its first
                                    // position but takes the later url.
                                    HotWordsView.this.words.put(h.keyword, h.url);
                                }
                            }
                        }

                        setVisibility(VISIBLE);
                        refreshTags();
                        activity.reportEvent("search_activity_hot_refresh");
                        // HotWords 刷新出来 后 通知 SEARCHACTIVITY 一次
                        activity.setHotWordsVisible(true);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnClickHotWordsListener(OnHotWordClickListener listener) {
        this.listener = listener;
    }

    public interface OnHotWordClickListener {
        void onWordClick(String word, String url);
    }

}
