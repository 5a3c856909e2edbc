/*
 * Describes the clock data protocol at version 1, reported both as a number and as a string; it
 * ignores JSON given back, and its createJson returns null rather than an empty string.
 */
package com.renrafen.launcher.lib.protocol.data.base;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;

public class ClockProtocol extends IProtocol {

    public ClockProtocol(Context context) {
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
        return null;
    }

    @Override
    public void revertJson(String json, int version) {
    }
}
