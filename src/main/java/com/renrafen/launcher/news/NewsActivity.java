/*
 * Hosts a NewsFragment list, opens a detail page when launched with a news URL, and logs analytics
 * for list views, item opens, returns and time spent in detail. Opening an item, from the list or
 * from the launch intent, counts a click, may start loading an interstitial ad and stamps
 * detailStartTime. Returning from detail, through the fragment callback or onActivityResult,
 * reports the elapsed seconds and shows any loaded ad. The fields insertAd, clickCount,
 * clickCountAtAd and detailStartTime carry this state between the callbacks, and finish shows a
 * still-pending ad before closing.
 */
package com.renrafen.launcher.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.renrafen.app.config.RequestParams;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.InterstitialAdListener;
import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.feature.LauncherFeature;
import com.renrafen.launcher.lib.R;
import com.renrafen.newslib.listener.INewsActionListener;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.activity.WebViewActivity;
import com.renrafen.newslib.ui.fragment.NewsFragment;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.dorroto.sdk.amberadsdk.loader.AdLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class NewsActivity extends AppCompatActivity {
    private String fromSource;
    private NewsFragment newsFragment;
    private BaseAd insertAd;
    private NewsActivity activity;
    /**
     * Zero means no detail page is being timed; reportDetailTime reads it and resets it.
     */
    private long detailStartTime = 0;
    private int clickCount = 0;
    /**
     * Click count at the moment the last ad was shown; stays zero until the first ad appears.
     */
    private int clickCountAtAd = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        activity = this;
        setup();
        
        // Same handling as onNewIntent, so a launch carrying a news URL opens its detail page
        // straight away.
        handleLaunchIntent(getIntent());
    }

    private void setup() {
        setupNewsFragment();
    }

    private void setupNewsFragment() {
        newsFragment = new NewsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.ll_news_content, newsFragment);
        fragmentTransaction.commit();
        newsFragment.setActionListener(new INewsActionListener() {
            @Override
            public void onNewsItemClick(String newsId, News news) {
                Map<String , String> params = new HashMap<>();
                params.put("news_type", newsTypeOf(news));
                params.put("news_level", newsLevelOf(news));
                params.put("from", "list");
                AnalyticsEvents.logEvent("news_item_pv", params);
                onItemOpened();
                // Timing starts after onItemOpened so that reportDetailTime on back measures from
                // this open.
                detailStartTime = System.currentTimeMillis();
            }

            @Override
            public void onNewsDetailBack() {
                reportDetailTime();
                showPendingInsertAd();

                Map<String , String> params = new HashMap<>();
                params.put("from", "list");
                trackEvent("news_itemcontent_back", params);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, including returns from the detail page or an ad, so news_home
        // is counted each time; type and level are sent empty.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Map<String , String> params = new HashMap<>();
            params.put("news_type", "");
            params.put("news_level", "");
            FirebaseStatistics.getInstance(activity).logEventWithParams("news_home", params);
            FacebookStatistics.logEventWithParams(activity, "news_home", params);
            UmengStatistics.logEventWithParams(activity, "news_home", params);
        }
    }

    private String newsTypeOf(News news) {
        if (news == null) {
            return "null";
        }
        // Video takes priority: an item with both video and gallery is reported as "2".
        if (news.has_video) {
            return "2";
        } else if (news.has_gallery || news.has_gif) {
            return "1";
        } else {
            return "0";
        }
    }

    private String newsLevelOf(News news) {
        if (news == null) {
            return "null";
        }
        return String.valueOf(news.important_level);
    }

    private void handleLaunchIntent(Intent intent) {
        if (intent != null) {
            // -1 when the extra is absent, which falls to the default "icon" source.
            int pushFormExtra = intent.getIntExtra("news_push_form_extra", -1);
            boolean showDetail = false;
            Map<String , String> params = new HashMap<>();
            switch (pushFormExtra) {
                case 1:
                    fromSource = "push";
                    showDetail = true;
                    break;
                case 2:
                    fromSource = "widget";
                    showDetail = true;
                    break;
                case 3:
                    fromSource = "widget_swipe";
                    showDetail = true;
                    break;
                default:
                    fromSource = "icon";
                    showDetail = false;
                    break;
            }

            params.put("from", fromSource);
            // Hour of day, 0 to 23, in the default time zone.
            params.put("pv_time", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
            trackEvent("news_list_pv", params);

            if (showDetail) {
                String newsUrl = intent.getStringExtra("extra_news_url");
                String title = intent.getStringExtra("extra_news_title");
                // A push or widget launch without a URL logs only the list view; the detail page
                // and item view need a non-empty URL.
                if (!TextUtils.isEmpty(newsUrl)) {
                    onItemOpened();
                    detailStartTime = System.currentTimeMillis();
                    WebViewActivity.launchActivity(activity, newsUrl, title);
                    Map<String , String> detailParams = new HashMap<>();
                    detailParams.put("from", fromSource);
                    trackEvent("news_item_pv", detailParams);

                    // News has 129+3 below 195, so its logDebug returns without logging.
                    LauncherFeature.News.logDebug("onEvent", "news_item_pv", "from = " + detailParams.get("from"));
                }
            }
        }
    }

    private void trackEvent(String eventName, Map<String, String> params) {
        // A null map logs the event name alone; every caller here passes a map.
        if (params == null) {
            AnalyticsEvents.logEvent(eventName);
        } else {
            AnalyticsEvents.logEvent(eventName, params);
        }
    }

    private void onItemOpened() {
        clickCount++;
        // Load a new insert ad at most once every 4 opened items after one was shown
        if (insertAd == null && (clickCountAtAd == 0 || (clickCount - clickCountAtAd) >= 4)) {
            loadInsertAd();
        }
    }

    private void loadInsertAd() {
        RequestParams config = LauncherApplication.getConfig().getAdParams();
        AdLoader adLoader = new AdLoader(activity, config.getName(), config.getParam("UNIT_ID_NEWS_DETAILS_BACK_INSERT"), new InterstitialAdListener(){
            @Override
            public void onLoaded(BaseAd baseAd) {
                super.onLoaded(baseAd);
                // Only the first loaded ad is kept; a later result is dropped while one still
                // waits to be shown.
                if (insertAd == null) {
                    insertAd = baseAd;
                }
            }
        }.setPosition("UNIT_ID_NEWS_DETAILS_BACK_INSERT"));
        adLoader.load();
    }

    private void showPendingInsertAd() {
        if (insertAd != null) {
            insertAd.show();
            // Clearing insertAd lets onItemOpened load another after the gap and keeps finish from
            // showing the same ad again.
            insertAd = null;
            clickCountAtAd = clickCount;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1101 gets the same back handling as onNewsDetailBack, but
        // logs the launch source instead of "list".
        if(requestCode == 1101) {
            Map<String , String> params = new HashMap<>();
            params.put("from", fromSource);
            trackEvent("news_itemcontent_back", params);
            reportDetailTime();
            showPendingInsertAd();
        }
    }

    private void reportDetailTime() {
        if (detailStartTime > 0) {
            // Integer division truncates: 4,500 ms is reported as "4".
            int costtime = (int)((System.currentTimeMillis() - detailStartTime) / 1000);
            HashMap<String, String> params = new HashMap<>();
            params.put("SECONDS", String.valueOf(costtime));
            trackEvent("news_detail_cost_time", params);
            // Resetting means a second back path for the same open reports nothing.
            detailStartTime = 0;
        }
    }

    @Override
    public void finish() {
        if (insertAd != null) {
            insertAd.show();
            insertAd = null;
            // The real finish waits 300 ms after the ad is shown; NewsActivity.super calls the
            // superclass's finish so this override's ad check does not run again.
            new Handler().postDelayed(() -> {
                NewsActivity.super.finish();
            }, 300);
        } else {
            super.finish();
        }
    }
}
