/*
 * Describes the calendar data protocol at version 1, reported both as a number and as a string; it
 * writes an empty string as its JSON and ignores any JSON given back.
 */
package com.renrafen.launcher.lib.protocol.data.base;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;

public class CalendarProtocol extends IProtocol {
    public CalendarProtocol(Context context) {
        super(context);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getVersionInfo() {
        return "1";
    }

    @Override
    public String createJson() {
        return "";
    }

    @Override
    public void revertJson(String json, int version) {
    }
}
