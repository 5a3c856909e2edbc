/*
 * Shows a dialog-style activity asking the user to find this app in a settings list and grant it
 * permission. A hand image slides 20 dp to the right while a switch flips from off to on, repeated
 * about every 2.5 seconds by a background scheduler that posts each start to the main thread. The
 * close text finishes the activity, and onDestroy stops the scheduler and drops queued posts.
 */
package com.renrafen.launcher.assistant.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.tools.ToolUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PermissionDialogActivity extends AppCompatActivity {
    private SwitchCompat switchLocker;
    private TextView closeText;
    private TextView dialogMsg;

    private ImageView handImage;
    private TranslateAnimation handAnimation;
    /**
     * Created while the activity is constructed, so it posts to the main thread that runs the
     * views.
     */
    Handler handler = new Handler();
    private ScheduledExecutorService scheduledExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assis_activity_permission_dialog);

        switchLocker = findViewById(R.id.switch_locker);

        closeText = findViewById(R.id.id_close_text);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialogMsg = findViewById(R.id.id_dialog_msg);
        String appName = getResources().getString(R.string.app_name);
        String msgText = getResources().getString(R.string.find_app_to_give_permission, appName);
        dialogMsg.setText(msgText);

        handImage = findViewById(R.id.id_hand_image);

        // 移动动画
        handAnimation = new TranslateAnimation(0, ToolUtils.dpToPx(this, 20f), 0, 0);
        handAnimation.setDuration(800);
        handAnimation.setFillAfter(true);
        handAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Off at the start and on at the end, so the switch flips as the hand reaches it.
                switchLocker.setChecked(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switchLocker.setChecked(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The delay counts from the end of each run, and a run only posts, so starts fall about
        // 2.5 s apart, leaving the hand still for roughly 1.7 s between slides.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutor.scheduleWithFixedDelay(() ->
                handler.post(() -> handImage.startAnimation(handAnimation)),
                0, 2500, TimeUnit.MILLISECONDS);

    }

    @Override
    protected void onDestroy() {
        // The executor stops first so no new post lands after the queue is cleared on the next
        // line.
        scheduledExecutor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
