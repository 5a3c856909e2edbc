/*
 * Drives the web-suggestion provider against a stub server that answers for each of the four
 * engines' suggestion hosts and records which host was asked. The helper runs one search, idles
 * the main looper until the callback fires, and returns the suggestion titles. The first test uses
 * the default engine. The second activates each listed engine in turn and checks the suggestions,
 * the single host asked, and the search URL built for a keyword.
 */
package com.renrafen.module.search.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.provider.SearchCallback;
import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.results.SearchSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import stubserver.SuggestService;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineManagerTest {
    /**
     * Filled by the server handlers and read by the tests, so it holds every host hit since the
     * last clear.
     */
    private final List<String> asked = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
        String[] hosts = {"www.google.com", "search.yahoo.com", "cn.bing.com", "yandex.com"};
        for (int i = 0; i < hosts.length; i++) {
            String host = hosts[i];
            // The i-th answer format goes with the i-th host, so the host order must match the
            // order of the format constants.
            SuggestService service = new SuggestService(SuggestService.Format.values()[i]);
            // The lambda captures this loop's host and service, so each host keeps its own format
            // and records its own name.
            StubServer.handle(host, request -> {
                asked.add(host);
                return service.handle(request);
            });
        }
        // As the search screen sets it up: three web suggestions at most.
        SearchManager.getInstance(context).setProviderMaxCount(SearchEngineManager.class, 3);
    }

    /** The web card's texts for a typed text, as the search screen receives them. */
    private List<String> suggestionsFor(String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // A one-element array, because the anonymous callback cannot assign a captured local.
        boolean[] answered = {false};
        SearchEngineManager.getInstance(context).search(context, text, new Bundle(), new SearchCallback<SearchSection>() {
            @Override
            public void onSuccess(Context context, Bundle extras, SearchSection result) {
                // The section must carry the provider's own id, or the screen could not tell the
                // web card from the others.
                assertEquals(SearchEngineManager.getInstance(context).getProviderId(), result.getId());
                for (SearchItem item : result.getItems()) {
                    // Assumes every item in this section is a NetSearchResult; any other item type
                    // fails the cast.
                    texts.add(((NetSearchResult) item).getTitle().toString());
                }
                answered[0] = true;
            }

            @Override
            public void onFailure(Context context, Bundle extras, SearchSection result) {
                // A failure also ends the wait, so the caller then compares an empty list rather
                // than timing out.
                answered[0] = true;
            }
        });
        // Waits up to 500 rounds of 10 ms of real time, idling the main looper each round so a
        // reply posted there gets delivered.
        for (int i = 0; i < 500 && !answered[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered[0]);
        return texts;
    }

    @Test
    public void theCurrentEnginesSuggestionsComeFromTheServer() throws Exception {
        // Before any engine is activated, the current engine has id 0, which no entry of the
        // engine list has, since those get ids 1 to 4 below.
        assertEquals(0, SearchEngineManager.getInstance(context).getCurrentEngine(context).getId());
        // The server has more matches for "re", but the cap of three set in setUp keeps only the
        // first three.
        assertEquals(Arrays.asList("recipes for dinner", "recipes with chicken", "restaurants near me"), suggestionsFor("re"));
        // Only the default engine's host is asked.
        assertEquals(Arrays.asList("www.google.com"), asked);
    }

    @Test
    public void switchingTheEngineChangesWhoAnswersAndTheSearchUrl() throws Exception {
        // Spaces become "+" in every engine's URL, and the Bing and Yandex pages use hosts other
        // than the ones that give their suggestions.
        String[] urls = {"https://www.google.com/search?q=foot+ball", "https://search.yahoo.com/search?p=foot+ball",
                "http://www.bing.com/search?q=foot+ball", "http://www.yandex.com/search/?text=foot+ball"};
        List<SearchEngine> engines = SearchEngineManager.getInstance(context).getEngines(context);
        assertEquals(4, engines.size());
        for (int i = 0; i < engines.size(); i++) {
            // Activating the i-th listed engine makes it current with id i + 1, so list position 0
            // is id 1.
            engines.get(i).activate(context);
            SearchEngine current = SearchEngineManager.getInstance(context).getCurrentEngine(context);
            assertEquals(i + 1, current.getId());
            asked.clear();
            // Every engine's format yields the same two texts for "Foot", so only the recorded
            // host tells which engine answered.
            assertEquals(Arrays.asList("football scores", "football transfer news"), suggestionsFor("Foot"));
            // One request per search: the old engine's host is not asked as well.
            assertEquals(1, asked.size());
            assertEquals(urls[i], current.encodeKeyword(context, "foot ball"));
        }
        // asked is cleared in each round, so after the loop it holds only the last engine's host.
        assertEquals("yandex.com", asked.get(0));
    }
}
