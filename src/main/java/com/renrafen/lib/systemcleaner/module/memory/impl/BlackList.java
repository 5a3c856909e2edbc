/*
 * A string list read from the "__lib_systemclear_blacklist" preference table and matched exactly;
 * a null or empty name is never contained.
 */
package com.renrafen.lib.systemcleaner.module.memory.impl;

import android.content.Context;

import com.renrafen.lib.systemcleaner.module.memory.AbsListCache;
import com.renrafen.lib.systemcleaner.module.memory.IList;

public class BlackList extends AbsListCache implements IList{

    public BlackList(Context context) {
        super(context);
    }

    @Override
    public boolean contains(String pkg) {
        return containsItem(pkg);
    }

    @Override
    protected String getTabName(Context context) {
        //不使用packagename作为tabname
        return "__lib_systemclear_blacklist";
    }
}
