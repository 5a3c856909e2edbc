/*
 * Loads a list of strings once, at construction, from the "list_cache" entry of a private
 * preference table named by the subclass, and answers membership queries against that in-memory
 * list. Subclasses supply only the table name, and an existing instance never sees later changes
 * to the stored entry.
 */
package com.renrafen.lib.systemcleaner.module.memory;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.systemcleaner.module.memory.impl.AbsConfigSharedPreference;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsListCache extends AbsConfigSharedPreference {

    private List<String> list = new ArrayList<>();

    public AbsListCache(Context context) {
        super(context);
        loadList();
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    protected synchronized boolean containsItem(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        } else {
            return list.contains(pkg);
        }
    }

    private void loadList() {
        // The context argument is passed as null because the shown getConfig ignores it and reads
        // from preferences already opened in the super constructor.
        String pkgList = getConfig(null, "list_cache", "");
        if (!TextUtils.isEmpty(pkgList)) {
            // entries are separated by a literal '|'
            String[] arr = pkgList.split("\\|");
            if (arr != null && arr.length != 0) {
                int N = arr.length;
                for (int i = 0; i < N; i++) {
                    String pkg = arr[i];
                    // Empty pieces, as from "a||b" or a leading '|', are dropped, while duplicates
                    // are kept.
                    if (!TextUtils.isEmpty(pkg)) {
                        list.add(pkg);
                    }
                }
            }
        }
    }
}
