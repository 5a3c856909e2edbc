/*
 * Shows a rating prompt where the user picks one to five stars, then opens either an email
 * composer for ratings below five or the app's page for five. The static show methods build and
 * display the dialog and record the show time. onCreate counts each showing, sends a show event
 * and wires the buttons. The inner StarRatingView feeds touches through RatingListener into
 * updateRating, which clamps the value and swaps the face, texts and submit state. onClick ends
 * the flow, turning off future guide prompts on submit or on the never choice.
 */
package com.renrafen.launcher.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.feature.FeatureFlag;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.tools.ToolUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RatingDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private String source;

    private TextView posButton;
    private TextView negButton;
    private ImageView ratingFace;
    private TextView headView, descView;

    /**
     * Current clamped star count, 0 until a star is picked; read by the submit event and
     * sendFeedbackEmail.
     */
    private int rating = 0;
    private StarRatingView starView;

    /**
     * Total showings counted by FeatureFlag, including this one once onCreate has run.
     */
    private int timesShown = 0;

    public RatingDialog(Context context, String source) {
        super(context);
        this.context = context;
        this.source = source;
    }

    public static void show(Context context, String source) {
        show(context, source, null);
    }

    public static void show(Context context, String source, DialogInterface.OnDismissListener listener) {
        // Nothing is shown, tracked or timestamped when canShowDialog refuses the context.
        if (DisplayUtils.canShowDialog(context)) {
            RatingDialog dialog = new RatingDialog(context, source);
            // Dialog.show runs onCreate on its first call, so the views exist before the dismiss
            // listener is attached.
            dialog.show();
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            } else {
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
            // The show time is stored on every successful show, whatever the source.
            LauncherPrefs.setGuideRatingLastShowTime(context, System.currentTimeMillis());
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup mainView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);
        ratingFace = mainView.findViewById(R.id.img_rating_face);
        headView = mainView.findViewById(R.id.text_rating_dialog_head);
        descView = mainView.findViewById(R.id.text_rating_dialog_desc);
        negButton = mainView.findViewById(R.id.text_ask_dialog_neg);
        posButton = mainView.findViewById(R.id.text_ask_dialog_pos);
        negButton.setOnClickListener(this);
        posButton.setOnClickListener(this);
        mainView.findViewById(R.id.img_guide_rating_dialog_close).setOnClickListener(this);

        // Incrementing before reading makes the first showing count as 1, so the never label first
        // appears on the second showing.
        FeatureFlag.FUNCTION_RATING_DIALOG.addCount(context);
        timesShown = FeatureFlag.FUNCTION_RATING_DIALOG.getCount(context);
        trackStep(0);

        // The guide source gets never after its first showing and later on its first showing;
        // every other source gets cancel.
        if (shouldShowNeverButton()) {
            negButton.setText(R.string.never);
        } else if (source.equals("guide")) {
            negButton.setText(R.string.later);
        } else {
            negButton.setText(R.string.cancel);
        }
        posButton.setText(R.string.submit);

        starView = new StarRatingView(context);
        starView.setOnRatingListener(new RatingListener() {
            @Override
            public void onRatingChanged(int value) {
                updateRating(value);
            }
        });
        ViewGroup parent = (ViewGroup) ratingFace.getParent();
        // The stars go directly after the face image in the same parent.
        parent.addView(starView, parent.indexOfChild(ratingFace) + 1);

        // Starting at 0 shows the neutral face and texts and keeps submit disabled until a star is
        // picked.
        updateRating(0);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        setContentView(mainView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog takes three quarters of the screen width, e.g. 810 px on a 1080 px
            // screen, and only the height its content needs.
            params.width = (int) (width * 0.75);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * Steps 0, 1 and 2 map to the show, submit and negative events. Every event carries the source
     * and the show count, only submit adds the rating, and any other step leaves event null so
     * nothing is sent.
     */
    private void trackStep(int step) {
        String event = null;
        Map<String, String> params = new HashMap<>();
        switch (step) {
            case 0:
                event = "rating_guide_show";
                break;
            case 1:
                event = "rating_guide_submit";
                params.put("RATING", String.valueOf(rating));
                break;
            case 2:
                event = "rating_guide_negative";
                break;
        }
        params.put("FROM", source);
        params.put("TIMES", String.valueOf(timesShown));
        if (event != null && !event.isEmpty()) {
            StatisticalManager.getInstance().send(context, event, params);
        }
    }

    private boolean shouldShowNeverButton() {
        // onCreate uses this for the label and onClick for the matching behaviour, so the two
        // agree.
        return timesShown > 1 && source.equals("guide");
    }

    private void updateRating(int rating) {
        // Clamps into 0..5; a drag past the star view's right edge can report 6, which is stored
        // here as 5.
        if (rating < 0) {
            rating = 0;
        }
        if (rating > 5) {
            rating = 5;
        }
        this.rating = rating;

        int imgRes = 0;
        int txtHeadRes = 0;
        int txtDescRes = 0;
        // Ratings 1 to 3 share the dislike face, 0 and 4 the normal face, and only 5 gets the love
        // face; 1 to 4 share one description.
        switch (rating) {
            case 0:
                imgRes = R.drawable.bg_rating_normal;
                txtHeadRes = R.string.rating_0_head;
                txtDescRes = R.string.rating_0_desc;
                break;
            case 1:
                imgRes = R.drawable.bg_rating_dislike;
                txtHeadRes = R.string.rating_1_head;
                txtDescRes = R.string.rating_1234_desc;
                break;
            case 2:
                imgRes = R.drawable.bg_rating_dislike;
                txtHeadRes = R.string.rating_2_head;
                txtDescRes = R.string.rating_1234_desc;
                break;
            case 3:
                imgRes = R.drawable.bg_rating_dislike;
                txtHeadRes = R.string.rating_3_head;
                txtDescRes = R.string.rating_1234_desc;
                break;
            case 4:
                imgRes = R.drawable.bg_rating_normal;
                txtHeadRes = R.string.rating_4_head;
                txtDescRes = R.string.rating_1234_desc;
                break;
            case 5:
                imgRes = R.drawable.bg_rating_love;
                txtHeadRes = R.string.rating_5_head;
                txtDescRes = R.string.rating_5_desc;
                break;
        }
        ratingFace.setImageResource(imgRes);
        headView.setText(txtHeadRes);
        descView.setText(txtDescRes);
        // Because submit stays disabled at 0, sendFeedbackEmail only sees ratings 1 to 5.
        posButton.setEnabled(rating != 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_ask_dialog_neg) {
            // Only the never choice turns off future guide prompts; later or cancel leaves them
            // on.
            if (shouldShowNeverButton()) {
                LauncherPrefs.setShouldShowGuideRating(context, false);
            }
            trackStep(2);
            dismiss();

        } else if (id == R.id.text_ask_dialog_pos) {
            // Any submitted rating turns off future guide prompts. The follow-up after dismiss
            // starts from the stored context, not the dialog.
            LauncherPrefs.setShouldShowGuideRating(context, false);
            dismiss();
            trackStep(1);
            sendFeedbackEmail();

        } else if (id == R.id.img_guide_rating_dialog_close) {
            // The close icon only dismisses: no event is sent and the prompt setting is unchanged.
            dismiss();
        }
    }

    private void sendFeedbackEmail() {
        // Below five, a mail composer opens with the app name and version in the subject and the
        // device model, OS release and display language in the body; five opens the app's page
        // through DownloadAppManager, tagged rating.
        if (rating < 5) {
            try {
                Locale current = context.getResources().getConfiguration().locale;
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + "feedback@launcher.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - \t"
                        + DisplayUtils.getVersionName(context) + " Rating");
                intent.putExtra(Intent.EXTRA_TEXT, "Device:" + Build.MODEL + "\n"
                        + "Android OS:" + Build.VERSION.RELEASE + "\n"
                        + "Language:" + current.getDisplayLanguage() + "\n\n");
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showTextRes(R.string.need_install_email);
            }

        } else {
            DownloadAppManager.getInstance().openAppPage(context, context.getPackageName(), "rating");

        }
    }

    /**
     * Draws five stars in a row and turns touches into a 1-based star count, reporting each change
     * to its listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private static class StarRatingView extends View {

        private Context context;

        private Drawable starOn;
        private Drawable starOff;
        private RatingListener listener;
        private int rating;
        private final int maxStars = 5;
        private int starSize;
        private int starGap;
        private int padding;
        private int width;
        private int height;
        private Rect bounds = new Rect();

        public StarRatingView(Context context, AttributeSet set) {
            super(context, set);
            init();
        }

        public StarRatingView(Context context) {
            this(context, null);
        }

        private void init() {
            context = getContext();
            starOn = getResources().getDrawable(R.drawable.ic_star_on);
            starOff = getResources().getDrawable(R.drawable.ic_star_off);
            starSize = ToolUtils.dpToPx(context, 30f);
        }

        void setOnRatingListener(RatingListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            padding = ToolUtils.dpToPx(context, 8f);
            // The spare width is split into six equal gaps around and between the five stars, e.g.
            // width 810 and star size 90 leave 360, giving gaps of 60.
            height = padding * 2 + starSize;
            starGap = (width - starSize * maxStars) / (maxStars + 1);
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    handleTouch(event);
                    break;
            }
            // Returning true for every event keeps the move events that follow a down coming, so
            // dragging updates the rating.
            return true;
        }

        private void handleTouch(MotionEvent event) {
            // Touches outside a band inset by half the padding at top and bottom leave place at -1
            // and change nothing. Horizontally the width is cut into five equal slices, e.g. width
            // 810 gives slices of 162, and x = 400 falls in slice 2, rating 3.
            int place = -1;
            int top = padding / 2;
            int bottom = height - top;
            float part = width / 5f;
            float x = event.getX();
            float y = event.getY();
            if (y >= top && y <= bottom) {
                int slice = (int) (x / part);
                place = slice + 1;
            }
            // Redraw and notify only when the value changes, so moves within one slice do not fire
            // the listener again.
            if (place >= 0 && place != rating) {
                rating = place;
                invalidate();
                if (listener != null) {
                    listener.onRatingChanged(rating);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int left;
            int right;
            int top = padding;
            int bottom = padding + starSize;
            for (int i = 0; i < maxStars; i++) {
                // Star i starts after i+1 gaps and i stars, e.g. gap 60 and size 90 put the third
                // star (i = 2) at 390 to 480.
                left = starGap * (i + 1) + starSize * i;
                right = left + starSize;
                bounds.set(left, top, right, bottom);
                if (i < rating) {
                    starOn.setBounds(bounds);
                    starOn.draw(canvas);
                } else {
                    starOff.setBounds(bounds);
                    starOff.draw(canvas);
                }
            }
        }
    }

    /**
     * Carries each new star count from StarRatingView to the dialog.
     */
    private interface RatingListener {
        void onRatingChanged(int rating);
    }

}
