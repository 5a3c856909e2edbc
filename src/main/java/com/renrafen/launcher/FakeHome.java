package com.renrafen.launcher;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second home activity, enabled only for a moment: a new home makes the system ask again which
 * home to use. It is never meant to show and closes at once if started.
 */
public class FakeHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
