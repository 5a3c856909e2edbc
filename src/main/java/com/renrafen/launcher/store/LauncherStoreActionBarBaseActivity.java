/*
 * Base store activity that replaces the support action bar with a custom view holding a back
 * image, a title and a dialog button. Subclasses implement onActionBarBack, which runs before the
 * activity closes from either the back image or the system back key. Title changes are copied into
 * the custom title view, and page resume and pause are reported to PageTracker.
 */
package com.renrafen.launcher.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.stats.tracker.PageTracker;

public abstract class LauncherStoreActionBarBaseActivity extends AppCompatActivity {
    private TextView titleView;
    private Button dialogButton;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setElevation(0);
            actionBar.setDisplayShowCustomEnabled(true);
            // Only runs when a support action bar exists; otherwise titleView and dialogButton
            // stay null.
            View actionBarView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.store_action_bar,null);
            actionBar.setCustomView(actionBarView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
            actionBarView.findViewById(R.id.store_img_action_back).setOnClickListener((v)->{
                onActionBarBack();
                finish();
            });
            titleView = actionBarView.findViewById(R.id.store_text_action_title);
            CharSequence title = getTitle();
            // An empty activity title keeps the layout's own text.
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
            dialogButton = actionBarView.findViewById(R.id.store_button_action_dialog);
        }
    }

    /**
     * Returns null when the activity has no action bar.
     */
    public Button getDialogButton(){
        return dialogButton;
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        // Calls made before onCreate, or without an action bar, only set the activity title.
        if(titleView != null){
            titleView.setText(text);
        }
    }

    public abstract void onActionBarBack();

    @Override
    public void onBackPressed() {
        // Runs the subclass hook before the default back handling closes the activity.
        onActionBarBack();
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
