/*
 * Shows a three-page swipeable guide whose pages are inflated up front into a list, which a simple
 * PagerAdapter hands to the ViewPager by identity. The next buttons on the first two pages move to
 * the following page, while each close icon and the final OK button finish the activity. The
 * finish override records in BluRayPrefs that the guide has been shown, which lets BluRayActivity
 * skip the guide on later enables.
 */
package com.renrafen.launcher.bluray;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.tools.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class BluRayGuideActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private List<View> pages;
    private Activity activity;

    /**
     * Starts the guide without a request code, so no result reaches the caller's onActivityResult.
     */
    public static void start(final Activity activity) {
        final Intent intent = new Intent(activity, BluRayGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluray_guide);
        activity = this;
        ToolUtils.setStatusBarTransparent(activity);
        initViewPager();
    }

    private void initViewPager() {
        pages = new ArrayList<>();
        createGuidePages();
        viewPager = findViewById(R.id.bluray_guide_vp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            // Pages are prebuilt, so instantiating only attaches the stored view and returns that
            // same view as the key that isViewFromObject compares by reference.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the view but keeps it in the list, so the same page can be re-added
                // when the user swipes back.
                container.removeView(pages.get(position));
            }
        });
    }

    private void createGuidePages() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View guideView1 = inflater.inflate(R.layout.bluray_guide_one, viewPager, false);
        // Each page gets top padding equal to the status bar height, because the status bar was
        // made transparent in onCreate and would otherwise cover the page content.
        int barHeight = ToolUtils.getStatusBarHeight(activity);
        guideView1.setPadding(0, barHeight, 0, 0);

        final View guideView2 = inflater.inflate(R.layout.bluray_guide_two, viewPager, false);
        guideView2.setPadding(0, barHeight, 0, 0);

        final View guideView3 = inflater.inflate(R.layout.bluray_guide_three, viewPager, false);
        guideView3.setPadding(0, barHeight, 0, 0);

        final Button guideViewNext1 = guideView1.findViewById(R.id.btn_next1);
        final ImageView closeIv1 = guideView1.findViewById(R.id.iv_close);
        final ImageView closeIv2 = guideView2.findViewById(R.id.iv_close);
        final ImageView closeIv3 = guideView3.findViewById(R.id.iv_close);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        closeIv1.setOnClickListener(onClickListener);
        closeIv2.setOnClickListener(onClickListener);
        closeIv3.setOnClickListener(onClickListener);
        guideViewNext1.setOnClickListener(v -> viewPager.setCurrentItem(1, true));

        final Button guideViewNext2 = guideView2.findViewById(R.id.btn_next2);
        guideViewNext2.setOnClickListener(v -> viewPager.setCurrentItem(2, true));
        final Button guideViewOk3 = guideView3.findViewById(R.id.btn_ok);
        guideViewOk3.setOnClickListener(onClickListener);

        // The order in the list sets page positions 0, 1 and 2, which the setCurrentItem targets
        // of the next buttons depend on.
        pages.add(guideView1);
        pages.add(guideView2);
        pages.add(guideView3);

    }

    @Override
    public void finish() {
        // Runs for each exit that goes through finish, including the close icons, the OK button
        // and the default back handling.
        if (!BluRayPrefs.isBlueGuideShown(activity)) {
            BluRayPrefs.setBlueGuideShown(activity, true);
        }
        super.finish();
    }
}
