/*
 * Defines an exit-style flow channel that shows push content as a dialog over the Launcher. It is
 * gated by a ten-minute TimeController, limited to Launcher contexts, and loads its images through
 * Glide.
 */
package com.renrafen.app.flow;

import android.content.Context;
import android.widget.ImageView;

import com.renrafen.launcher.Launcher;
import com.renrafen.lib.flow.callback.ICallbackInfo;
import com.renrafen.lib.flow.impl.channel.back.ExitFlowChannel;
import com.renrafen.lib.flow.impl.channel.controller.TimeController;
import com.renrafen.lib.flow.mesage.FlowMessage;
import com.bumptech.glide.Glide;

import java.util.concurrent.TimeUnit;

public class PushScreenChannel extends ExitFlowChannel {

    /**
     * Built with ten minutes in milliseconds; canShow relies on it alone, since isAvailable always
     * returns true.
     */
    private TimeController throttle = new TimeController(TimeUnit.MINUTES.toMillis(10));

    public PushScreenChannel() {
        super("17002", "push_screen");
    }

    @Override
    public boolean isAvailable(Context context, int showTimes, long lastShowTime) {
        return true;
    }

    @Override
    public boolean canShow(Context context, int showTimes, long lastShowTime) {
        return throttle.canRequest(context, showTimes, lastShowTime);
    }

    @Override
    public void onDialogCreated(Context context) {
    }

    /**
     * Casts without a check, so it assumes the context is a Launcher, which is the same condition
     * onPrepareShow checks.
     */
    @Override
    public void onDialogDismissed(Context context) {
        ((Launcher) context).moveToDefaultScreen();
    }

    @Override
    public boolean onPrepareShow(Context context, FlowMessage flowMessage, ICallbackInfo iCallbackInfo) {
        // Any other context is refused with status code -3 and a message instead of being shown.
        if (context instanceof Launcher)
            return true;

        // 不在Launcher中不显示
        iCallbackInfo.changeStatusCode(-3).changeStatusMsg("not in launcher");
        return false;
    }

    @Override
    public void loadImage(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context).load(imageUrl).into(imageView);
    }


}
