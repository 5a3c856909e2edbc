/*
 * Writes multi-part debug text to the Android log as one Log.d entry, with each part after the
 * first on its own line aligned under the header.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    public final static boolean DEBUG_LOG = false;

    private final static String LOG_NAME = "sdk_log";

    public static final String LOG_SYNC = "sdk_sync";
    
    public static final boolean DEBUG_LOG_TIME = false;

    public static final void log(Context context, Class<?> clazz, String event, String msg) {
    }
    
    public static final void logTime(Context context, Class<?> callClass, String event, String msg){
    }
    
    

    /**
     * Each continuation line is indented by the header's length, so its "::" lines up with the
     * header's. Example: header "Net" with parts "a" and "b" gives "Net::a" then "   ::b". Null
     * parts give only the header.
     */
    public static final void logText(String tag, String header, String ... logs) {
        if (header == null) {
            header = "::";
        } else {
            header += "::";
        }
        StringBuffer sb = new StringBuffer();
        StringBuffer lineEnd = new StringBuffer();
        int headerlength = header.length();
        sb.append(header);
        for (int i=0; i<headerlength-2; i++) {
            lineEnd.append(" ");
        }
        for (int i=0; (logs!=null&&(i<logs.length)); i++) {
            sb.append(logs[i]);
            if (i != logs.length-1) {
                sb.append("\n");
                sb.append(lineEnd.toString());
                sb.append("::");
            }
        }
        Log.d(tag, sb.toString());
    }
}
