/*
 * Translates app category keys into display string resources, and ranks a category by its position
 * in an ordered list read from a raw resource. The list is held only through a weak reference, so
 * the garbage collector may drop it, and the next getCategoryIndex call then reads the file again.
 */
package com.renrafen.module.search;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.launcher.lib.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchCategory {
    /**
     * Weak, so the loaded list can be reclaimed under memory pressure. A cleared reference makes
     * getCategoryIndex reload the list.
     */
    private static WeakReference<List<String>> categoryWeightsCache;


    /**
     * Null, empty and unlisted keys all map to the "other" string, so every path returns a string
     * resource id. For example, "tools" gives the tools string and "unknown" gives the other
     * string.
     */
    public static int getCategoryStringRes(String category) {
        int stringId;
        if (TextUtils.isEmpty(category)) {
            return R.string.__lib_search_category_other;
        }
        switch (category) {
            case "other":
                stringId = R.string.__lib_search_category_other;
                break;
            case "shopping":
                stringId = R.string.__lib_search_category_shopping;
                break;
            case "tools":
                stringId = R.string.__lib_search_category_tools;
                break;
            case "music_and_audio":
                stringId = R.string.__lib_search_category_music_and_audio;
                break;
            case "photography":
                stringId = R.string.__lib_search_category_photography;
                break;
            case "media_and_video":
                stringId = R.string.__lib_search_category_media_and_video;
                break;
            case "communication":
                stringId = R.string.__lib_search_category_communication;
                break;
            case "lifestyle":
                stringId = R.string.__lib_search_category_lifestyle;
                break;
            case "entertainment":
                stringId = R.string.__lib_search_category_entertainment;
                break;
            case "business":
                stringId = R.string.__lib_search_category_business;
                break;
            case "social":
                stringId = R.string.__lib_search_category_social;
                break;
            case "game_casino":
                stringId = R.string.__lib_search_category_game_casino;
                break;
            case "game_casual":
                stringId = R.string.__lib_search_category_game_casual;
                break;
            case "news_and_magazines":
                stringId = R.string.__lib_search_category_news_and_magazines;
                break;
            case "health_and_fitness":
                stringId = R.string.__lib_search_category_health_and_fitness;
                break;
            case "productivity":
                stringId = R.string.__lib_search_category_productivity;
                break;
            case "personalization":
                stringId = R.string.__lib_search_category_personalization;
                break;
            case "game_sports":
                stringId = R.string.__lib_search_category_game_sports;
                break;
            case "game_card":
                stringId = R.string.__lib_search_category_game_card;
                break;
            case "game_word":
                stringId = R.string.__lib_search_category_game_word;
                break;
            case "travel_and_local":
                stringId = R.string.__lib_search_category_travel_and_local;
                break;
            case "game_arcade":
                stringId = R.string.__lib_search_category_game_arcade;
                break;
            case "game_action":
                stringId = R.string.__lib_search_category_game_action;
                break;
            case "game_trivia":
                stringId = R.string.__lib_search_category_game_trivia;
                break;
            case "game_role_playing":
                stringId = R.string.__lib_search_category_game_role_playing;
                break;
            case "game_puzzle":
                stringId = R.string.__lib_search_category_game_puzzle;
                break;
            case "game_racing":
                stringId = R.string.__lib_search_category_game_racing;
                break;
            case "weather":
                stringId = R.string.__lib_search_category_weather;
                break;
            case "game_adventure":
                stringId = R.string.__lib_search_category_game_adventure;
                break;
            case "game_board":
                stringId = R.string.__lib_search_category_game_board;
                break;
            case "transportation":
                stringId = R.string.__lib_search_category_transportation;
                break;
            case "game_simulation":
                stringId = R.string.__lib_search_category_game_simulation;
                break;
            case "libraries_and_demo":
                stringId = R.string.__lib_search_category_libraries_and_demo;
                break;
            case "books_and_reference":
                stringId = R.string.__lib_search_category_books_and_reference;
                break;
            case "game_strategy":
                stringId = R.string.__lib_search_category_game_strategy;
                break;
            case "game_music":
                stringId = R.string.__lib_search_category_game_music;
                break;
            case "finance":
                stringId = R.string.__lib_search_category_finance;
                break;
            case "education":
                stringId = R.string.__lib_search_category_education;
                break;
            case "game_educational":
                stringId = R.string.__lib_search_category_game_educational;
                break;
            // The keys ace_a through ace_n each have a string of their own.
            case "ace_a":
                stringId = R.string.__lib_search_category_ace_a;
                break;
            case "ace_b":
                stringId = R.string.__lib_search_category_ace_b;
                break;
            case "ace_c":
                stringId = R.string.__lib_search_category_ace_c;
                break;
            case "ace_d":
                stringId = R.string.__lib_search_category_ace_d;
                break;
            case "ace_e":
                stringId = R.string.__lib_search_category_ace_e;
                break;
            case "ace_f":
                stringId = R.string.__lib_search_category_ace_f;
                break;
            case "ace_g":
                stringId = R.string.__lib_search_category_ace_g;
                break;
            case "ace_h":
                stringId = R.string.__lib_search_category_ace_h;
                break;
            case "ace_i":
                stringId = R.string.__lib_search_category_ace_i;
                break;
            case "ace_j":
                stringId = R.string.__lib_search_category_ace_j;
                break;
            case "ace_k":
                stringId = R.string.__lib_search_category_ace_k;
                break;
            case "ace_l":
                stringId = R.string.__lib_search_category_ace_l;
                break;
            case "ace_m":
                stringId = R.string.__lib_search_category_ace_m;
                break;
            case "ace_n":
                stringId = R.string.__lib_search_category_ace_n;
                break;
            default:
                stringId = R.string.__lib_search_category_other;
                break;
        }
        return stringId;
    }

    /**
     * Returns the position of the category among the non-blank lines of the weight file. The
     * result is -1 when the category is absent (List.indexOf) and -2 when the list is null.
     * Matching compares whole lines exactly.
     */
    public static int getCategoryIndex(Context context, String category) {
        List<String> categoryWeights = null;
        // On the first call, the list is loaded under the class lock. The second check stops two
        // threads that both saw null from each loading it.
        if (SearchCategory.categoryWeightsCache == null) {
            synchronized (SearchCategory.class) {
                if (SearchCategory.categoryWeightsCache == null) {
                    categoryWeights = RawResourceLoader.readRawLines(context, R.raw.categoryweight);
                    SearchCategory.categoryWeightsCache = new WeakReference<>(categoryWeights);
                }
            }
        }
        // When this call did not load the list itself, it takes the list from the cache. get()
        // returns null if the collector has already cleared it.
        if (categoryWeights == null) {
            categoryWeights = SearchCategory.categoryWeightsCache.get();
        }
        // This reloads the list after it was reclaimed. The local variable holds a strong
        // reference, so the list survives until indexOf below has used it.
        if (categoryWeights == null) {
            synchronized (SearchCategory.class) {
                if (categoryWeights == null) {
                    categoryWeights =  RawResourceLoader.readRawLines(context, R.raw.categoryweight);
                    SearchCategory.categoryWeightsCache = new WeakReference<>(categoryWeights);
                }
            }
        }
        // For a file with the lines "tools" and "social", tools gives 0, social gives 1 and
        // weather gives -1.
        return categoryWeights == null ? -2 : categoryWeights.indexOf(category);
    }
}
