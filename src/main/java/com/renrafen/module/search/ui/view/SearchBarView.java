/*
 * A search input bar made of a text box, an engine icon, a button that acts as voice or clear, and
 * a search button. Edits keep textEmpty in step, update the buttons, and are forwarded to
 * TextChangeListener. The search button and the keyboard's search key both submit through
 * SearchActionListener, and an empty box falls back to the hot-word hint. Voice input is started
 * with startVoiceInput, and the caller must pass its activity result to handleVoiceResult.
 * updateEngineIcon is the only place that sets searchEngine, so it must run before buildSearchUrl.
 */
package com.renrafen.module.search.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.module.search.engine.SearchEngine;
import com.renrafen.module.search.engine.SearchEngineManager;
import com.renrafen.module.search.hotword.HotWordManager;

import java.util.ArrayList;

public class SearchBarView extends FrameLayout {
    private ImageView engineIcon;
    private ImageView deleteButton;
    private View deleteDivider;
    private View actionButton;
    private EditText editText;
    /**
     * Computed once at construction; later changes in speech recognizer availability are not
     * picked up.
     */
    private boolean voiceEnabled;
    /**
     * Starts true to match the initially empty box; afterTextChanged keeps it current.
     */
    private boolean textEmpty = true;
    private SearchActionListener searchListener;
    private TextChangeListener textChangeListener;
    private SearchEngine searchEngine;
    private Context context;
    /**
     * Holds the last hot word given to setHintData; performSearch uses it when the box is empty.
     */
    private HotWordManager.HotWord hint;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }
    public SearchBarView(Context context) {
        this(context, null);
    }

    /**
     * Typed text takes priority over the hint, and reason records what triggered the search. Typed
     * "cats" sends ("cats", null, "input", reason). An empty box with hint keyword "news" sends
     * ("news", hint.url, "hot", reason). With neither, or with no listener, nothing is sent and
     * the keyboard stays as it is.
     */
    private void performSearch(String reason) {
        if (searchListener != null) {
            String key = editText.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                searchListener.onSearch(key, null, "input", reason);
                toggleKeyboard(false);
            } else if (hint != null && !TextUtils.isEmpty(hint.keyword)) {
                searchListener.onSearch(hint.keyword, hint.url, "hot", reason);
                toggleKeyboard(false);
            }
        }
    }

    private void initialize() {
        // The order matters: voiceEnabled must be known before updateButtons, and the views must
        // be found before listeners are bound to them.
        voiceEnabled = DisplayUtils.isSpeechRecognitionAvailable(context);
        findViews();
        bindListeners();
        updateButtons();
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(v -> {
            // One button serves two roles. With an empty box it triggers voice, which is only
            // visible when voice is available; otherwise it clears the text. Clearing fires
            // afterTextChanged, which flips the icon back.
            if (textEmpty) {
                if (searchListener != null) {
                    searchListener.onVoiceClick();
                    toggleKeyboard(false);
                }
            } else {
                editText.setText("");
            }
        });
        actionButton.setOnClickListener(v -> {
            performSearch("search_btn");
        });
        engineIcon.setOnClickListener(v -> {
            if (searchListener != null) {
                searchListener.onEngineIconClick();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // textEmpty is updated before updateButtons reads it.
                textEmpty = TextUtils.isEmpty(text);
                updateButtons();
                if(textChangeListener != null){
                    textChangeListener.onTextChanged(text);
                }
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch("soft_input_enter");
            }
            // Returning false leaves the editor's own action handling in place even after a search
            // is sent.
            return false;
        });
    }


    private void findViews() {
        setBackgroundColor(getResources().getColor(R.color.search_bar_rect_bg));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both paddings are 12 dp, converted to pixels with the current display metrics.
        final int horizontalPadding = DisplayUtils.dpToPx(12.0F, dm);
        final int verticalPadding = DisplayUtils.dpToPx(12.0F, dm);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        inflate(context, R.layout.search_bar_rect_view, this);
        engineIcon = findViewById(R.id.search_bar_icon);
        deleteButton = findViewById(R.id.search_bar_delete);
        deleteDivider = findViewById(R.id.search_bar_delete_divider);
        actionButton = findViewById(R.id.search_bar_action_btn);
        editText = findViewById(R.id.edit_search_bar_view);
    }

    private void updateButtons() {
        // With voice available, the button is always visible, showing a voice icon when empty and
        // a clear icon otherwise. Without voice, the button and its divider appear only while
        // there is text, and then always show the clear icon.
        if (voiceEnabled) {
            deleteDivider.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setImageResource(
                    textEmpty ? R.drawable.search_btn_voice : R.drawable.search_btn_clear);
        } else {
            deleteDivider.setVisibility(textEmpty ? GONE : VISIBLE);
            deleteButton.setVisibility(textEmpty ? GONE : VISIBLE);
            deleteButton.setImageResource(R.drawable.search_btn_clear);
        }
    }

    public void setOnTextChangeListener(TextChangeListener listener){
        textChangeListener = listener;
    }

    public void setSearchAction(SearchActionListener listener){
        searchListener = listener;
    }

    /**
     * Clearing goes through setText, so the text watcher runs and the buttons and text listener
     * are updated.
     */
    public void clearQuery() {
        editText.setText("");
    }

    public void setQuery(String query) {
        // A null or empty query is ignored and the current text is kept; otherwise the cursor is
        // moved to the end of the new text.
        if (!TextUtils.isEmpty(query)) {
            editText.setText(query);
            editText.setSelection(query.length());
        }
    }

    public void setHintData(HotWordManager.HotWord word){
        hint = word;
        // A null word or one with an empty keyword is stored but does not change the displayed
        // hint, so the previous hint text stays visible.
        if(hint != null && !TextUtils.isEmpty(hint.keyword)){
            editText.setHint(hint.keyword);
        }
    }

    public String buildSearchUrl(String keyword) {
        // Depends on searchEngine, which is null until updateEngineIcon has run.
        return searchEngine.encodeKeyword(context, keyword);
    }

    /**
     * The intent is not read; the bar is only cleared.
     */
    public void resetFromIntent(Intent intent) {
        clearQuery();
    }

    public void onVoiceClickHide() {
        toggleKeyboard(false);
    }

    public void updateEngineIcon() {
        // Re-reads the current engine from SearchEngineManager on every call and caches it for
        // buildSearchUrl.
        searchEngine = SearchEngineManager.getInstance(context).getCurrentEngine(context);
        // Ids 1 to 4 each pick an icon; any other id leaves the previously shown icon in place.
        switch (searchEngine.getId()){
            case 1:
                engineIcon.setImageResource(R.drawable.ic_search_engine_google);
                break;
            case 2:
                engineIcon.setImageResource(R.drawable.ic_search_engine_yahoo);
                break;
            case 3:
                engineIcon.setImageResource(R.drawable.ic_search_engine_bing);
                break;
            case 4:
                engineIcon.setImageResource(R.drawable.ic_search_engine_yandex);
                break;
        }
    }

    public void startVoiceInput(Activity activity, int requestCode) {
        if (voiceEnabled) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Asks for free-form speech with a single result. The answer arrives in the calling
            // activity's onActivityResult under requestCode.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            activity.startActivityForResult(intent, requestCode);
        }else {
            ToastUtils.showTextRes(R.string.activity_not_found);
        }
    }


    public void handleVoiceResult(Intent data) {
        if (data != null) {
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

            if (matches != null && !matches.isEmpty()) {
                // Only the first match is used. It replaces the text and fires the text watcher,
                // but does not submit a search.
                String bestResult = matches.get(0);
                if (!TextUtils.isEmpty(bestResult)) {
                    editText.setText(bestResult);
                    editText.setSelection(bestResult.length());
                }
            }
        }
    }

    public void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (show) {
                // SHOW_FORCED asks the input method to show the keyboard even when it was not
                // requested through normal focus.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            } else {
                // Hiding uses the text box's window token, so it has no effect while the box is
                // not attached to a window.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }



    public interface TextChangeListener{
        void onTextChanged(String text);
    }

    public interface SearchActionListener {
        /**
         * type is "input" for typed text or "hot" for the hint fallback, and reason is
         * "search_btn" or "soft_input_enter".
         */
        void onSearch(String query, String url, String type, String reason);
        void onEngineIconClick();
        void onVoiceClick();
    }
}
