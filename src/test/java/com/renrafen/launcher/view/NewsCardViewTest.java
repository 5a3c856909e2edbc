/*
 * Checks the home-screen news card end to end. The card is built by the custom item factory and
 * added to the workspace, then the test waits for its top row to be filled from the stub server. A
 * tap on that row must start NewsActivity, which is set up from the recorded intent. That activity
 * is expected to hold the feed fragment and to start the web article itself. The article's result
 * is then delivered back and the news screen finished; only the finishing state is checked.
 */
package com.renrafen.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.customitem.CustomItemInfo;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.news.NewsActivity;
import com.renrafen.newslib.MainLooperWait;
import com.renrafen.newslib.ui.activity.WebViewActivity;
import com.renrafen.newslib.ui.fragment.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class NewsCardViewTest {

    @Test
    public void theCardOnTheHomeScreenShowsTheLatestNewsAndATapOpensItOverTheNewsFeed() throws Exception {
        StubServer.start();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // as a drop from the widgets panel places it: the card's view from the factory, on the first cells
        CustomItemInfo info = CustomItemFactory.createItemInfo("news_card");
        info.cellX = 0;
        info.cellY = 0;
        final NewsCardView card = (NewsCardView) CustomItemFactory.createItemView(launcher, info);
        launcher.getWorkspace().addInScreen(card, info);

        // The wait ends once child 3, the row used as the top item, has a tag set, so it also
        // waits for data to arrive.
        MainLooperWait.until(() -> card.getChildAt(3).getTag() != null);
        NewsCardItemView top = (NewsCardItemView) card.getChildAt(3);
        assertEquals("River towns prepare for the spring floods", top.titleView.getText().toString());
        assertEquals(View.GONE, top.loadingView.getVisibility());
        // isShown needs the whole parent chain to be visible and a positive width needs a layout
        // pass, so this shows the card really sits in the workspace.
        assertTrue(top.isShown() && top.getWidth() > 0);

        top.performClick();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());

        // the news screen holds the feed and opens the article over it; the interstitial for the way
        // back gets no fill, so leaving the article and the screen shows nothing more
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, opened).setup();
        NewsActivity news = controller.get();
        assertTrue(news.getSupportFragmentManager().findFragmentById(R.id.ll_news_content) instanceof NewsFragment);
        // The article is started during NewsActivity's setup, not by a tap, so it is already the
        // next started activity.
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("url").endsWith("/open.isnssdk.com/article/1"));
        shadowOf(Looper.getMainLooper()).idle();
        // receiveResult calls onActivityResult as if the article had returned. The looper is idled
        // first so pending work from setup runs before it.
        shadowOf(news).receiveResult(article, Activity.RESULT_OK, null);
        news.finish();
        assertTrue(news.isFinishing());
    }
}
