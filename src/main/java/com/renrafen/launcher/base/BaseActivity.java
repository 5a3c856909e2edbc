/*
 * Activity subclass whose getContext and getActivity both return the instance itself.
 */
package com.renrafen.launcher.base;

import android.app.Activity;
import android.content.Context;

public class BaseActivity extends Activity {


    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}
