/*
 * Full-screen pattern-lock page with three modes chosen by the integer extra INTENT_ACTION: 0 sets
 * a new pattern, 1 changes the saved one after verifying it, and 2 checks a drawing against it.
 * onCreate reads the mode, picks the hint text and attaches the matching PatternListener to the
 * PatternLockView. The listeners compare patterns as strings produced by
 * PatternUtils.patternToString against the value stored in LauncherPrefs. Modes 0 and 1 share
 * handlePattern, which needs two matching drawings of at least four dots before it saves. Success
 * returns RESULT_OK and finishes. Errors show a message, shake the hint text and clear the drawing
 * after 400 ms through a Handler runnable that all modes share.
 */
package com.renrafen.launcher.settings;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.patternlock.PatternLockView;
import com.renrafen.launcher.view.patternlock.listener.PatternListener;
import com.renrafen.launcher.view.patternlock.util.PatternUtils;
import com.renrafen.lib.tools.ToolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacyPasswordActivity extends AppCompatActivity {

    private ImageView backButton;
    private PatternLockView patternLockView;
    private TextView stateText;

    /**
     * Holds this activity, used as the context for preferences, colors and the status bar.
     */
    private PrivacyPasswordActivity activity;

    /**
     * 0 new pattern, 1 change, 2 check; it stays 0 when there is no intent or no extra.
     */
    private int action = 0; // Action.
    private PatternListener patternListener; // Pattern listener.

    /**
     * Created on the thread that builds the activity, so resetPatternRunnable runs there too.
     */
    private Handler handler = new Handler();
    /**
     * String form of the first accepted drawing in handlePattern; each later drawing is compared
     * with it.
     */
    private String firstPattern;
    /**
     * Number of drawings of four or more dots seen by handlePattern.
     */
    private int acceptedDrawCount = 0;
    /**
     * Posted with a 400 ms delay after each drawing that does not finish the activity, so the user
     * sees the result before the dots are cleared.
     */
    private Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternLockView.clearPattern();
        }
    };

    /**
     * Built on first use in shakeError and reused afterwards.
     */
    private ObjectAnimator shakeAnimator;

    /**
     * The caller receives RESULT_OK or RESULT_CANCELED in onActivityResult under requestCode.
     */
    public static void start(Activity activity, int action, int requestCode) {
        Intent intent = new Intent(activity, PrivacyPasswordActivity.class);
        intent.putExtra("INTENT_ACTION", action);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as start, but also passes a source that trackPageView logs when it is not empty.
     */
    public static void startWithSource(Activity activity, int action, String source, int requestCode) {
        Intent intent = new Intent(activity, PrivacyPasswordActivity.class);
        intent.putExtra("INTENT_ACTION", action);
        intent.putExtra("INTENT_PV_FROM", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Colors the status bar before the layout is set.
        applyBackgroundColor();
        setContentView(R.layout.activity_privacy_password);
        // Must come before initListeners and updateHint, which both switch on action.
        readAction();
        findViews();
        initListeners();
        updateHint();
        trackPageView();
    }

    private void trackPageView() {
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("INTENT_PV_FROM");
            if (!TextUtils.isEmpty(from)) {
                Map<String, String> params = new HashMap<>();
                params.put("FROM", from);
                AnalyticsEvents.logEvent("pv_lock_pattern", params);
            }
        }
    }

    private void applyBackgroundColor() {
        ToolUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.privacy_pwd_bg_color));
    }

    private void updateHint() {
        String hintText = "";
        // Modes 1 and 2 share the prompt to draw the saved pattern; any other value leaves the
        // hint empty.
        switch (action) {
            case 0:
                hintText = getString(R.string.privacy_pwd_please_draw_a_pattern);
                break;
            case 1: // fall through.
            case 2:
                hintText = getString(R.string.privacy_pwd_draw_original_pwd);
                break;
        }
        stateText.setText(hintText);
        // Whether the drawn path stays visible follows the stored preference.
        patternLockView.setShowPattern(
                LauncherPrefs.isShowPwdPattern(activity));
    }

    private void readAction() {
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getIntExtra("INTENT_ACTION", 0);
        }
    }

    private void initListeners() {
        patternListener = createListener();
        patternLockView.addPatternListener(patternListener);

        // Finishing without setResult gives the caller RESULT_CANCELED, the platform default.
        backButton.setOnClickListener(view -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (patternListener != null) {
            patternLockView.removePatternListener(patternListener);
        }
    }

    private void findViews() {
        backButton = findViewById(R.id.iv_privacy_pwd_back);
        patternLockView = findViewById(R.id.plv_privacy_pwd_pattern_password);
        stateText = findViewById(R.id.tv_privacy_pwd_pattern_state);
    }

    private PatternListener createListener() {
        // Any unknown action falls back to setting a new pattern.
        switch (action) {
            case 0:
            default:
                return createNewPatternListener();

            case 1:
                return createChangeListener();

            case 2:
                return createCheckListener();
        }
    }

    /**
     * Create a listener that checks the drawn pattern against the saved one.
     */
    private PatternListener createCheckListener() {
        return new PatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels a pending clear, so a drawing started within 400 ms of an error is not
                // wiped while the user draws.
                handler.removeCallbacks(resetPatternRunnable);
            }

            @Override
            public void onPatternProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onPatternComplete(List<PatternLockView.Dot> completePattern) {
                // An exact string match is required; if no pattern is saved, the stored value and
                // the drawing differ and the user stays on the error path.
                if (TextUtils.equals(
                        PatternUtils.patternToString(patternLockView, completePattern),
                        LauncherPrefs.getHideAppsPatternPwd(activity))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    stateText.setText(R.string.privacy_pwd_wrong_try_again);
                    shakeError();
                    patternLockView.setViewMode(PatternLockView.WRONG);

                    // The wrong mode and message stay on screen until the reset clears the dots
                    // after 400 ms.
                    handler.postDelayed(resetPatternRunnable, 400L);
                }
            }

            @Override
            public void onPatternCleared() {
            }
        };
    }

    /**
     * Create a listener that verifies the old pattern, then sets a new one.
     */
    private PatternListener createChangeListener() {
        return new PatternListener() {
            // Stays true until the saved pattern is drawn, with no limit on attempts. Afterwards
            // every drawing goes to handlePattern, which shares acceptedDrawCount and firstPattern
            // with the whole activity.
            boolean verifyingOld = true;

            @Override
            public void onPatternStart() {
                handler.removeCallbacks(resetPatternRunnable);
            }

            @Override
            public void onPatternProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onPatternComplete(List<PatternLockView.Dot> completePattern) {
                // Verify old pattern.
                if (verifyingOld) {
                    if (TextUtils.equals(
                            PatternUtils.patternToString(patternLockView, completePattern),
                            LauncherPrefs.getHideAppsPatternPwd(activity))) {
                        verifyingOld = false;
                        stateText.setText(R.string.privacy_pwd_please_draw_a_pattern);

                        handler.postDelayed(resetPatternRunnable, 400L);
                    } else {
                        stateText.setText(R.string.privacy_pwd_wrong_try_again);
                        patternLockView.setViewMode(PatternLockView.WRONG);
                        shakeError();
                        handler.postDelayed(resetPatternRunnable, 400L);
                    }
                } else { // New pattern.
                    handlePattern(completePattern);
                }
            }

            @Override
            public void onPatternCleared() {
            }
        };
    }

    private PatternListener createNewPatternListener() {
        return new PatternListener() {
            @Override
            public void onPatternStart() {
                handler.removeCallbacks(resetPatternRunnable);
            }

            @Override
            public void onPatternProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onPatternComplete(List<PatternLockView.Dot> completePattern) {
                handlePattern(completePattern);
            }

            @Override
            public void onPatternCleared() {
            }
        };
    }

    private void handlePattern(List<PatternLockView.Dot> completePattern) {
        // Drawings under 4 dots are rejected and not counted. Before the first accepted drawing,
        // the user is told to connect 4 dots; after it, "wrong, try again". acceptedDrawCount is
        // never negative, so one of these branches always runs.
        if (completePattern.size() < 4) {
            if (acceptedDrawCount == 0) {
                patternLockView.setViewMode(PatternLockView.WRONG);
                stateText.setText(R.string.privacy_pwd_connect_at_least_4_dots);
                shakeError();
            } else if (acceptedDrawCount >= 1) {
                stateText.setText(R.string.privacy_pwd_wrong_try_again);
                patternLockView.setViewMode(PatternLockView.WRONG);
                shakeError();
            }
            handler.postDelayed(resetPatternRunnable, 400L);
        } else {
            // After a mismatch, acceptedDrawCount keeps rising and firstPattern is kept, so every
            // later drawing is compared with the first one. Example: A (count 1), B rejected
            // (count 2), A again (count 3) is saved.
            acceptedDrawCount++;
            if (acceptedDrawCount == 1) { // first time.
                stateText.setText(R.string.privacy_pwd_draw_again);
                handler.postDelayed(resetPatternRunnable, 400L);
                firstPattern = PatternUtils.patternToString(patternLockView, completePattern);
            } else if (acceptedDrawCount >= 2) {
                if (TextUtils.equals(PatternUtils.patternToString(patternLockView, completePattern), firstPattern)) { // Twice matched, set pattern password.
                    LauncherPrefs.setHideAppsPatternPwd(activity, PatternUtils.patternToString(patternLockView, completePattern));
                    setResult(RESULT_OK);
                    finish();
                } else { // Pattern doesn't match.
                    stateText.setText(R.string.privacy_pwd_wrong_try_again);
                    patternLockView.setViewMode(PatternLockView.WRONG);
                    handler.postDelayed(resetPatternRunnable, 400L);
                    shakeError();
                }
            }
        }
    }

    /**
     * Moves the hint text left and right by 120 pixels over 180 ms, repeated twice more with
     * reverse, so one shake lasts 540 ms in total.
     */
    private void shakeError() {
        if (shakeAnimator == null) {
            shakeAnimator = ObjectAnimator.ofFloat(stateText, "translationX", 0, -120, 0, 120, 0);
            shakeAnimator.setInterpolator(new LinearInterpolator());
            shakeAnimator.setDuration(180L);
            shakeAnimator.setRepeatCount(2);
            shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        } else {
            // end() snaps a shake already running to its final frame, so the new one starts from
            // position 0 instead of mid-swing.
            shakeAnimator.end();
        }
        shakeAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the caller does not treat leaving the page as success.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
