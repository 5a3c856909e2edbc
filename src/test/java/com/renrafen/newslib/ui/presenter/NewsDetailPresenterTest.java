/*
 * Fetches a page of comments through NewsDetailPresenter while StubServer runs, then renders that
 * page with CommentAdapter and reads the first row's text back out of its views. The presenter
 * reports through an INewsDetailView callback into a field, and the test waits on that field; only
 * the comment callback stores anything.
 */
package com.renrafen.newslib.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrafen.newslib.MainLooperWait;
import com.renrafen.newslib.R;
import com.renrafen.newslib.api.ApiRetrofit;
import com.renrafen.newslib.model.entity.NewsDetail;
import com.renrafen.newslib.model.response.CommentResponse;
import com.renrafen.newslib.ui.adapter.CommentAdapter;
import com.renrafen.newslib.view.INewsDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailPresenterTest {
    /**
     * This is a field rather than a local because the anonymous callback cannot assign a local of
     * the test method. It stays null until onGetCommentSuccess runs, and the wait below depends on
     * that.
     */
    private CommentResponse comments;

    @Test
    public void theCommentsOfAnArticleLoadAndShowInTheCommentList() throws Exception {
        StubServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiRetrofit.resetAPiRetrofit(activity);
        new NewsDetailPresenter(new INewsDetailView() {
            @Override
            public void onGetCommentSuccess(CommentResponse response) {
                comments = response;
            }

            @Override
            public void onGetNewsDetailSuccess(NewsDetail detail) {
            }

            // onError does nothing, so a failed request leaves comments null and the test does not
            // get past the wait below.
            @Override
            public void onError() {
            }
        }, activity).getComment("1", "1", 1);
        MainLooperWait.until(() -> comments != null);
        assertEquals(3, comments.data.size());
        assertFalse(comments.has_more);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new CommentAdapter(activity, R.layout.item_comment, comments.data));
        // Setting the list as the content view attaches it to the activity's window, where it is
        // measured and laid out. Until then it has no child views, which is why the child count is
        // waited for next.
        activity.setContentView(list);
        MainLooperWait.until(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("Mara", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Our street flooded last year, glad they start early.", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("12", ((TextView) first.findViewById(R.id.tv_like_count)).getText().toString());
    }
}
