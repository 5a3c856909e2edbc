/*
 * Shows a guide that leads the user to a keyboard app and logs analytics when it pops up, when the
 * action is pressed and when it is closed. If the package is installed, the action enables the
 * keyboard skin and opens the app; otherwise it opens that package's store page. The constructor
 * inflates the layout and wires text and clicks at once. Callers must open the dialog with
 * showFrom(from), because plain show() throws, and the source stored there is attached to every
 * event. The nested view draws the guide artwork with a skin-supplied explain image inside it.
 */
package com.renrafen.launcher.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.view.StrokeGradientBtn;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.matrix.MatrixSkins;

import java.util.HashMap;
import java.util.Map;

public class KeyboardGuideDialog extends Dialog {
    private View contentView;
    private StrokeGradientBtn actionButton;
    private View closeButton;
    private TextView contentText;

    private String source;

    public KeyboardGuideDialog(Context context) {
        super(context, R.style.KeyboardGuideDialogStyle);
        setUp();
    }

    private void setUp() {
        Window window = getWindow();
        if (window != null) {
            // FLAG_ALT_FOCUSABLE_IM inverts how the window's focusability affects its interaction
            // with the input method.
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // The order matters: findViews needs the inflated contentView, and bindText and bindClicks
        // need the views it finds.
        inflateLayout();
        findViews();
        bindText();
        bindClicks();
        // Not cancelable, so back does not close it; only the close and action buttons dismiss it.
        setCancelable(false);
    }

    private void findViews() {
        actionButton = contentView.findViewById(R.id.sgb_action_try_keyboard);
        closeButton = contentView.findViewById(R.id.iv_keyboard_guide_close);
        contentText = contentView.findViewById(R.id.tv_keyboard_guide_content);
    }

    private void bindText() {
        // Checked once at construction, so the texts reflect install state at that moment; the
        // click handler checks again when pressed.
        if (ToolUtils.isAppInstalled(getContext(), "com.melon.android.keyboard")) {
            contentText.setText(R.string.keyboard_guide_des_apply);
            actionButton.setText(R.string.keyboard_guide_btn_apply);
        } else {
            contentText.setText(R.string.keyboard_guide_des_download);
            actionButton.setText(R.string.keyboard_guide_btn_download);
        }
    }

    private void bindClicks() {
        actionButton.setOnClickListener(v -> {
            // The same skin id is later sent to the keyboard app as theme_id by openKeyboardApp.
            MatrixSkins.setSkinEnabled(getContext(), MatrixSkins.SkinType.KEYBOARD,
            SkinLoader.getInstance(getContext()).getUniqueIndicationExtraMatrix(MatrixSkins.SkinType.KEYBOARD.getSkinName()));
            Map<String, String> params = new HashMap<>();
            params.put("from", source);
            if (ToolUtils.isAppInstalled(getContext(), "com.melon.android.keyboard")) {
                openKeyboardApp();
                params.put("to", "download");
            } else {
                DownloadAppManager.getInstance().openAppPage(
                        getContext(),
                        "com.melon.android.keyboard",
                        "keyboard_guide"
                );
                params.put("to", "apply");
            }
            dismiss();
            AnalyticsEvents.logEvent("keyboard_gu_try_cli", params);
        });
        closeButton.setOnClickListener(v -> {
            dismiss();
            Map<String, String> params = new HashMap<>();
            params.put("from", source);
            AnalyticsEvents.logEvent("keyboard_gu_clo_cli", params);
        });
    }

    private void openKeyboardApp() {
        try {
            Intent openKeyboardIntent = new Intent("com.melon.android.keyboard.ui.keyboardMain");
            // NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP with
            // CLEAR_TOP reuses an existing instance at the top of its task.
            openKeyboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openKeyboardIntent.putExtra("theme_id", SkinLoader.getInstance(getContext())
                .getUniqueIndicationExtraMatrix(MatrixSkins.SkinType.KEYBOARD.getSkinName()));
            openKeyboardIntent.putExtra("show_keyboard", false);
            openKeyboardIntent.putExtra("from", "AceLauncher");
            getContext().startActivity(openKeyboardIntent);
        } catch (ActivityNotFoundException err) {
            err.printStackTrace();
        }
    }

    private void inflateLayout() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_keyboard_guide, null);
        setContentView(contentView);
    }

    @Override
    public void show() {
        // Blocks plain show() so that every popup goes through showFrom and carries a source.
        throw new IllegalArgumentException("must use show(String)");
    }

    public void showFrom(String from) {
        // source is set after showing, but click handlers run later on the same thread, so they
        // always see it.
        super.show();
        this.source = from;
        Map<String, String> params = new HashMap<>();
        params.put("from", source);
        AnalyticsEvents.logEvent("keyboard_gu_pop", params);
    }

    /**
     * Fixed-aspect view that draws the guide background and, when the skin supplies one, an
     * explain image placed inside it.
     */
    public static class KeyboardGuideView extends View {
        Drawable background;
        Drawable explainDrawable;

        public KeyboardGuideView(Context context) {
            this(context,null);
        }

        public KeyboardGuideView(Context context, AttributeSet attrs) {
            super(context, attrs);

            loadDrawables(attrs);
        }

        public KeyboardGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs);
        }

        private void loadDrawables(AttributeSet attrs) {
            background = ContextCompat.getDrawable(getContext(), R.drawable.bg_keyboard_guide);
            explainDrawable = SkinLoader.getInstance(getContext()).getExplainDrawableExtraMatrix(MatrixSkins.SkinType.KEYBOARD.getSkinName());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Height is the width times 1100/1080, truncated; for example, 1080 gives 1100 and 720
            // gives 733.
            int desiredHeight = (int) (getMeasuredWidth() * 1100f / 1080);
            setMeasuredDimension(getMeasuredWidth(), desiredHeight);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            background.setBounds(0, 0, w, h);
            if (explainDrawable != null) {
                // Bounds are fractions of the view size; for 1080 by 1100 they come to left 240,
                // top 273, right 846, bottom 879.
                explainDrawable.setBounds((int)(0.22222222f * w), (int)(0.24818182f * h),
                        (int)(0.78333336f * w), (int)(0.79909090f * h));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The explain image is drawn first and the background is painted over it.
            if (explainDrawable != null) {
                explainDrawable.draw(canvas);
            }

            background.draw(canvas);
        }
    }
}
