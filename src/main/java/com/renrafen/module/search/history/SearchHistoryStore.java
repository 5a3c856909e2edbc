/*
 * Keeps search keywords, newest first, as one JSON array string under "search_list" in a private
 * preferences table set up by the base class. record loads the list, moves or adds the keyword to
 * the front and writes the whole array back.
 */
package com.renrafen.module.search.history;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistoryStore extends AbsConfigSharedPreference implements SearchRecorder {
    private final String listKey = "search_list";

    public SearchHistoryStore(Context context) {
        super(context);
    }

    @Override
    protected String getTabName(Context context) {
        return "__app_launcher_search";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    // Moves the keyword to the front of the history list
    @Override
    public void record(Context context, String keyword) {
        // Null or empty keywords are ignored, and an existing keyword is removed first so it
        // appears once. Example: with ["b","a"] stored, recording "a" saves ["a","b"].
        if (!TextUtils.isEmpty(keyword)) {
            List<String> list = this.loadKeywords(context);
            if (list.contains(keyword)) {
                list.remove(keyword);
            }

            list.add(0, keyword);
            this.saveKeywords(context, list);
        }

    }

    /**
     * Stored text that isn't a JSON array, including the empty default, becomes an empty list, and
     * empty entries are dropped.
     */
    private List<String> loadKeywords(Context context) {
        String json = this.getConfig(context, "search_list", "");
        List<String> list = new LinkedList<>();

        JSONArray array;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            array = new JSONArray();
        }

        for (int i = 0; i < array.length(); ++i) {
            if (!TextUtils.isEmpty(array.optString(i))) {
                list.add(array.optString(i));
            }
        }

        return list;
    }

    private void saveKeywords(Context context, List<String> list) {
        JSONArray array = new JSONArray(list);
        this.setConfig(context, "search_list", array.toString());
    }
}
