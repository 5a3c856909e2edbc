/*
 * A toast-like window at the top of the screen that reports freed memory and can add a guide for
 * setting this launcher as the default. onCreate reads the size and showDefault extras, sizes the
 * window and checks default-launcher status. It then finds the views and binds the clicks;
 * findViews depends on that status, so initDefaultFlag must run first. When the launcher is
 * already the default, or showDefault is false, the window closes after 5 seconds. Otherwise the
 * guide fades in after 300ms; OK sends the boost broadcast, and Ignore fades the guide out and
 * closes 500ms later. finish may show a rating dialog.
 */
package com.renrafen.launcher.hiboard.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.base.BaseOtherTaskActivity;
import com.renrafen.launcher.dialog.RatingDialog;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.rating.RatingDialogChecker;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.umeng.UmengEvent;
import com.renrafen.lib.tools.ToolUtils;

import java.util.HashMap;
import java.util.Map;

public class OneKeyBoostToastGuideActivity extends BaseOtherTaskActivity {
    private String size;
    private TextView tipsText;
    private Context context;
    private Window window;
    private View okView, ignoreView, closeView, guideLayout;
    private boolean showDefault;
    private boolean isDefaultLauncher;
    private ObjectAnimator fadeAnimator;
    /**
     * Created with the activity on the main thread, so every delayed runnable posted here runs on
     * the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * The size and the flag that allows the default-launcher guide are passed as intent extras and
     * read back in readIntent.
     */
    public static void start(Activity activity, String size, boolean showDefault) {
        Intent intent = new Intent(activity, OneKeyBoostToastGuideActivity.class);
        intent.putExtra("intent_key_size", size);
        intent.putExtra("intent_key_show_default", showDefault);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_one_key_boost_toast_guide);
        readIntent();
        initWindow();
        initDefaultFlag();
        findViews();
        setTipsText();
        bindListeners();
    }

    private void finishDelayed(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }

    private void initDefaultFlag() {
        isDefaultLauncher = DefaultGuideManager.isDefaultLauncher(this);
    }

    private void initWindow() {
        window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_TOUCH_MODAL sends touches outside this window to the windows behind it, so the
        // screen underneath stays usable.
        attr.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        attr.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        // The decor view is padded by the status bar height so the content sits below the bar.
        // When that height is not positive, it falls back to 25dp.
        int h = ToolUtils.getStatusBarHeight(context);
        if (h <= 0) {
            h = ToolUtils.dpToPx(context, 25.0F);
        }
        window.getDecorView().setPadding(0, h, 0, 0);
        window.setAttributes(attr);
    }

    private void bindListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When the launcher is already the default, the guide views were never looked up, so this
        // branch must return before using okView, ignoreView or guideLayout.
        if (isDefaultLauncher || !showDefault) {
            finishDelayed(5000);
            return;
        }
        showGuideAnimated();
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBoostBroadcast();
            }
        });
        ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGuide();
            }
        });
    }

    private void showGuideAnimated() {
        handler.postDelayed(() -> {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setAlpha(0f);
            fadeAnimator = ObjectAnimator.ofFloat(guideLayout, "Alpha", 0f, 1f);
            fadeAnimator.addUpdateListener(animation -> {
                // Scale grows from 0.9 to 1.0 along with the alpha, so a fraction of 0.5 gives
                // 0.95.
                float value = animation.getAnimatedFraction();
                float scale = 0.9f + 0.1f * value;
                guideLayout.setScaleX(scale);
                guideLayout.setScaleY(scale);
            });
            fadeAnimator.start();
        }, 300);
    }

    private void sendBoostBroadcast() {
        Intent intent = new Intent("TYPE_ONE_KEY_BOOST");
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        finish();
    }

    private void dismissGuide() {
        // Disabling both buttons stops repeated taps from starting the dismissal again.
        okView.setClickable(false);
        ignoreView.setClickable(false);
        fadeAnimator.cancel();
        // The fade-out starts from the current alpha, so cancelling a fade-in that is still
        // running does not make the guide jump.
        ObjectAnimator outFade = ObjectAnimator.ofFloat(guideLayout, "Alpha", guideLayout.getAlpha(), 0f);
        outFade.addUpdateListener(animation -> {
            float value = animation.getAnimatedFraction();
            // Scale shrinks from 1.0 to 0.9 as the guide fades out.
            float scale = 1.0f - 0.1f * value;
            guideLayout.setScaleX(scale);
            guideLayout.setScaleY(scale);
        });
        outFade.start();
        // The listener is added after start but still receives the end event, which removes the
        // guide from layout.
        outFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                guideLayout.setVisibility(View.GONE);
            }
        });
        // The delay is fixed at 500ms and is not tied to the fade's end.
        finishDelayed(500);
    }

    @SuppressLint("SetTextI18n")
    private void setTipsText() {
        tipsText.setText(getString(R.string.memory_freed_up) + " " + size + "!");
    }

    private void findViews() {
        tipsText = findViewById(R.id.tv_opt_tips);
        closeView = findViewById(R.id.iv_close);
        // The guide views stay null when the launcher is already the default.
        if (!isDefaultLauncher) {
            ignoreView = findViewById(R.id.ll_ignore);
            okView = findViewById(R.id.ll_ok);
            guideLayout = findViewById(R.id.rl_set_ace_launcher_container);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            size = intent.getStringExtra("intent_key_size");
            // showDefault is false when the extra is missing.
            showDefault = intent.getBooleanExtra("intent_key_show_default", false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        if (RatingDialogChecker.shouldShowRating(context, "AFTER_ONE_KEY_BOOST")) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                RatingDialog.show(launcher, "guide");
            } else {
                Map<String, String> map = new HashMap<>();
                // The "one_key_boost_toast" tag separates this fallback event from the one sent by
                // the result activity.
                map.put("from", "one_key_boost_toast");
                StatisticalManager.getInstance().send(LauncherApplication.getContext(),
                        UmengEvent.getInstance().getFlags(),
                        "dev_error_show_rating_dialog",
                        map);
            }
        }
    }
}
