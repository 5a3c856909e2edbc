/*
 * Shows a full-screen dimmed guide to super privacy mode, with a connector line drawn from the
 * settings entry to the second tip. Construction inflates the layout, fills the first tip with the
 * current gesture text and wires two buttons. Each button removes the view from its parent and
 * notifies the registered listener at most once. Every layout pass rebuilds the connector path
 * from the children's positions, and dispatchDraw paints it on top of them. The view consumes
 * every touch so that nothing behind it reacts.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.launcher.hideapp.view.HideAppsContainerView;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.settings.PrivacySettingsActivity;
import com.renrafen.lib.tools.ToolUtils;

/**
 * 提示超级隐私模式操作的页面。
 */

public class SuperPrivacyModeGuideView extends RelativeLayout {

    private View gotItButton;
    private View tipsTwoView;
    private TextView tipsOneView;
    private View settingsView;

    /**
     * The connector from the settings view to the second tip is rebuilt in updateLinePath and
     * drawn in dispatchDraw.
     */
    private Path linePath = new Path();
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These hold the horizontal centre of the settings view and the vertical centre of the second
     * tip; the line turns its corner where they cross.
     */
    private float anchorX;
    private float anchorY;

    public SelfRemoveListener selfRemoveListener;

    public SuperPrivacyModeGuideView(Context context) {
        this(context, null);
    }

    public SuperPrivacyModeGuideView(Context context, AttributeSet set) {
        super(context, set);

        init();

    }

    private void init() {
        // The round cap makes the single point drawn at the end of the line appear as a round dot.
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.parseColor("#FF6EAFF2"));
        linePaint.setStyle(Paint.Style.STROKE);

        setupLayout();
        findViews();
        updateTips();
        bindListeners();
    }

    /**
     * Can be called again to re-read the gesture text into the first tip.
     */
    public void updateTips() {
        tipsOneView.setText(getResources().getString(R.string.super_privacy_mode_tips_one, HideAppsContainerView.getGestureTip(getContext())));
    }

    private void setupLayout() {
        // Top padding equal to the status bar height keeps the content below the status bar.
        setPadding(0, ToolUtils.getStatusBarHeight(getContext()), 0, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.hide_apps_super_privacy_mode_guide, this);
        setBackgroundColor(Color.parseColor("#E5011423"));
    }

    private void findViews() {
        gotItButton = findViewById(R.id.tv_super_privacy_mode_got_it);
        tipsTwoView = findViewById(R.id.tv_super_privacy_mode_tips_two);
        settingsView = findViewById(R.id.view_super_privacy_mode_settings);
        tipsOneView = findViewById(R.id.tv_super_privacy_mode_tips_one);
    }

    private void dismiss() {
        ViewParent parent = getParent();
        if (parent != null) {
            ViewGroup vg = (ViewGroup) parent;
            vg.removeView(this);
        }

        // The listener is cleared after it fires, so a later dismiss call will not notify it
        // twice.
        if (selfRemoveListener != null) {
            selfRemoveListener.onSelfRemoved();
        }

        selfRemoveListener = null;
    }

    private void bindListeners() {
        gotItButton.setOnClickListener(v -> dismiss());
        settingsView.setOnClickListener(v -> {
            dismiss();
            PrivacySettingsActivity.start(getContext(), PrivacySettingsActivity.StartSource.HIDE_SETTING);
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Child coordinates are valid only after layout, so the path is rebuilt here rather than
        // at construction.
        updateLinePath();
    }

    private void updateLinePath() {
        anchorX = settingsView.getX() + settingsView.getWidth() / 2;
        anchorY = tipsTwoView.getY() + tipsTwoView.getHeight() / 2;

        linePath.reset();
        linePath.moveTo(anchorX, settingsView.getBottom());
        linePath.lineTo(anchorX, anchorY);
        linePath.lineTo(tipsTwoView.getRight(), anchorY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the line and its end dot on top of the children.
        super.dispatchDraw(canvas);

        linePaint.setStrokeWidth(ToolUtils.dpToPx(getContext(), 2));
        canvas.drawPath(linePath, linePaint);

        linePaint.setStrokeWidth(ToolUtils.dpToPx(getContext(), 5));
        canvas.drawPoint(tipsTwoView.getRight(), anchorY, linePaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true whatever the children do consumes every touch, so views underneath never
        // receive it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    public void setOnSelfRemove(SelfRemoveListener listener) {
        selfRemoveListener = listener;
    }

    public interface SelfRemoveListener {
        void onSelfRemoved();
    }
}
