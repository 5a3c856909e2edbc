/*
 * Finds the current process name by matching this pid against the running app process list, and
 * treats the process as the main one unless that name contains a colon. A missing ActivityManager
 * or an empty list gives "", while no pid match or an exception gives null.
 */
package com.renrafen.lib.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ProcessUtil {
    static Pattern processPattern = Pattern.compile("[^:]+:([^:]+)");

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);

        // Both "" and null count as main, so a failed lookup is treated as the main process.
        if(TextUtils.isEmpty(processName) || !processName.contains(":")) {
            return true;
        }

        return false;
    }

    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(am == null)
                return "";
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if(processes == null || processes.size() == 0)
                return "";

            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
            ActivityManager.RunningAppProcessInfo info;
            while (iterator.hasNext()) {
                info = iterator.next();
                if (info.pid == pid)
                    return info.processName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no entry matches the pid or an exception was caught.
        return null;
    }
}
