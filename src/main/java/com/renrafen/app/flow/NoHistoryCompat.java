/*
 * Supplies FlowManager with a history compat whose getHistory always returns null.
 */
package com.renrafen.app.flow;

import com.renrafen.lib.flow.FlowManager;

import java.util.List;

public class NoHistoryCompat extends FlowManager.HistoryCompat{

    @Override
    public List<Integer> getHistory() {
        return null;
    }

}
