/*
 * Shows the enable screen. When its open button is tapped, it returns RESULT_OK with the boolean
 * extra enable_result set to true to the caller that started it for a result, then closes. Leaving
 * any other way returns no data.
 */
package com.renrafen.launcher.bluray;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.tools.ToolUtils;

public class BluRayEnableActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluray_enable);
        ToolUtils.setStatusBarTransparent(this);
        setupOpenButton();
    }

    private void setupOpenButton() {
        final Button openButton = findViewById(R.id.blu_ray_open_btn);
        openButton.setOnClickListener(v -> {
            final Intent res = new Intent();
            res.putExtra("enable_result", true);
            setResult(Activity.RESULT_OK, res);
            finish();
        });
    }
}
