/*
 * Shows a placeholder ad card: an opaque yellow frame with one centred button of fixed text. It is
 * built once in the constructor, and press and gesture handling come from CustomItemView.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public class AdCardView extends CustomItemView {

    private Context context;

    public AdCardView(Context context) {
        this(context,null);
    }

    public AdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // 0xffffff00 in ARGB is opaque yellow, and it fills the whole card behind the button.
        setBackgroundColor(0xffffff00);
        Button view = new Button(context);
        view.setText("这是测试广告卡片");

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(view,params);
    }

}
