/*
 * Hosts the news fragment in a plain FragmentActivity against the stub server and works its
 * channel tabs and article lists. setUp waits until the first channel's list has articles, so
 * every test starts from a loaded feed. Helpers find a channel's list by its channelCode argument
 * and read titles from the adapter data or texts from views. The tests cover location and token
 * setup, paging, pull to refresh, date labels, opening an article, editing the channel list with
 * an expired token, and loading with an empty location reply or a failing news host.
 */
package com.renrafen.newslib.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renrafen.newslib.MainLooperWait;
import com.renrafen.newslib.R;
import com.renrafen.newslib.listener.INewsActionListener;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.activity.WebViewActivity;
import com.renrafen.newslib.utils.NewsPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.NewsService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private FragmentActivity activity;
    private NewsFragment newsFragment;

    @Before
    public void setUp() throws Exception {
        // Every request of the feed goes to the stub server, so it must be up before the fragment
        // is created.
        StubServer.start();
        // A plain FragmentActivity is enough to host the fragment through its support fragment
        // manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the lists ask for native ads; the ad networks' stand-ins answer no fill, so no ad row shows
        NewsPreUtils.setAdAppid(activity, "YOUR_AD_KEY");
        NewsPreUtils.setAdUnitid(activity, "YOUR_UNIT_ID_NEWS_LIST");
        // A fresh fragment for each test; reopen() swaps in another one.
        newsFragment = new NewsFragment();
        // commitNow adds the fragment synchronously, so its view exists when the next line runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, newsFragment).commitNow();
        // Channel pages are created asynchronously after the channels load, so the list can be
        // null at first; titles() treats that as empty and the wait keeps looping.
        MainLooperWait.until(() -> titles(firstList()).size() > 0);
    }

    /**
     * "_all_" is the channel code of the first tab.
     */
    private RecyclerView firstList() {
        return list("_all_");
    }

    /**
     * Scans the child fragments for the one whose channelCode argument matches and whose view has
     * been created; it returns null when that page does not exist yet.
     */
    private RecyclerView list(String channelCode) {
        for (Fragment child : newsFragment.getChildFragmentManager().getFragments()) {
            // A page that has not created its view is skipped, so the caller only gets a list that
            // can be read.
            if (channelCode.equals(child.getArguments().getString("channelCode")) && child.getView() != null) {
                return child.getView().findViewById(R.id.rv_news);
            }
        }
        return null;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        if (list != null) {
            // Reads the adapter's data, not its views, so articles that are not laid out still
            // count.
            for (Object news : ((BaseQuickAdapter) list.getAdapter()).getData()) {
                titles.add(((News) news).title);
            }
        }
        return titles;
    }

    /**
     * Walks the view tree depth first and gathers every TextView's text in child order, which
     * gives the tab titles left to right.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theFeedLocatesGetsATokenAndShowsTheChannelsAndTheFirstChannelsArticles() {
        // Locating the device sets the region, the base URL and a non-empty token before any
        // articles load.
        assertEquals("us", NewsPreUtils.getLocationRegion(activity));
        assertEquals("https://open.isnssdk.com/", NewsPreUtils.getBaseRequestUrl(activity));
        assertFalse(NewsPreUtils.getToken(activity).isEmpty());
        // "video" is no tab
        assertEquals(Arrays.asList("Recommended", "World", "Sports", "Tech", "Business"),
                texts(newsFragment.getView().findViewById(R.id.magic_indicator)));
        // The pager has one page per tab, so five pages for five tabs.
        assertEquals(5, ((ViewPager) newsFragment.getView().findViewById(R.id.vp_content)).getAdapter().getCount());
        // The first page holds six articles in the server's order.
        assertEquals(Arrays.asList("River towns prepare for the spring floods", "Late goal sends the home side into the final",
                "Three phones with week-long batteries compared", "Bakery chain opens its hundredth shop",
                "Night trains return on the coastal line", "Marathon record falls on a cold morning"), titles(firstList()));
    }

    @Test
    public void loadingMoreAddsTheNextPageAndPullingToRefreshShowsTheOneAfter() throws Exception {
        final RecyclerView list = firstList();
        // Scrolling to the last row triggers the load-more request.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The next page adds six more, twelve in all, appended after the first six.
        MainLooperWait.until(() -> titles(list).size() == 12);
        assertEquals("Coffee prices ease after a good harvest", titles(list).get(11));

        list.scrollToPosition(0);
        // A pull to refresh starts only when the list is at its top, so the wait makes sure it can
        // no longer scroll up.
        MainLooperWait.until(() -> !list.canScrollVertically(-1));
        // The refresh layout is the list's grandparent, so the touches are sent to it and not to
        // the list.
        View refreshLayout = (View) list.getParent().getParent();
        long now = SystemClock.uptimeMillis();
        // Down, a short move and then a long move to y 600 form a pull well past the refresh
        // threshold, and the up releases it.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 80, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        // Releasing after the pull starts the refresh request.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 600, 0));

        // The refresh replaces the list with the server's next answer, two articles, rather than
        // adding them.
        MainLooperWait.until(() -> titles(list).size() == 2);
        assertEquals(Arrays.asList("Volunteers plant ten thousand trees", "Cyclists ride the mountain stage in the rain"), titles(list));
    }

    @Test
    public void aPictureArticleWithoutItsPictureListShowsAndOneFromYesterdayIsDatedYesterday() {
        RecyclerView list = firstList();
        // Cover mode 1 with no picture list set, so the row has to be bound without any images.
        News article = new News();
        article.title = "Harbour ferries change their timetable";
        article.cover_mode = 1;
        // Midnight plus one minute of the previous day, so the label shows both the day and the
        // time.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 1);
        // The field holds seconds, so the milliseconds are divided by 1000.
        article.behot_time = yesterday.getTimeInMillis() / 1000;
        ((BaseQuickAdapter<News, ?>) list.getAdapter()).getData().add(0, article);
        // The row is inserted straight into the adapter's data, so the adapter has to be told
        // before the row is bound.
        list.getAdapter().notifyDataSetChanged();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains("Yesterday 00:01"));
    }

    @Test
    public void tappingAnArticleOpensItsPageInWebViewActivity() {
        // Tapping the first article starts the web page activity for a result.
        firstList().findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The mask keeps the low 16 bits, where FragmentActivity keeps the request code when a
        // fragment starts an activity for a result.
        assertEquals(WebViewActivity.REQUEST_CODE, started.requestCode & 0xffff);
        String url = started.intent.getStringExtra("url");
        // The URL is the assertion message, so a failure shows it.
        assertTrue(url, url.endsWith("/open.isnssdk.com/article/1"));

        // The page activity is built from the same intent, so it gets the same extras.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        // The page loads exactly the URL it was given.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("River towns prepare for the spring floods", ((TextView) page.findViewById(R.id.tv_web_title)).getText().toString());
    }

    @Test
    public void theChannelEditorMovesAChannelToOthersAndBackToTheEndOfMine() throws Exception {
        final List<String> opened = new ArrayList<>();
        // Records each tapped article as "channel: title", so the test can see which channel
        // reported it.
        newsFragment.setActionListener(new INewsActionListener() {
            @Override
            public void onNewsItemClick(String channel, News news) {
                opened.add(channel + ": " + news.title);
            }

            @Override
            public void onNewsDetailBack() {
            }
        });
        // The operation button opens the channel editor as a child dialog fragment tagged
        // "CHANNEL".
        newsFragment.getView().findViewById(R.id.iv_operation).performClick();
        MainLooperWait.until(() -> newsFragment.getChildFragmentManager().findFragmentByTag("CHANNEL") != null);
        final ChannelDialogFragment editor = (ChannelDialogFragment) newsFragment.getChildFragmentManager().findFragmentByTag("CHANNEL");
        final RecyclerView mine = editor.getView().findViewById(R.id.rv_my_channel);
        final RecyclerView others = editor.getView().findViewById(R.id.rv_other_channel);
        // The editor lays out its rows asynchronously; the third row must be bound before it can
        // be tapped.
        MainLooperWait.until(() -> mine.findViewHolderForAdapterPosition(2) != null);

        // The third of my channels is Sports; tapping it moves it to the other channels.
        mine.findViewHolderForAdapterPosition(2).itemView.performClick();
        MainLooperWait.until(() -> others.findViewHolderForAdapterPosition(0) != null);
        assertEquals(Arrays.asList("Recommended", "World", "Tech", "Business"), texts(mine));
        assertEquals(Arrays.asList("Sports"), texts(others));

        // the token runs out meanwhile: the channel put back gets a new one and its first page
        NewsPreUtils.saveToken(activity, "expired");
        // The saved token is now "expired", and tapping the row puts Sports back at the end of my
        // channels.
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Closing the editor saves the two channel lists and rebuilds the tabs.
        editor.dismiss();
        // The selected list is written asynchronously, so the test waits for it before reading the
        // preference.
        MainLooperWait.until(() -> !NewsPreUtils.getString(activity, "selectedChannelJson", "").isEmpty());

        // The channel put back is last, and the other list is empty again.
        assertEquals("[\"Recommended\",\"World\",\"Tech\",\"Business\",\"Sports\"]", NewsPreUtils.getString(activity, "selectedChannelJson", ""));
        assertEquals("[]", NewsPreUtils.getString(activity, "unselectChannelJson", ""));
        ViewPager pager = newsFragment.getView().findViewById(R.id.vp_content);
        assertEquals(5, pager.getAdapter().getCount());
        // Sports is now the fifth page, index 4.
        assertEquals("Sports", pager.getAdapter().getPageTitle(4));
        assertEquals(Arrays.asList("Recommended", "World", "Tech", "Business", "Sports"),
                texts(newsFragment.getView().findViewById(R.id.magic_indicator)));

        // the channel put back tells the screen of the article opened in it, as the others do
        pager.setCurrentItem(4);
        MainLooperWait.until(() -> titles(list("Sports")).size() > 0);
        // Selecting the page creates its fragment; its first row is tapped once articles are in.
        list("Sports").findViewHolderForAdapterPosition(0).itemView.performClick();
        // The rebuilt channel page reports its clicks to the fragment's listener like the original
        // pages do.
        assertEquals(Arrays.asList("Sports: " + titles(list("Sports")).get(0)), opened);
    }

    /**
     * Replaces the fragment with a new one synchronously, so it loads again from whatever state
     * and handlers are set up at the time.
     */
    private void reopen() {
        newsFragment = new NewsFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, newsFragment).commitNow();
    }

    @Test
    public void anEmptyLocationReplyStillLoadsTheChannels() throws Exception {
        // Clears the saved location, so the new fragment has to ask the location host again.
        NewsPreUtils.resetLocationInfo(activity);
        // The location host answers with an empty JSON body.
        StubServer.handle(NewsService.LOCATION_HOST, request -> StubServer.Response.json(""));
        try {
            reopen();
            final ViewPager pager = newsFragment.getView().findViewById(R.id.vp_content);
            // The five channels still load with no location data to go on.
            MainLooperWait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        } finally {
            // The normal handler is restored even when the wait fails.
            StubServer.handle(NewsService.LOCATION_HOST, new NewsService());
        }
    }

    @Test
    public void theChannelEditorOpensAndClosesWhileTheNewsServerIsDown() throws Exception {
        // An empty token makes the new fragment ask for one, while the news host fails every
        // request with 503.
        NewsPreUtils.saveToken(activity, "");
        StubServer.handle(NewsService.NEWS_HOST, request -> new StubServer.Response(503, "text/plain", new byte[0]));
        try {
            reopen();
            newsFragment.getView().findViewById(R.id.iv_operation).performClick();
            MainLooperWait.until(() -> newsFragment.getChildFragmentManager().findFragmentByTag("CHANNEL") != null);
            ((ChannelDialogFragment) newsFragment.getChildFragmentManager().findFragmentByTag("CHANNEL")).dismiss();
            // The editor has to open and close even though no news request succeeds.
            MainLooperWait.until(() -> newsFragment.getChildFragmentManager().findFragmentByTag("CHANNEL") == null);
        } finally {
            // The normal news handler is restored even when the test fails.
            StubServer.handle(NewsService.NEWS_HOST, new NewsService());
        }
    }
}
