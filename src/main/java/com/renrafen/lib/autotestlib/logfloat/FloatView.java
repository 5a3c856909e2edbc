/*
 * The overlay's content view. It inflates the float window layout, keeps the list of LogBeans
 * shown and an adapter over it, and appends entries as they arrive, scrolling to the newest one.
 * Both buttons detach the overlay through FloatManager, and the close button also sets
 * AutoTestManger.sOpenTest to false so logging stops.
 */
package com.renrafen.lib.autotestlib.logfloat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.autotestlib.LogBean;
import com.renrafen.lib.autotestlib.R;

import java.util.ArrayList;
import java.util.List;

public class FloatView extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private FrameLayout mWindowLayout;
    private Button mClearButton;
    private Button mCloseButton;
    private ListView mLogList;
    /**
     * The adapter receives this same list, so appending here is enough once notifyDataSetChanged
     * is called.
     */
    private List<LogBean> mLogs;
    public LogAdapter adapter;
    private FloatManager mFloatManager;

    public FloatView(Context context, FloatManager floatManager) {
        super(context);
        mContext = context;
        mFloatManager = floatManager;
        LayoutInflater.from(context).inflate(R.layout.float_window, this);
        mWindowLayout = findViewById(R.id.window_layout);
        mClearButton = findViewById(R.id.clear_log);
        mCloseButton = findViewById(R.id.close_log_btn);
        mLogList = findViewById(R.id.log_list);
        mLogs = new ArrayList<>();
        adapter = new LogAdapter(mContext, mLogs);
        mLogList.setAdapter(adapter);
        mClearButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    public void addLog(LogBean log) {
        // Shows the inner layout again if it was set to GONE.
        if (mWindowLayout.getVisibility() == View.GONE) {
            mWindowLayout.setVisibility(View.VISIBLE);
        }
        mLogs.add(log);
        adapter.notifyDataSetChanged();
        // size - 1 is the index of the entry just added.
        mLogList.smoothScrollToPosition(mLogs.size() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_log:
                // After removal, the next logged event creates a new FloatView whose list starts
                // empty.
                mFloatManager.removeFloatView(mContext);
                break;
            case R.id.close_log_btn:
                // Besides detaching the window, this makes AutoTestManger.logEvent skip all later
                // events in this process.
                if (mFloatManager != null && mContext != null) {
                    mFloatManager.removeFloatView(mContext);
                    AutoTestManger.sOpenTest = false;
                }

                break;
        }
    }
}
