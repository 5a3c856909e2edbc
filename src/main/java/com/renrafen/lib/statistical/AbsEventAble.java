/*
 * Base for analytics back ends: the public send overloads build the attribute map and pass every
 * event to the subclass's sendEvent. StatisticalManager assigns each instance a flag bit, which
 * matchesFlags uses to pick recipients.
 */
package com.renrafen.lib.statistical;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsEventAble {

    public final void send(Context context, String event) {
        send(context, event, true);
    }

    /**
     * When isSendCommonParams is false the map passed on is null. Otherwise it is a fresh copy of
     * commonParams, so a subclass may add to it without changing the shared defaults.
     */
    public final void send(Context context, String event, boolean isSendCommonParams) {
        Map<String, String> commonMap = isSendCommonParams ? new HashMap<String, String>(commonParams) : null;
        sendEvent(context, event, null, commonMap);
    }

    public final void send(Context context, String event, String detailValue) {
        send(context, event, detailValue, true);
    }

    public final void send(Context context, String event, String detailValue, boolean isSendCommonParams) {
        Map<String, String> map = isSendCommonParams ? new HashMap<String, String>(commonParams) : null;
        sendEvent(context, event, detailValue, map);
    }

    public final void send(Context context, String event, Map<String, String> map) {
        send(context, event, map, true);
    }

    /**
     * This overload always passes a non-null map. Caller entries are put after the common ones, so
     * a caller key overrides a common key of the same name.
     */
    public final void send(Context context, String event, Map<String, String> map, boolean isSendCommonParams) {
        Map<String, String> sendMap = isSendCommonParams ? new HashMap<String, String>(commonParams) : new HashMap<String, String>();
        if (map != null) {
            sendMap.putAll(map);
        }
        sendEvent(context, event, null, sendMap);
    }

    protected boolean paused = false;
    private int flags;

    public final int getFlags() {
        return flags;
    }

    void setFlags(int flags) {
        this.flags = flags;
    }
    /**
     * True when every bit of this instance's flags is set in the argument. For example, own flags
     * 2 with argument 3 gives 2&3=2, a match; with argument 1 it gives 0, no match.
     */
    public final boolean matchesFlags(int flags){
        return this.getFlags() == (this.getFlags() & flags);
    }

    private Map<String, String> commonParams = new HashMap<>();

    public abstract void sendEvent(Context context, String event, String detailValue, Map<String, String> map);

    public abstract void onPause(Context context);

    public abstract void onResume(Context context);
}
