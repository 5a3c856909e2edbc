package com.renrafen.lib.ticker.impl;

import com.renrafen.lib.ticker.TimeTickerManager;

/**
 * Description:<br>
 * to execute between the two time
 */
public abstract class BetweenTimeTickerRunnable extends TimeTickerManager.AbsTimeTickerRunnable {
    protected BetweenTimeTickerRunnable() {
        // All base settings are fixed here, so subclasses cannot pass their own.
        super(null, null, false, false, 0);
    }
}
