/*
 * Shows the consent dialogs and reports their outcome. showDialog creates a PrivacyDialog for a
 * live activity and records in StatisticalLibPreference that it was shown. On dismissal it reads
 * the refusal flag that the dialog wrote, pauses or resumes StatisticalManager, and passes a
 * numeric status to the caller's listener. checkGdprRegion decides whether the device counts as an
 * EEA user and caches that decision in preferences.
 */
package com.renrafen.lib.statistical.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.renrafen.lib.statistical.R;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class PrivacyManager {

    /**
     * Volatile so the double-checked lock in getInstance cannot hand another thread a partly built
     * instance.
     */
    private static volatile PrivacyManager instance;

    public static PrivacyManager getInstance() {
        if(instance == null) {
            synchronized (PrivacyManager.class){
                if(instance == null){
                    instance = new PrivacyManager();
                }
            }
        }
        return instance;
    }


    public void showGdprDialog(Activity context, IPrivacyDialogListener privacyDialogListener) {
        showDialog(context, privacyDialogListener, true);
    }

    public void showPolicyDialog(Activity context, IPrivacyDialogListener privacyDialogListener, int... policyDescRes) {
        showDialog(context, privacyDialogListener, false, policyDescRes);
    }

    /**
     * Depends only on the stored refusal flag; a GDPR dialog writes refusal as soon as it is built
     * if no choice was saved.
     */
    public boolean isPrivacyAccepted(Context context) {
        return !StatisticalLibPreference.isUserRefusedDataCollection(context);
    }

    public boolean checkGdprRegion(Context context){
        boolean isGdprRegion = true;
        // The answer is cached: the first call stores 1 or 2, and later calls return from the
        // stored value without looking at the locale again.
        int isEuArea = StatisticalLibPreference.getEeaUser(context);
        // 0: 未判断, 1: 欧盟地区, 2: 非欧盟地区
        if(isEuArea == 0){
            // This is a substring test on the comma-separated list. For country "FR" it matches,
            // stores 1 and returns true; for "US" it stores 2 and returns false. An empty country
            // code is contained in any string, so it counts as EEA.
            if("AT,BE,BG,CY,HR,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,CH,GB,IS,LI,NO".contains(Locale.getDefault().getCountry())){
                StatisticalLibPreference.setEeaUser(context, 1);
            }else{
                StatisticalLibPreference.setEeaUser(context, 2);
                isGdprRegion = false;
            }
        }else if(isEuArea == 1){
            isGdprRegion = true;
        }else{
            isGdprRegion = false;
        }
        return isGdprRegion;
    }

    private void showDialog(final Activity context, final IPrivacyDialogListener privacyDialogListener, final boolean isGdpr, final int... policyDescRes) {
        // A finishing activity gets no dialog, and the listener is told 1 at once.
        if(!context.isFinishing()) {
            PrivacyDialog dialog = new PrivacyDialog(context, R.style.privacy_dialog_style, isGdpr, policyDescRes);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            if (privacyDialogListener != null) {
                privacyDialogListener.onDialogShown();
            }
            // The policy dialog is marked shown as soon as it appears, while the GDPR dialog is
            // marked only in the dismiss listener below.
            if(!isGdpr) { // 显示隐私政策窗口
                StatisticalLibPreference.setPrivacyDialogShown(context);
            }
            // The stored refusal flag decides the outcome. Example: a GDPR dialog closed with the
            // back key and no saved choice keeps the refusal written at construction, so
            // StatisticalManager is paused and the listener gets 2. The policy dialog reports 4
            // either way but still pauses or resumes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(isGdpr) { // 显示gdpr窗口
                        StatisticalLibPreference.setGdprDialogShown(context);
                    }
                    // 关闭或打开内置事件
                    if (StatisticalLibPreference.isUserRefusedDataCollection(context)) { // 拒绝
                        // 关闭所有内置事件.
                        StatisticalManager.getInstance().onPause(context);
                        if (privacyDialogListener != null) {
                            if (isGdpr) {
                                privacyDialogListener.onDialogResult(2); // 用户拒绝了
                            } else {
                                privacyDialogListener.onDialogResult(4); // 隐私政策关闭
                            }
                        }
                    } else { // 同意
                        // 开启所有内置事件
                        StatisticalManager.getInstance().onResume(context);
                        if (privacyDialogListener != null) {
                            if (isGdpr) {
                                privacyDialogListener.onDialogResult(3); // 用户同意了
                            } else {
                                privacyDialogListener.onDialogResult(4); // 隐私政策关闭
                            }
                        }
                    }
                }
            });
        }else {
            if(privacyDialogListener != null) {
                privacyDialogListener.onDialogResult(1); // 窗口没有显示
            }
        }
    }

    // 1: 窗口没有显示, 2: 用户拒绝了, 3: 用户同意了, 4: 隐私政策关闭
    @Retention(RetentionPolicy.SOURCE)
    public @interface IDialogDismissedStatus{
    }

    /**
     * onDialogShown comes right after show(); onDialogResult comes later from the dismiss
     * listener, or at once with 1 when nothing was shown.
     */
    public interface IPrivacyDialogListener{
        void onDialogShown();
        // 注意: 只有gdpr窗口才有 2(拒绝) 和 3(同意) 这两个返回值.
        void onDialogResult(@IDialogDismissedStatus int result);
    }

}
