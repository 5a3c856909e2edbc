/*
 * Shows a placeholder settings screen with the shared action bar and a static layout.
 */
package com.renrafen.launcher.settings;

import android.os.Bundle;

import com.renrafen.launcher.lib.R;

public class ComingSoonActivity extends ActionBarBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);
    }

    /**
     * Leaving the screen needs no extra work, so the back hook is empty.
     */
    @Override
    public void onNavigateBack() {
        // Don't need to take any action here.
    }
}
