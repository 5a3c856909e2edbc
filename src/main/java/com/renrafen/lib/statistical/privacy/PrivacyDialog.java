/*
 * Builds a modal consent dialog in one of two modes fixed at construction: a GDPR prompt with
 * accept and refuse actions, or a privacy-policy notice with a single confirm button. Each action
 * writes the user's choice to StatisticalLibPreference and then dismisses the dialog, so a dismiss
 * listener learns the outcome by reading that stored flag. The layout is filled in from the
 * constructor, so the mode and description must be known before the dialog exists.
 */
package com.renrafen.lib.statistical.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renrafen.lib.statistical.R;
import com.renrafen.lib.statistical.StatisticalLibPreference;

public class PrivacyDialog extends Dialog {

    /**
     * Kept so the click handlers can write to the preferences.
     */
    private Context context;

    private boolean gdprMode = true;

    private int policyDescRes = -1; // 外部重置desc的id

    /**
     * Only the first extra resource id is kept and any others are ignored; passing none leaves the
     * -1 marker. Both fields are set before initViews because it reads them.
     */
    public PrivacyDialog(Context context, int themeResId, boolean isGdpr, int... policyDescRes) {
        super(context, themeResId);
        this.context = context;
        gdprMode = isGdpr;
        if (policyDescRes != null && policyDescRes.length > 0){
            this.policyDescRes = policyDescRes[0];
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_privacy_dialog);
        TextView actionNo = findViewById(R.id.privacy_dialog_action_no);
        TextView title = findViewById(R.id.privacy_dialog_title);
        TextView descTv = findViewById(R.id.privacy_dialog_desc_tv);
        Button confirmButton = findViewById(R.id.bg_privacy_dialog_btn);
        descTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        if(gdprMode) {
            // gdpr模式
            title.setText(R.string.gdpr_dialog_title);
            descTv.setText(R.string.gdpr_dialog_desc);
            actionNo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            actionNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticalLibPreference.setUserRefusedDataCollection(context, true);
                    dismiss();
                }
            });
            confirmButton.setText(R.string.privacy_dialog_action_yes);
        }else {
            // 隐私政策模式
            title.setText(R.string.privacy_policy_dialog_title);
            if(policyDescRes != -1) { // 如果外部重新赋予text
                descTv.setText(policyDescRes);
            }else {
                descTv.setText(R.string.privacy_dialog_desc);
            }
            actionNo.setVisibility(View.GONE);
            findViewById(R.id.privacy_dialog_action_no_desc).setVisibility(View.GONE);
            confirmButton.setText("OK");
        }
        // This runs before any click, so a GDPR dialog closed with the back key, with neither
        // action pressed, leaves the refusal in place; policy mode writes nothing here.
        if(!StatisticalLibPreference.hasGdprChoice(context)){
            if(gdprMode){
                // 尚未保存选择时, 默认记为拒绝
                StatisticalLibPreference.setUserRefusedDataCollection(context, true);
            }
        }
        // Shared by both modes: confirming clears the refusal flag, even in policy mode, where it
        // replaces any earlier refusal.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticalLibPreference.setUserRefusedDataCollection(context, false);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), so the dialog is centred and
        // stretched to the full screen width, with its height following its content.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
