/*
 * Works like BlackList but reads the "__lib_systemclear_whitelist" table; lookups are exact, and a
 * null or empty name is reported as absent.
 */
package com.renrafen.lib.systemcleaner.module.memory.impl;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.systemcleaner.module.memory.AbsListCache;
import com.renrafen.lib.systemcleaner.module.memory.IList;

public class WhiteList extends AbsListCache implements IList{

    public WhiteList(Context context) {
        super(context);
    }

    @Override
    public boolean contains(String pkg) {
        if(TextUtils.isEmpty(pkg)) {
            return false;
        } else {
            return containsItem(pkg);
        }
    }

    @Override
    protected String getTabName(Context context) {
        return "__lib_systemclear_whitelist";
    }
}
