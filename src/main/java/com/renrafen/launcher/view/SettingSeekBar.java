/*
 * Shows a titled seek bar whose position snaps to discrete steps, each step meaning 10 percent
 * above a base of 70 percent. A user drag is converted to a step and snapped back onto that step's
 * position. When the step changes, the value label is updated and the listener is notified.
 * setPercent works the other way, from percent to step and position, without notifying.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;

public class SettingSeekBar extends FrameLayout{
    private Context context;

    private TextView titleView;

    private TextView valueView;

    private AppCompatSeekBar seekBar;

    private int currentStep;

    /**
     * Two of these units span one step. stepToProgress multiplies by 2 and truncates, so step 3
     * sits at progress 49.
     */
    private final float stepSize = 8.333333F;

    private OnPercentChangedListener listener;

    public SettingSeekBar(Context context) {
        this(context, null);
    }

    public SettingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        View.inflate(context, R.layout.setting_seekbar, this);
        titleView = findViewById(R.id.text_setting_seekbar_title);
        valueView = findViewById(R.id.text_setting_seekbar_value);
        seekBar = findViewById(R.id.sb_setting_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Example: a drag to 60 gives step 7, then realStep ceil(3.5) = 4, snapped
                    // progress 66, value 11 and so 1.1, shown as 110%.
                    int step = (int) (progress / stepSize);
                    int realStep = (int) Math.ceil(step / 2f);
                    // setProgress called from code reports fromUser false, so this snap does not
                    // re-enter the branch.
                    seekBar.setProgress(stepToProgress(realStep));
                    // Only step changes reach the listener, so small moves within one step do not
                    // notify it again.
                    if (realStep != currentStep) {
                        currentStep = realStep;
                        int newValue = currentStep + 7;
                        float newPercent = newValue / 10.0f;
                        setValueText(newPercent);
                        if (listener != null) {
                            listener.onPercentChanged(newPercent);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setPercent(1.0f);
    }

    private void setValueText(float percent) {
        valueView.setText(((int) (percent * 100)) + "%");
    }

    private int stepToProgress(int step) {
        return (int) (step * stepSize * 2);
    }

    public void setPercent(float percent) {
        setValueText(percent);
        currentStep = (int)(percent * 10 - 7);
        seekBar.setProgress(stepToProgress(currentStep));
    }

    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setOnPercentChangedListener(OnPercentChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPercentChangedListener {
        void onPercentChanged(float percent);
    }
}
