package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;

/**
 * Default weather units of the host app. A higher version replaces the stored defaults.
 */
public interface IUnitDeafult {
    int getVersion(Context context);

    String getSpeed(Context context);

    String getTemp(Context context);

    String getDistance(Context context);

    String getPres(Context context);

    String getPrec(Context context);

    String getClock24(Context context);
}
