/*
 * A full-screen activity that shows the freed memory amount passed in its intent and offers to run
 * a boost. onCreate reads the "intent_key_size" extra, makes the window translucent and full-size,
 * finds the views, styles the size text and then binds the clicks. showSizeText needs both the
 * extra and memoryText, so it must run after readIntent and findViews. The OK button sends a
 * synchronous local "TYPE_ONE_KEY_BOOST" broadcast and closes the activity; the close button only
 * closes it. Resume and pause are reported to PageTracker.
 */
package com.renrafen.launcher.hiboard.clean;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.RippleBtn;
import com.renrafen.lib.tools.ToolUtils;
import com.stats.tracker.PageTracker;

/**
 * 一键加速引导界面
 */
@Deprecated
public class OneKeyBoostFullScreenGuideActivity extends AppCompatActivity {
    private String size;
    private Context context;
    private Window window;
    private ImageView closeButton;
    private TextView memoryText;
    private RippleBtn okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_one_key_boost_full_screen_guide);
        readIntent();
        initWindow();
        findViews();
        showSizeText();
        bindListeners();
    }

    private void initWindow() {
        window = getWindow();
        ToolUtils.applyTranslucentWindow(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.WHITE);
        }
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Gravity on all four edges pins the window to every side of the screen.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT | Gravity.RIGHT | Gravity.TOP);
    }

    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBoostBroadcast();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendBoostBroadcast() {
        Intent intent = new Intent("TYPE_ONE_KEY_BOOST");
        // sendBroadcastSync runs the registered receivers before it returns, so they have handled
        // the boost before finish is called.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        finish();
    }

    private void showSizeText() {
        // Expects size to be non-null and to end with the two-character unit "MB". Only those last
        // two characters are drawn at half the text size, so in "120MB" the number stays full size
        // and "MB" shrinks.
        SpannableString string = new SpannableString(size);
        string.setSpan(new AbsoluteSizeSpan((int) (memoryText.getTextSize() * 0.5f)),
                string.length() - "MB".length(), string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        memoryText.setText(string);
    }

    private void findViews() {
        okButton = findViewById(R.id.rbtn_ok);
        memoryText = findViewById(R.id.tv_memory);
        closeButton = findViewById(R.id.iv_close);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            size = intent.getStringExtra("intent_key_size");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the no-animation resource for both the enter and the exit transition.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(context);
    }
}
