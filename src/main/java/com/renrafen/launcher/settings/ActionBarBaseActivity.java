/*
 * Serves as the base for the settings screens: it fills the support action bar with a custom
 * layout holding a back button and a title. Both the toolbar back button and the system back key
 * call onNavigateBack before the screen closes. Resume and pause are reported to PageTracker. The
 * title shown at creation is getTitle(), and later setTitle calls update it.
 */
package com.renrafen.launcher.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.stats.tracker.PageTracker;

public abstract class ActionBarBaseActivity extends AppCompatActivity {

    /**
     * Stays null when the activity has no support action bar, which is why setTitle checks it.
     */
    private TextView titleView;

    /**
     * Subclasses run their leave-screen work here; it is called before finish or the default back
     * handling.
     */
    public abstract void onNavigateBack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // The layout is inflated without a parent, so its size comes from the MATCH_PARENT
            // params given to setCustomView.
            View layout = inflater.inflate(R.layout.common_action_bar, null);
            actionBar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            layout.findViewById(R.id.img_action_back).setOnClickListener(v -> {
                onNavigateBack();
                finish();
            });
            titleView = layout.findViewById(R.id.text_action_title);
            CharSequence title = getTitle();
            // An empty title leaves the text the layout already holds.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    protected void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before onCreate has inflated the bar, or without a bar, only the activity's own title
        // changes.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        onNavigateBack();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
