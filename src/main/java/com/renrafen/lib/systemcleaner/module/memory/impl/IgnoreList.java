/*
 * Counts a package as ignored when its name starts with one of three prefixes: two fixed ones and
 * the calling app's own package name, so the host app itself always counts as ignored.
 */
package com.renrafen.lib.systemcleaner.module.memory.impl;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.systemcleaner.module.memory.IList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IgnoreList implements IList{

    private String primaryPrefix = "com.renrafen";
    private String secondaryPrefix = "mobi.infolife";

    private List<String> prefixs;

    public IgnoreList(Context context) {
        prefixs = new ArrayList<>();
        prefixs.add(primaryPrefix);
        prefixs.add(secondaryPrefix);
        // The host's package name is also matched as a prefix, so any package whose name begins
        // with it counts as ignored too.
        prefixs.add(context.getPackageName());
    }

    /**
     * 判断是否是忽略APP：包名以内置前缀开头的APP，以及当前调用该方法的包名
     * @param pkg String packgageName
     */
    @Override
    public boolean contains(String pkg) {
        if(!TextUtils.isEmpty(pkg)) {
            Iterator<String> iterator = prefixs.iterator();
            while(iterator.hasNext()) {
                String item = iterator.next();
                // Plain prefix test: "com.amberx.app" also matches "com.renrafen". Empty prefixes are
                // skipped so they cannot match everything.
                if(!TextUtils.isEmpty(item) && pkg.startsWith(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
