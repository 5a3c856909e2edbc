/*
 * Shows and moves a set of overlay windows on top of other apps: a draggable ball with a message
 * badge, a remove target along the bottom, a single-conversation popup and a full list (both
 * NotiListView), and a full-screen chat view. Each window is added through addViewSafely, which
 * adds nothing without overlay permission. The ball's position lives in posX/posY, which the touch
 * handler, the snap animation, the fade task and the layout-param builders all read and write. A
 * non-null notiView, notiListView or chatView marks that window as showing, and showFloatView
 * backs off while any of them is set. NotiManager supplies the counts and icons.
 */
package com.renrafen.launcher.assistant.view;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import arch.talent.permissions.PermissionManager;

import com.renrafen.launcher.assistant.AssistantConfig;
import com.renrafen.launcher.assistant.StatsTracker;
import com.renrafen.launcher.lib.R;

public class FloatWindowManager {

    /**
     * Screen size cached statically; filled lazily by getScreenWidth/getScreenHeight and re-read
     * only when resetFloatView calls initScreenSize.
     */
    private static Point screenSize;
    /**
     * Application context set by the constructor; getContext hands it out, so it must be built
     * before getContext is called.
     */
    private static Context context;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile FloatWindowManager instance;

    /**
     * Set by the touch listener and returned from onTouch: a drag consumes the events, while an
     * undragged tap lets the up event reach the click listener.
     */
    boolean moved;
    private WindowManager windowManager;
    /**
     * Null until addFloatView inflates it; detachFloatViews sets it back to null so the next
     * showFloatView inflates a fresh ball.
     */
    private View floatView;
    private View removeView;
    private ImageView floatIcon;
    private TextView messageNumView;
    private NotiListView notiListView;
    private View chatView;
    /**
     * Single-conversation popup, created with a tag; notiListView is the same class created with a
     * null tag for the full list.
     */
    private NotiListView notiView;
    /**
     * 悬浮球
     */
    private WindowManager.LayoutParams floatParams;
    private WindowManager.LayoutParams notiListParams;
    private WindowManager.LayoutParams chatParams;
    private WindowManager.LayoutParams removeParams;
    /**
     * Snap destination computed on ACTION_UP and read by the animator on each frame.
     */
    private int targetX, targetY;
    /**
     * 拖拽动画
     */
    private ValueAnimator moveAnimator;
    /**
     * Created on first use in animateMove and reused for every later snap.
     */
    private TimeInterpolator interpolator;
    /**
     * -1 means "use the default": createFloatParams replaces it with the right edge. Values below
     * zero other than -1 occur when the ball is faded half off the left edge.
     */
    private int posX = -1;
    private int posY = -1;
    /**
     * Bound to the main looper so the fade runs on the UI thread that owns the views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so removeCallbacks can cancel a pending fade.
     */
    private Runnable fadeRunnable = () -> fadeFloatView();
    Intent serviceIntent;

    /**
     * 单例模式
     */
    public static FloatWindowManager getInstance(Context context) {
        // Only the context passed on the first call is used; later arguments are ignored.
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(context);
                }
            }
        }
        return instance;
    }

    private FloatWindowManager(Context c) {
        // Keeps the application context rather than the caller's, since the singleton outlives any
        // activity.
        context = c.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        serviceIntent = new Intent(context, FloatButtonService.class);
        StatsTracker.setContext(context);
        // Runs last because the builders need context and read posX/posY.
        initLayoutParams();
    }

    private void initLayoutParams() {
        // Order matters: createFloatParams turns posY = -1 into the ball height before
        // createNotiListParams copies posY into the list's y.
        floatParams = createFloatParams();
        removeParams = createRemoveParams();
        notiListParams = createNotiListParams();
        chatParams = createChatParams();
    }

    /**
     * 显示悬浮球
     */
    public void showFloatView() {

        AssistantConfig.logWarning("showFloatView");
        // 没有消息，直接返回
        if (NotiManager.getInstance().getTotalCount() == 0) {
            AssistantConfig.logWarning("没有消息,不显示悬浮球");
            return;
        }

        // 通知窗口正在显示，直接返回
        if (notiView != null) {
            AssistantConfig.logWarning("正在显示通知信息，不显示悬浮球");
            return;
        }

        // 通知列表窗口正在显示，刷新视图
        if (notiListView != null) {
            AssistantConfig.logWarning("正在显示通知列表，不显示悬浮球");
            notiListView.refreshList();
            return;
        }

        // 回复窗口正在显示，直接返回
        if (chatView != null) {
            return;
        }

        // The pop event is tracked only when the latest message has a non-empty app name.
        String latestAppName = NotiManager.getInstance().getLatestAppName();
        if (!TextUtils.isEmpty(latestAppName)) {
            StatsTracker.trackEventWithParam("msga_ball_pop","type",latestAppName);
        }

        // The remove target is inflated once and re-added if it has been taken off the window.
        if (removeView == null) {
            addRemoveView();
        } else {
            if (!isViewAttached(removeView)) {
                addViewSafely(removeView, removeParams);
            }
        }

        // Four cases: no ball yet, inflate it; ball detached, refresh and re-add; attached but
        // hidden by hideFloatView, refresh and show; already visible, refresh and pull it back
        // from its faded edge position.
        if (floatView == null) {
            addFloatView();
        } else if (!isViewAttached(floatView)) {
            updateFloatIcon();
            addViewSafely(floatView, floatParams);
        } else {
            if (floatView.getVisibility() != View.VISIBLE) {
                updateFloatIcon();
                floatView.setVisibility(View.VISIBLE);
            } else {
                updateFloatIcon();
                restoreFloatView();
            }
        }

        // Every path that reaches here starts a new 1 second countdown to fade.
        scheduleFadeTask();
    }

    /**
     * 恢复悬浮球位置，重新生成浮窗参数。
     */
    public void resetFloatView() {
        // Re-reads the display size so the edge positions below use current dimensions.
        initScreenSize(context);

        // Keeps the side the ball was on: zero or negative (on the left, or faded off it, e.g.
        // -87) becomes 0, anything else becomes -1, which createFloatParams turns into the right
        // edge.
        if (posX <= 0) {
            posX = 0;
        } else {
            posX = -1;
        }
        posY = -1;
        // Rebuilds all params from the new position and size, then detaching nulls the views so
        // showFloatView inflates them again with these params.
        initLayoutParams();

        detachFloatViews();

        showFloatView();
    }

    /**
     * 移除悬浮球，并清除所有信息
     */
    public void removeFloatViews() {
        detachFloatViews();

        // Moves the ball's stored position to the right edge, two ball heights down, for the next
        // time it is added.
        resetFloatPosition();

        NotiManager.getInstance().clearAll();
    }

    /**
     * Takes the ball and the remove target off the window and drops them, keeping the messages.
     */
    private void detachFloatViews() {
        if (floatView != null) {
            // Removes only views that are in a window, then drops the references so later calls
            // inflate new ones.
            if (floatView.isAttachedToWindow()) {
                windowManager.removeView(floatView);
            }
            floatView = null;
        }
        if (removeView != null) {
            if (removeView.isAttachedToWindow()) {
                windowManager.removeView(removeView);
            }
            removeView = null;
        }
    }

    /**
     * 添加删除view
     */
    private void addRemoveView() {
        removeView = LayoutInflater.from(context).inflate(R.layout.assis_view_float_remove, null);
        // Starts hidden; the touch handler shows it only once a drag passes the touch slop.
        removeView.setVisibility(View.GONE);
        addViewSafely(removeView, removeParams);
    }

    /**
     * 刷新图标
     */
    private void updateFloatIcon() {
        // Needs floatIcon and messageNumView, so addFloatView must have run once before this is
        // called.
        floatIcon.setImageResource(NotiManager.getInstance().getIconRes());
        if (NotiManager.getInstance().getTotalCount() > 0) {
            messageNumView.setVisibility(View.VISIBLE);
            messageNumView.setText(NotiManager.getInstance().getCountText());
        } else {
            messageNumView.setVisibility(View.GONE);
        }

        // posX > 0 means the ball is on the right, so the badge moves to its left, facing the
        // screen centre.
        if (posX > 0) {
            alignMessageLeft();
        } else {
            alignMessageRight();
        }
    }

    /**
     * 添加悬浮圆，并处理移动事件
     */
    private void addFloatView() {
        floatView = LayoutInflater.from(context).inflate(R.layout.assis_view_float, null);
        floatIcon = floatView.findViewById(R.id.float_btn);
        messageNumView = floatView.findViewById(R.id.message_num_tv);
        updateFloatIcon();

        floatView.setOnTouchListener(new View.OnTouchListener() {
            // These fields live on the listener, so positions recorded on down persist through the
            // following move and up events.
            float lastX, lastY, deltaX, deltaY, downX, downY, upX, upY;
            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        // Undoes any fade and stops a pending one so the ball stays opaque while
                        // held.
                        brightenFloatView();
                        cancelFadeTask();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        deltaX = event.getRawX() - lastX;
                        deltaY = event.getRawY() - lastY;

                        // posX/posY are ints, so each += truncates the float sum; moveFloatView
                        // then writes the same values back.
                        posX += deltaX;
                        posY += deltaY;
                        moveFloatView(posX, posY);

                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        // Distance is measured from the down point, not the last move, so slow
                        // drags still count once they leave the slop.
                        moved = Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop;
                        if (moved) {
                            showRemoveView();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        upX = event.getRawX();
                        upY = event.getRawY();

                        moved = Math.abs(upX - downX) > touchSlop || Math.abs(upY - downY) > touchSlop;
                        hideRemoveView();

                        // Drop zone is the bottom 176 dp across the middle half of the screen;
                        // with width 1080, begin = 270 and end = 810.
                        int dropZoneTop = getScreenHeight(context) - dpToPx(context, 176);
                        int begin = getScreenWidth(context) / 4;
                        int end = begin * 3;

                        // Dropping inside the zone removes the ball and all messages, and skips
                        // the snap and fade below.
                        if (upY > dropZoneTop && upX > begin && upX < end) {
                            removeFloatViews();
                            break;
                        }

                        // Snaps to the side holding the ball's centre: width 1080, ball 174, posX
                        // 500 gives 1000 + 174 > 1080, so targetX = 906 (right edge); posX 400
                        // gives 974, so targetX = 0.
                        targetX = posX * 2 + v.getWidth() > getScreenWidth(context) ? getScreenWidth(context) - v.getWidth() : 0;
                        if (targetX == 0) {
                            alignMessageRight();
                        } else {
                            alignMessageLeft();
                        }
                        targetY = posY;

                        // With density 3 and screen height 2160, minGap = 300 and maxGap = 1560; a
                        // finger lifted above 300 or below 1560 clamps targetY, otherwise the ball
                        // keeps posY.
                        int minGap = dpToPx(context, 100);
                        int maxGap = getScreenHeight(context) - minGap * 2;

                        if (upY < minGap) {
                            targetY = minGap;
                        } else if (upY > maxGap) {
                            targetY = maxGap;
                        }

                        moveAnimator = ObjectAnimator.ofInt(0, 100);
                        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int x = (int) animation.getAnimatedValue();
                                // moveFloatView updates posX/posY every frame, so each step covers
                                // the given fraction of the remaining distance from the latest
                                // position, and lands on the target when the value reaches 100.
                                int currX = (int) (posX + (targetX - posX) * (x / 100.0));
                                int currY = (int) (posY + (targetY - posY) * (x / 100.0));
                                moveFloatView(currX, currY);
                            }
                        });
                        animateMove();

                        scheduleFadeTask();
                }
                // True after a drag, which keeps the click listener from firing on release.
                return moved;
            }
        });

        floatView.setOnClickListener(v -> {
            showNotiListView();
            // Clearing signatures makes NotiManager.isUnchanged report false for every message
            // afterwards.
            NotiManager.getInstance().clearSignatures();
        });

        addViewSafely(floatView, floatParams);
    }

    /**
     * 移动悬浮圆
     */
    private void moveFloatView(int x, int y) {
        // Does nothing while the ball is off the window; otherwise keeps posX/posY equal to the
        // window's x/y.
        if (floatView != null && isViewAttached(floatView)) {
            posX = floatParams.x = x;
            posY = floatParams.y = y;
            windowManager.updateViewLayout(floatView, floatParams);
        }
    }

    /**
     * 显示删除窗口
     */
    private void showRemoveView() {
        if (removeView != null) {
            removeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏删除窗口
     */
    private void hideRemoveView() {
        if (removeView != null) {
            removeView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏悬浮圆
     */
    private void hideFloatView() {
        if (floatView != null && isViewAttached(floatView)) {
            // Restores alpha and edge position first, so the ball reappears normally; INVISIBLE
            // keeps it attached, which showFloatView checks for.
            restoreFloatView();
            floatView.setVisibility(View.INVISIBLE);
            // Stops a pending fade from moving the hidden ball.
            cancelFadeTask();
        }
    }

    /**
     * 显示通知消息
     */
    public void showNotiView(String tag) {
        AssistantConfig.logWarning("showNotiView");
        // 通知列表窗口正在显示，刷新列表
        if (notiListView != null) {
            AssistantConfig.logWarning("正在显示通知列表,刷新列表数据");
            notiListView.refreshList();
            return;
        }

        // 回复窗口正在显示，直接返回
        if (chatView != null) {
            return;
        }

        // An empty tag does nothing; otherwise any earlier popup is replaced by one for this tag.
        if (!TextUtils.isEmpty(tag)) {
            removeNotiView();
            notiView = new NotiListView(tag, context);
            StatsTracker.trackEvent("msga_message_pop");
            // Uses freshly built params so the popup's y follows the ball's current posY rather
            // than the value when notiListParams was built.
            if (addViewSafely(notiView, createNotiListParams())) {
                hideFloatView();
            } else {
                // Clearing the field when the add fails keeps showFloatView from treating the
                // popup as showing.
                notiView = null;
            }
        }
    }

    /**
     * 显示通知列表
     */
    public void showNotiListView() {
        AssistantConfig.logWarning("showNotiListView");
        // With nothing to list, falls back to showFloatView, which itself returns early when the
        // count is zero.
        if (NotiManager.getInstance().getTotalCount() > 0) {
            notiListView = new NotiListView(null, context);
            addViewSafely(notiListView, notiListParams);
            hideFloatView();
        } else {
            showFloatView();
        }
    }

    /**
     * 隐藏通知界面window
     */
    public void removeNotiView() {
        AssistantConfig.logWarning("removeNotiView");
        // The field is cleared only when the view was attached and has been removed.
        if (notiView != null && isViewAttached(notiView)) {
            windowManager.removeView(notiView);
            notiView = null;
        }
    }

    public void removeNotiListView() {
        AssistantConfig.logWarning("removeNotiListView");
        if (notiListView != null && isViewAttached(notiListView)) {
            windowManager.removeView(notiListView);
            notiListView = null;
        }
    }

    /**
     * 显示回复界面
     */
    public void showChatView(NotiMessage msg, boolean reply) {
        // Setting chatView makes showFloatView and showNotiView back off until removeChatView
        // clears it.
        chatView = new ChatView(context, msg, reply);
        // 添加chatView后立即移除通知界面
        addViewSafely(chatView, chatParams);
        removeNotiListView();
    }

    /**
     * 移除回复界面
     */
    public void removeChatView() {
        if (chatView != null && isViewAttached(chatView)) {
            windowManager.removeView(chatView);
            chatView = null;
        }
        // 回复列表后显示通知列表
        showNotiListView();
    }

    /**
     * 取消悬浮圆透明任务
     */
    private void cancelFadeTask() {
        handler.removeCallbacks(fadeRunnable);
    }

    /**
     * 在1秒后悬浮圆透明
     */
    private void scheduleFadeTask() {
        // Cancelling first leaves at most one pending fade.
        cancelFadeTask();
        handler.postDelayed(fadeRunnable, 1000);
    }

    /**
     * 透明
     */
    private void fadeFloatView() {
        if (floatView != null) {
            // Parks half the ball off its edge: width 174 on a 1080 screen gives -87 on the left
            // (posX == 0) or 993 on the right.
            int hiddenX = posX == 0 ? posX - floatView.getWidth() / 2 : getScreenWidth(context) - floatView.getWidth() / 2;
            floatView.setAlpha(.5f);
            moveFloatView(hiddenX, posY);
        }
    }

    /**
     * 变清晰，并显示在指定位置
     */
    private void restoreFloatView() {
        if (floatView != null) {
            // Zero or negative posX (on or faded off the left) returns to x = 0. Any other value
            // goes to the right edge.
            int x = posX <= 0 ? 0 : getScreenWidth(context) - floatView.getWidth();
            floatView.setAlpha(1f);
            moveFloatView(x, posY);
        }
    }

    /**
     * 透明变清晰
     */
    private void brightenFloatView() {
        if (floatView != null) {
            floatView.setAlpha(1f);
        }
    }

    /**
     * 移动到边缘动画
     */
    private void animateMove() {
        // moveAnimator must already be set; the touch handler creates it just before calling this.
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator();
        }
        moveAnimator.setInterpolator(interpolator);
        moveAnimator.setDuration(300).start();
    }

    private void alignMessageLeft() {
        // The cast requires the badge to sit in a FrameLayout in assis_view_float.
        FrameLayout.LayoutParams messageLayoutParams = (FrameLayout.LayoutParams) messageNumView.getLayoutParams();
        messageLayoutParams.gravity = Gravity.LEFT;
        messageNumView.setLayoutParams(messageLayoutParams);
    }

    private void alignMessageRight() {
        FrameLayout.LayoutParams messageLayoutParams = (FrameLayout.LayoutParams) messageNumView.getLayoutParams();
        messageLayoutParams.gravity = Gravity.RIGHT;
        messageNumView.setLayoutParams(messageLayoutParams);
    }

    /**
     * 删除位置对应的window
     */
    private WindowManager.LayoutParams createRemoveParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_ALERT before it; the same choice
        // is made in each builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so touches outside the window and key input go to the
        // app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full-width strip along the bottom quarter of the screen.
        params.height = getScreenHeight(context) / 4;
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    /**
     * 悬浮圆对应的window
     */
    private WindowManager.LayoutParams createFloatParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = dpToPx(context, 58);
        params.height = dpToPx(context, 58);
        // Top-left gravity makes x/y plain offsets from the top-left corner, which the snap and
        // fade arithmetic rely on.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // Only -1 triggers the default; e.g. width 1080 and a 174 px ball give posX = 906 and posY
        // = 174.
        if (posX == -1) {
            posX = getScreenWidth(context) - params.width;
            params.x = posX;
        } else {
            params.x = posX;
        }

        if (posY == -1) {
            posY = params.height;
            params.y = posY;
        } else {
            params.y = posY;
        }

        return params;
    }

    /**
     * 通知列表对应的window
     */
    private WindowManager.LayoutParams createNotiListParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        // Without FLAG_NOT_FOCUSABLE this window can take focus and key input.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Half-screen-high panel placed at the ball's posY as it was when these params were built.
        params.height = getScreenHeight(context) / 2;
        params.y = posY;
        params.gravity = Gravity.TOP;

        return params;
    }

    /**
     * 回复界面的window
     */
    private WindowManager.LayoutParams createChatParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 设置图片格式，效果为背景透明
        params.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // 宽高充满屏幕
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.gravity = Gravity.TOP;

        return params;
    }

    /**
     * 贴边的位置更新
     */
    private void resetFloatPosition() {
        if (floatParams != null) {
            // 设置悬浮球位置坐标
            posX = floatParams.x = getScreenWidth(context) - floatParams.width;
            posY = floatParams.y = floatParams.height * 2;
        }
    }

    public static Context getContext() {
        return context.getApplicationContext();
    }

    private static void initScreenSize(Context context) {
        screenSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    private static int getScreenWidth(Context context) {
        if (screenSize == null) {
            initScreenSize(context);
        }
        return screenSize.x;
    }

    private static int getScreenHeight(Context context) {
        if (screenSize == null) {
            initScreenSize(context);
        }
        return screenSize.y;
    }

    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 58 dp at density 2.75 is 159.5
        // + 0.5 = 160.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 后台开启悬浮圆的service
     */
    public void startFloatService() {
        // The service starts only when both permissions are granted; otherwise nothing happens.
        if (PermissionManager.isGranted(context, android.Manifest.permission.SYSTEM_ALERT_WINDOW)
                && PermissionManager.isGranted(context, android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
            AssistantConfig.logWarning("startFloatButtonService");
            context.startService(serviceIntent);
        }
    }

    public void stopFloatService() {
        AssistantConfig.logWarning("stopFloatButtonService");
        context.stopService(serviceIntent);
    }

    /**
     * add view 前检测是否已经 attached.
     */
    private boolean isViewAttached(View view) {
        // A root view added through WindowManager gets a non-null parent, so this tells whether it
        // is currently in a window.
        return view.getParent() != null;
    }

    private boolean addViewSafely(View view, ViewGroup.LayoutParams layoutParams) {
        // The return value lets callers such as showNotiView undo their state when nothing was
        // added.
        if (PermissionManager.isGranted(context, android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            windowManager.addView(view, layoutParams);
            return true;
        } else {
            return false;
        }
    }
}
