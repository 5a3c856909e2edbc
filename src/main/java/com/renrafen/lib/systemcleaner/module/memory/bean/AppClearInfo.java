/*
 * Describes one process to be cleared: its name, a de-duplicated list of pids, flags, a time and a
 * size in KB, and it can kill that process through ActivityManager. Its equals matches a process
 * name String, a pid Integer, or another instance with the same name, but only when equals is
 * called on this object.
 */
package com.renrafen.lib.systemcleaner.module.memory.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存APP的处理信息
 */
public class AppClearInfo {
    //进程名
    private String processName;
    private List<Integer> ids;
    //清理标签
    private int flags;

    private Long time;

    /**
     * Memory the app's processes hold, in KB.
     */
    private long size;

    public AppClearInfo(String processName, int[] pids, int flags, Long time) {
        this.processName = processName;

        ids = new ArrayList<>();
        // A repeated pid is added once, and a null or empty array leaves the list empty.
        if(pids != null && pids.length > 0) {
            for(int i=0; i<pids.length; i++) {
                if(!ids.contains(pids[i])) {
                    ids.add(pids[i]);
                }
            }
        }
        this.flags = flags;
        this.time = time;
    }

    public String getProcessName() {
        return processName;
    }

    public void addId(int id) {
        if(!ids.contains(id)) {
            ids.add(id);
        }
    }

    public Long getTime() {
        return time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean hasId(Integer pid) {
        return ids.contains(pid);
    }

    public boolean hasProcessName(String pkg) {
        return TextUtils.equals(processName, pkg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof String ? hasProcessName((String)o)
                : o instanceof Integer ? hasId((Integer)o)
                : o instanceof AppClearInfo ? hasProcessName(((AppClearInfo)o).processName)
                : super.equals(o);
    }

    /**
     * Works with either argument: a null am is fetched from the context, and nothing happens if
     * both are null or the name is empty. killBackgroundProcesses needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    public final void kill(Context context, ActivityManager am) {
        if (am != null
                || context != null) {
            if(am == null) {
                am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
            if(am != null && !TextUtils.isEmpty(getProcessName())) {
                am.killBackgroundProcesses(getProcessName());
            }
        }
    }

    @Override
    public String toString() {
        return processName;
    }
}
