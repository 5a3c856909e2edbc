/*
 * Shows a stack of four news cards that the user drags vertically to flip through. The front card
 * folds down around its bottom edge while the cards behind it grow into its place. Touch handling
 * turns vertical drag distance into a fractional page, and setTranslatePage lays out every card
 * from that value; an ObjectAnimator drives the same setter to finish a flip on release. When a
 * flip completes, slideCards moves one child view to the other end of the stack and binds it to
 * the news item at the matching distance from currentIndex. News arrives through the NewsManager
 * listener callbacks, and while attached the view reloads the list every refreshMinutes, keeping
 * the old list to restore if that reload fails.
 */
package com.renrafen.launcher.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.feature.LauncherFeature;
import com.renrafen.launcher.news.NewsActivity;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.newslib.NewsManager;
import com.renrafen.newslib.listener.IGetNewsListener;
import com.renrafen.newslib.model.entity.News;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvishew.xlog.XLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Child order matters: child cardCount - 1 is drawn last and is the front card, child 0 is the
 * back card, and currentIndex is the position in newsList of the item on the front card.
 */
public class NewsCardView extends CustomItemView implements View.OnClickListener, IGetNewsListener, Runnable {

    /**
     * Number of card children, created once and reused; the transform formulas and slideCards
     * index the children from 0 to cardCount - 1.
     */
    private final int cardCount = 4;
    private List<News> newsList = new ArrayList<>();
    private ObjectAnimator translateAnimator;
    private PointF touchDownPoint = new PointF(0, 0);
    private int cardWidth, cardHeight, pagePadding;
    /**
     * dragRange is the drag in pixels that equals one page. pageOffset is the fractional part of
     * the last applied page and stays in [0, 1). lastPage is the page marker at which the current
     * gesture last slid the cards, reset to 0 on each touch down and up. startOffset is pageOffset
     * at touch down.
     */
    private float dragRange, pageOffset, startOffset, lastPage = 0;
    private VelocityTracker velocityTracker;
    private float minFlingVelocity, touchSlop, flingVelocity;
    /**
     * currentIndex at touch down, used to stop a drag from running past either end of newsList.
     */
    private int startIndex;
    private int currentIndex = 0;
    private final float scaleStep = 0.05f;
    private final int refreshMinutes = 30;
    private final int preloadThreshold = 10;
    private Launcher launcher;
    /**
     * Set only when a forward slide passes the last item and starts a reload; both load callbacks
     * clear it.
     */
    private boolean loadingNews = false;
    /**
     * False after an empty or failed load, which lets the front card show the failure text once
     * the user reaches the end.
     */
    private boolean lastLoadSucceeded = true;
    /**
     * Copy of the list taken by the periodic refresh in run, restored if that refresh returns
     * nothing or fails, and dropped after a success.
     */
    private List<News> previousNewsList = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public NewsCardView(Context context) {
        super(context);
        // The context must be the Launcher activity, or this cast throws.
        launcher = (Launcher) context;
        init(context);
    }

    private void init(Context context) {
        // Children must exist before any news result is bound into them, so they are created
        // before loadNews.
        addCardViews();
        initScrollMetrics();
        initAnimator();
        loadNews();
    }

    private void addCardViews() {
        for (int i = 0; i < cardCount; i++) {
            NewsCardItemView cardItemView = new NewsCardItemView(getContext());
            // Height 10 is only a placeholder; onLayout sets the real width, height and margins
            // once the view size is known.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            cardItemView.setLayoutParams(layoutParams);
            cardItemView.setOnClickListener(this);
            addView(cardItemView);
        }
    }

    private void initScrollMetrics() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(launcher);
        // Touch slop decides when a vertical move is taken from the child cards; the minimum fling
        // velocity decides whether a release counts as a fling.
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        touchSlop = viewConfiguration.getScaledTouchSlop();
        // Vertical step between stacked cards, also reserved around the front card in onLayout.
        pagePadding = DisplayUtils.dpToPx(4, displayMetrics);
    }

    private void initAnimator() {
        // Animates the translatePage property, so the animator calls setTranslatePage on each
        // frame; start and end values are set per run in animateToPage.
        translateAnimator = ObjectAnimator.ofFloat(this, "translatePage", 0, 0);
        Interpolator interpolator = AnimationUtils.loadInterpolator(launcher, android.R.interpolator.decelerate_quint);
        translateAnimator.setInterpolator(interpolator);
    }

    private void loadNews() {
        NewsManager.getNews(launcher, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // setTranslatePage calls requestLayout on every frame, so this return also keeps those
        // passes from redoing the sizing.
        if (!changed) return;

        int width = right - left;
        int height = bottom - top;
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Cards keep a 16:9 ratio with 20dp side margins: a 1080 px wide view at density 3 gives
        // 960 by 540. If that is taller than the view minus 12dp, the height is clamped and the
        // width recomputed, so a 500 px tall view gives 824 by 464.
        cardWidth = width - DisplayUtils.dpToPx(20 * 2, metrics);
        cardHeight = cardWidth * 9 / 16;

        if (cardHeight > height - DisplayUtils.dpToPx(6 * 2, metrics)) {
            cardHeight = height - DisplayUtils.dpToPx(6 * 2, metrics);
            cardWidth = cardHeight * 16 / 9;
        }
        // One page of drag is 1.4 card heights, so with a 540 px card the user drags 756 px to
        // flip one card.
        dragRange = cardHeight * 1.4f;

        for (int i = 0; i < cardCount; i++) {
            View cardView = getChildAt(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
            layoutParams.leftMargin = (width - layoutParams.width) / 2;
            // The space left after the card and twice pagePadding is halved and put below the
            // card. With height 600, card 540 and pagePadding 12, that leaves 18 px below and 42
            // px above, which is room for the back cards that setTranslatePage shifts up by as
            // much as 3 pagePadding.
            layoutParams.topMargin = height - (height - layoutParams.height - pagePadding * 2) / 2 - layoutParams.height;
            cardView.setLayoutParams(layoutParams);
        }
        // Reapplies the transforms, since the pivots depend on the new card size.
        setTranslatePage(0);
    }

    /**
     * The front card fades along a quadratic that gives 1 at offset 0, about 0.98 at 0.5 and 0 at
     * 1, so it stays solid for most of the fold. Cards behind it get (index + offset) / 3: 0 for
     * the back card at rest and 2/3 for the card just behind the front. Each value reaches the
     * next slot's alpha as the offset reaches 1.
     */
    private float calculateAlpha(int index, float pageOffset) {
        if (index < 0 || index >= cardCount - 1) {
            return (float) (-1.9047619104385376 * Math.pow(pageOffset, 2) + 0.9047619f * pageOffset + 1);
        } else {
            return (1 / 3f) * ((cardCount - 1) - (cardCount - 1 - index) + pageOffset);
        }
    }

    private float calculateTranslationY(int index, float pageOffset) {
        // With pagePadding 12, the back card sits at -36 at rest and -24 at offset 1, which is
        // where card 1 sits at rest.
        return -pagePadding * (cardCount - 1 - index - pageOffset);
    }

    /**
     * Cards behind the front shrink by scaleStep per slot, so at rest the scales are 0.85, 0.9,
     * 0.95 and 1; each card grows to the next slot's scale as the offset reaches 1.
     */
    private float calculateScale(int index, float pageOffset) {
        if (index < 0 || index >= cardCount - 1) {
            return 1;
        } else {
            return 1 - scaleStep * (cardCount - 1 - index - pageOffset);
        }
    }

    /**
     * Kept by name because translateAnimator finds this setter by reflection through the
     * translatePage property.
     */
    @Keep
    void setTranslatePage(float page) {
        // This reads the field, the previous frame's offset, because the local with the same name
        // is only declared below.
        boolean isUpPage = page < pageOffset;
        // Page 1.2 gives marker 1 and offset 0.2; page -0.3 gives marker 0 here.
        float pageMarker = (int) page;
        float pageOffset = page - pageMarker;
        // Within the first page keep a small signed marker so the slide direction is still detected
        if (pageMarker == 0) {
            if (page < 0) pageMarker = -0.1f;
            if (page > 0) pageMarker = 0.1f;
        }
        // Page -0.3 becomes offset 0.7, so the card being pulled back shows partly folded.
        if (pageOffset < 0) {
            pageOffset = 1 - Math.abs(pageOffset);
        }

        // An up slide happens when the marker falls below lastPage, or when the cards leave rest
        // upward; for page -0.3 the marker is -0.1, below 0, so the back card comes to the front.
        // A down slide needs the marker to pass lastPage by at least 0.2. From lastPage 0, the 0.1
        // marker inside the first page is not enough, so the cards slide forward at page 1. After
        // an up slide has set lastPage to -0.1, moving back to a positive page reaches that step.
        if ((this.pageOffset == 0 && pageMarker == 0 && isUpPage) || pageMarker < lastPage) {
            XLog.d("上翻页");
            slideCards(false);
            // Recording the marker stops the same crossing from sliding again on the next move.
            lastPage = pageMarker;
            Map<String, String> map = new HashMap<>();
            map.put("DIRECT", "up");
            StatisticalManager.getInstance().send(getContext(), "news_card_slide", map);
        } else if (pageMarker > lastPage && (pageMarker - lastPage) >= 0.2f) {
            XLog.d("下翻页");
            slideCards(true);
            lastPage = pageMarker;
            Map<String, String> map = new HashMap<>();
            map.put("DIRECT", "down");
            StatisticalManager.getInstance().send(getContext(), "news_card_slide", map);
        }

        for (int i = 0; i < cardCount; i++) {
            float scale = calculateScale(i, pageOffset);
            float translationY = calculateTranslationY(i, pageOffset);
            float alpha = calculateAlpha(i, pageOffset);
            View cardView = getChildAt(i);

            cardView.setPivotX(cardWidth / 2);
            cardView.setAlpha(alpha);
            cardView.setTranslationY(translationY);

            // Only the front card folds: it pivots on its bottom edge and reaches -90 degrees at
            // offset 1, edge-on just as the slide happens. The large, density-scaled camera
            // distance limits perspective distortion.
            if (i == cardCount - 1) {
                float density = (getResources().getDisplayMetrics()).density;
                cardView.setCameraDistance(density * 6500);
                cardView.setPivotY(cardHeight);
                cardView.setRotationX(-pageOffset * 90);
            } else {
                // Reset because a card that was in front keeps its rotation after slideCards moves
                // it to the back.
                cardView.setPivotY(0);
                cardView.setRotationX(0);
            }

            cardView.setScaleX(scale);
            cardView.setScaleY(scale);
        }
        requestLayout();
        // Stored last, so the next call compares against this frame's offset.
        this.pageOffset = pageOffset;
    }

    /**
     * Forward moves the front child to the back and binds it to item currentIndex + cardCount.
     * Backward moves the back child to the front and binds it to the item before the old front.
     * With ten items and currentIndex 0, a forward slide binds the recycled card to item 4 and
     * sets currentIndex to 1.
     */
    private void slideCards(boolean forward) {
        int itemCount = newsList.size();
        int index = currentIndex;
        View cardView;

        if (forward) {
            cardView = getChildAt(cardCount - 1);
            removeView(cardView);
            addView(cardView, 0);
            index += cardCount;
            ++currentIndex;

            // Passing the last item opens the full news screen and starts a reload; loadingNews
            // holds back the failure text until the reload answers.
            if (currentIndex == itemCount) {
                Intent intent = new Intent(launcher, NewsActivity.class);
                intent.putExtra("news_push_form_extra", 3);
                launcher.startActivity(intent);
                loadNews();
                loadingNews = true;
            }
        } else {
            cardView = getChildAt(0);
            removeView(cardView);
            addView(cardView);
            --index;

            if (currentIndex > 0) {
                --currentIndex;
            }
        }

        if (itemCount > 0) {
            if (index < 0 || index >= newsList.size()) {
                // No item exists at that position, so the child is replaced by a new untagged card
                // showing the loading text. That card goes in at position 0, and onClick treats it
                // as a placeholder rather than an article.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
                removeView(cardView);
                cardView = new NewsCardItemView(getContext());
                cardView.setLayoutParams(layoutParams);
                cardView.setOnClickListener(this);
                ((NewsCardItemView) cardView).titleView.setText(R.string.loading);
                addView(cardView, 0);
            } else {
                News news = newsList.get(index);
                if (cardView instanceof NewsCardItemView) {
                    cardView.setTag(news);
                    bindCard((NewsCardItemView) cardView, news);
                }
            }
            // When the front reaches the last item, the card behind it has no item and shows the
            // loading state.
            if (currentIndex == newsList.size() - 1) {
                NewsCardItemView viewByIndex = (NewsCardItemView) getChildAt(cardCount - 2);
                viewByIndex.titleView.setText(R.string.loading);
                viewByIndex.loadingView.setVisibility(View.VISIBLE);
                viewByIndex.failedView.setVisibility(View.GONE);
            }
            // Past the end, with no load pending and the last load failed, the front card shows
            // the failure text.
            if (currentIndex == newsList.size() && !loadingNews && !lastLoadSucceeded) {
                NewsCardItemView viewByIndex = (NewsCardItemView) getChildAt(cardCount - 1);
                viewByIndex.titleView.setText(R.string.news_card_loading_failed);
                viewByIndex.loadingView.setVisibility(View.GONE);
                viewByIndex.failedView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindCard(NewsCardItemView cardView, News news) {
        cardView.titleView.setText(news.title);
        // behot_time is in seconds; multiplying by 1000L gives the epoch milliseconds the
        // formatter expects.
        long behotTime = news.behot_time * 1000L;
        cardView.dateView.setText(dateFormat.format(behotTime));
        cardView.failedView.setVisibility(View.GONE);
        cardView.loadingView.setVisibility(View.GONE);
        if (news.has_video) {
            cardView.videoIcon.setVisibility(View.VISIBLE);
        } else {
            cardView.videoIcon.setVisibility(View.GONE);
        }
        // The image URL comes from middle_image, or else from the first cover image.
        String imgUrl = "";
        if (news.middle_image != null && !TextUtils.isEmpty(news.middle_image.url)) {
            imgUrl = news.middle_image.url;
        } else if (news.cover_image_list != null && news.cover_image_list.size() >= 1) {
            imgUrl = news.cover_image_list.get(0).url;
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(this)
                    .load(imgUrl)
                    .apply(new RequestOptions()
                            .override(cardWidth, cardHeight)
                            .centerCrop()
                            .placeholder(R.drawable.img_news_widget_placeholder))
                    .into(cardView.imageView);
        } else {
            // Without an image, this also clears any picture left from the card's previous item.
            cardView.imageView.setImageDrawable(new ColorDrawable(0x00000000));
        }
    }

    /**
     * Animates to 0 to settle back, or to 1, where setTranslatePage sees marker 1 above lastPage
     * (reset to 0 on touch up) and slides the cards forward. A running animation is cancelled
     * first so two runs do not drive the setter together.
     */
    private void animateToPage(long userSwipeDuration, boolean forward) {
        if (translateAnimator.isRunning()) {
            translateAnimator.cancel();
        }
        if (!forward) {
            translateAnimator.setFloatValues(pageOffset, 0);
        } else {
            translateAnimator.setFloatValues(pageOffset, 1);
        }
        translateAnimator.setDuration(userSwipeDuration);
        translateAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - touchDownPoint.y) >= touchSlop) {
                    result = true;
                    break;
                }
            default:
                result = super.onInterceptTouchEvent(ev);
                break;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot for the drag: any settle animation stops, and the drag continues from
                // the offset where it left the cards.
                touchDownPoint.x = ev.getX();
                touchDownPoint.y = ev.getY();
                lastPage = 0;
                if (translateAnimator != null && translateAnimator.isRunning()) {
                    translateAnimator.cancel();
                }
                startOffset = pageOffset;
                startIndex = currentIndex;
                flingVelocity = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly vertical move keeps ancestors from taking the gesture and cancels the
                // press.
                if (Math.abs(ev.getY() - touchDownPoint.y) > Math.abs(ev.getX() - touchDownPoint.x)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    cancelPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reset before onTouchEvent handles the release, so the animation to page 1
                // compares marker 1 with 0 and slides forward.
                lastPage = 0;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no news, the gesture is consumed without moving the cards.
        if (newsList.isEmpty()) return true;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down raises the page: a 756 px drag with a 756 px dragRange adds 1 to
                // startOffset.
                float currentPage = startOffset + (ev.getY() - touchDownPoint.y) / dragRange;
                // Drags beyond the first or last item are ignored and clear the fling velocity, so
                // the release settles by offset alone.
                if (startIndex + currentPage > 0 && startIndex + currentPage < newsList.size()) {
                    setTranslatePage(currentPage);
                    // Velocity is in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    flingVelocity = velocityTracker.getYVelocity();
                } else {
                    flingVelocity = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean forward;
                long userSwipeDuration;
                float userSwipeDistance;
                float velocity = flingVelocity;
                float absVelocity = Math.abs(velocity);
                // A slow release snaps to the nearer end: back below offset 0.5, forward from 0.5.
                // A fling goes forward when it moves down.
                if (absVelocity < minFlingVelocity) {
                    if (pageOffset >= 0 && pageOffset < .5f) {
                        forward = false;
                        velocity = 0;
                    } else if (pageOffset >= .5f) {
                        forward = true;
                        velocity = 0;
                    } else {
                        forward = true;
                        velocity = 0;
                    }
                } else {
                    forward = velocity > 0;
                }
                float remainingOffset = forward ? 1 - pageOffset : pageOffset;
                // The animation distance is one dragRange adjusted by sineEase of the remaining
                // offset, between about 0.77 and 1.23 dragRange.
                userSwipeDistance = dragRange + dragRange * sineEase(remainingOffset);
                if (velocity != 0) {
                    // The duration is four times the time the fling speed needs for that distance,
                    // capped at 300 ms: 420 px at 10000 px/s gives 42 × 4 = 168 ms.
                    float translateRange = Math.abs(userSwipeDistance / velocity);
                    userSwipeDuration = Math.min(Math.round(1000 * translateRange) * 4, 300);
                } else {
                    // remainingOffset lies in [0, 1], so a release without a fling gets 300 ms.
                    userSwipeDuration = Math.min((int) ((remainingOffset + 1) * 300), 300);
                }

                animateToPage(userSwipeDuration, forward);
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * Cleared on release and cancel so the next gesture starts with a fresh tracker.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float sineEase(float val) {
        // Maps 0..1 to the sine of -0.075π..0.075π, about -0.23 to 0.23, with 0 at 0.5.
        return (float) Math.sin((float) ((val - 0.5f) * (0.15f * Math.PI)));
    }

    @Override
    public void onGetNewsSuccess(List<News> newsData) {
        LauncherFeature.News.logDebug("onGetNewsSuccess", newsData == null ? "null" : String.valueOf(newsData.size()));
        // Keeps only items with a middle image URL, a cover image or a video. Items whose title
        // matches one already held are dropped, and the held list is then replaced, so only unseen
        // items remain; the stack then returns to its first item.
        if (newsData != null && newsData.size() > 0) {
            List<News> validNewsList = new ArrayList<>(cardCount);
            for (News news : newsData) {
                if (news.middle_image == null || TextUtils.isEmpty(news.middle_image.url)) {
                    if (news.cover_image_list == null || news.cover_image_list.size() == 0) {
                        if (!news.has_video) continue;
                    }
                }
                validNewsList.add(news);
                LauncherFeature.News.logDebug("title", news.title);
            }
            if (newsList != null && newsList.size() > 0) {
                for (News news : newsList) {
                    Iterator<News> iterator = validNewsList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().title.equals(news.title)) {
                            iterator.remove();
                        }
                    }
                }
                newsList.clear();
            }
            newsList.addAll(validNewsList);
            currentIndex = 0;
            setTranslatePage(0);
            int itemCount = newsList.size();
            if (itemCount > 0) {
                for (int i = 0; i < cardCount; i++) {
                    View cardView = getChildAt(cardCount - i - 1);
                    // Binds front to back: child cardCount - 1 - i gets item i. With fewer than
                    // four items they repeat, so two items give 0, 1, 0, 1 from the front.
                    News news = newsList.get(i < itemCount ? i : i % itemCount);
                    cardView.setTag(news);
                    if (cardView instanceof NewsCardItemView) {
                        bindCard((NewsCardItemView) cardView, news);
                    }
                }
            }
            lastLoadSucceeded = true;
            previousNewsList.clear();
        } else {
            // An empty result counts as a failure: a list cleared by run is restored, and if the
            // user is past the end the front card shows the failure text.
            restoreAfterFailedRefresh();
            lastLoadSucceeded = false;
            if (currentIndex == newsList.size()) {
                NewsCardItemView viewByIndex = (NewsCardItemView) getChildAt(cardCount - 1);
                viewByIndex.titleView.setText(R.string.news_card_loading_failed);
                viewByIndex.loadingView.setVisibility(View.GONE);
                viewByIndex.failedView.setVisibility(View.VISIBLE);
            }
        }
        loadingNews = false;
    }

    @Override
    public void onGetNewsError() {
        LauncherFeature.News.logDebug("onGetNewsError", "error");
        // The view changes are posted to the view's message queue, while loadingNews is cleared at
        // once, before they run.
        post(() -> {
            restoreAfterFailedRefresh();
            if (newsList != null && newsList.size() != 0) {
                lastLoadSucceeded = false;
                if (currentIndex == newsList.size()) {
                    NewsCardItemView viewByIndex = (NewsCardItemView) getChildAt(cardCount - 1);
                    viewByIndex.titleView.setText(R.string.news_card_loading_failed);
                    viewByIndex.loadingView.setVisibility(View.GONE);
                    viewByIndex.failedView.setVisibility(View.VISIBLE);
                }
            } else {
                // With no news at all, every card shows the failure view, which onClick turns into
                // a retry.
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View cardView = getChildAt(i);
                    if (cardView == null) continue;
                    if (cardView instanceof NewsCardItemView) {
                        NewsCardItemView cardItemView = (NewsCardItemView) cardView;
                        cardItemView.loadingView.setVisibility(View.GONE);
                        cardItemView.failedView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        loadingNews = false;
    }

    @Override
    public void onClick(View v) {
        // Taps during a settle animation are ignored.
        if (translateAnimator != null && translateAnimator.isRunning()) {
            return;
        }
        News news = (News) v.getTag();
        // A card without a tag has no item; if it shows the failure view, the tap switches it to
        // loading and reloads.
        if (news == null) {
            if (v instanceof NewsCardItemView) {
                NewsCardItemView cardItemView = (NewsCardItemView) v;
                if (cardItemView.failedView.getVisibility() == View.VISIBLE) {
                    cardItemView.failedView.setVisibility(View.GONE);
                    cardItemView.loadingView.setVisibility(View.VISIBLE);
                    loadNews();
                }
            }
            return;
        }
        Intent intent = new Intent(launcher, NewsActivity.class);
        intent.putExtra("news_push_form_extra", 2);
        intent.putExtra("extra_news_url", news.article_url);
        intent.putExtra("extra_news_title", news.title);
        launcher.startActivity(intent);
    }

    @Override
    public void run() {
        // The list is cleared, so the result replaces it without title filtering against it, and
        // gestures do nothing until it arrives. Removing callbacks before rescheduling keeps only
        // one refresh pending.
        if (newsList != null && newsList.size() > 0) {
            previousNewsList = new ArrayList<>(newsList);
            newsList.clear();
        }
        loadNews();
        removeCallbacks(this);
        postDelayed(this, TimeUnit.MINUTES.toMillis(refreshMinutes));
    }

    private void restoreAfterFailedRefresh() {
        // Only refills an emptied list, so a failed load started at the end of the stack keeps the
        // current list; the backup is dropped either way.
        if (newsList.isEmpty() && !previousNewsList.isEmpty()) {
            newsList.addAll(previousNewsList);
        }
        previousNewsList.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LauncherFeature.News.logDebug("post", "add");
        // Each attach restarts the refresh timer, and detach cancels it, so no refresh runs while
        // detached.
        removeCallbacks(this);
        postDelayed(this, TimeUnit.MINUTES.toMillis(refreshMinutes));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LauncherFeature.News.logDebug("post", "remove");
        removeCallbacks(this);
    }
}
