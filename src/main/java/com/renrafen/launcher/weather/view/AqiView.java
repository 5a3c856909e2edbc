/*
 * Shows an air-quality index as a number, a category title in upper case, an icon, a text colour
 * and a pointer slid along a table of colour bands. setAqi drives everything through updateAqi,
 * which must run updateTitle first because it computes level, and the icon choice reads level.
 * Then it colours the number and schedules the pointer move. A value of zero or less hides the
 * whole view.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;

public class AqiView extends LinearLayout {

    private ImageView pointer;
    private TextView aqiText;
    private TextView sensitiveTitle;
    private ImageView aqiPic;
    private LinearLayout aqiTable;
    private RelativeLayout bottomAnimLayout;

    private int aqi;
    private int level;
    private Context context;

    public AqiView(Context context) {
        super(context);
        initView(context);
    }

    public AqiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AqiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Stays hidden until setAqi receives a positive value.
        setVisibility(GONE);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_aqi, this);
        aqiTable = findViewById(R.id.ll_aqi_table);
        pointer = findViewById(R.id.img_pointer);
        aqiText = findViewById(R.id.text_aqi);
        aqiPic = findViewById(R.id.img_aqi_pic);
        bottomAnimLayout = findViewById(R.id.ll_bottom_anim);
        sensitiveTitle = findViewById(R.id.text_sensitive_title);
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
        updateAqi();
    }

    private void updateAqi() {
        if (aqi > 0) {
            aqiText.setText(String.valueOf(aqi));
            updateTitle();

            switch (level) {
                case 0:
                case 1:
                    aqiPic.setImageResource(R.drawable.ic_running);
                    break;
                case 2:
                case 3:
                    aqiPic.setImageResource(R.drawable.ic_mask);
                    break;
                case 4:
                case 5:
                    aqiPic.setImageResource(R.drawable.ic_unhealthy);
                    break;
                default:
                    aqiPic.setImageResource(R.drawable.ic_running);
                    break;
            }
            updateColor();
            updatePointer(pointer);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private void updateColor() {

        int[] colors = getResources().getIntArray(R.array.aqi_colors);
        int count = aqiTable.getChildCount();
        // The table's children and the colour array must match in count, or every update throws,
        // so the colour bands and table cells stay paired.
        if (count != colors.length) {
            throw new RuntimeException("error count ,must be color count == layout count,now is " + colors.length + ":" + count);
        }

        // The last colour covers AQI above 300.
        int color = colors[colors.length - 1];

        // The upper bounds are inclusive. For example, 120 falls in the third band and uses
        // colors[2].
        if (aqi >= 0 && aqi <= 50) {
            color = colors[0];
        } else if (aqi > 50 && aqi <= 100) {
            color = colors[1];
        } else if (aqi > 100 && aqi <= 150) {
            color = colors[2];
        } else if (aqi > 150 && aqi <= 200) {
            color = colors[3];
        } else if (aqi > 200 && aqi <= 300) {
            color = colors[4];
        }
        aqiText.setTextColor(color);
    }


    private void updateTitle() {
        // Buckets of 50 with inclusive upper bounds give levels 0 to 5: 1–50, 51–100, 101–150,
        // 151–200, 201–300, and above 300. For example, 50 gives 1 and then 0 after the next step,
        // while 51 stays at 1.
        level = aqi / 50;

        if (aqi % 50 == 0 && aqi > 0) {
            level = level - 1;
        }

        // This merges 201–300 into one level. For example, 250 gives 5 and becomes 4, and 300
        // gives 6, then 5, then 4.
        if (level > 4) {
            level = level - 1;
        }

        // Anything above 300 ends at 5. For example, 400 goes 8, 7, 6, then 5. The titles array
        // therefore needs at least six entries.
        if (level > 5) {
            level = 5;
        }

        String[] titles = getResources().getStringArray(R.array.aqi_titles);
        String title = titles[level];
        sensitiveTitle.setText(title.toUpperCase());
    }

    private void updatePointer(View indicator) {

        // The pointer's scale spans 0–400, so larger values pin it at the right end.
        int position = aqi <= 400 ? aqi : 400;

        // Widths are read inside the delayed task because a view reports 0 width before layout.
        aqiTable.postDelayed(() -> {

            int size = aqiTable.getWidth();

            // The product is divided as integers before becoming a float. For example, a 350 px
            // table and an AQI of 50 give 17500 / 400 = 43.
            float offsetX = (position * size) / 400;

            // Shifts left by half the pointer width so the pointer's centre sits on the value. For
            // example, 43 with a 20 px pointer becomes 33.
            offsetX = offsetX - (pointer.getWidth() / 2);

            indicator.setTranslationX(offsetX);
        }, 800);

    }
}
