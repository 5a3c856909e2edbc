/*
 * Switches the temperature and wind-speed units through WeatherDataUnitManager. It checks what the
 * weather model shows, the unit labels, the single stored unit row and the observer calls. Stored
 * values stay as set (21 and 10) and are converted only when shown.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataUnitManagerTest {

    @Test
    public void theUnitSwitchesConvertAndLabelTemperaturesAndWindSpeeds() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> changes = new ArrayList<>();
        WeatherDataUnitManager manager = WeatherDataUnitManager.getInstance();
        // Only temperature changes are recorded, as their label strings, to check that each switch
        // makes one call.
        manager.registerUnitObserver(context, new WeatherDataUnitManager.ConfigChangeObserver() {
            public void onChangeSpeed(Context c, String unit, int res) {}
            public void onChangeTemp(Context c, String unit, int res) {
                changes.add(c.getString(res));
            }
            public void onChangeDistance(Context c, String unit, int res) {}
            public void onChangePres(Context c, String unit, int res) {}
            public void onChangePrec(Context c, String unit, int res) {}
            public void onChangeClock(Context c, String unit, int res) {}
        });
        WeatherData.CurrentConditions now = new WeatherData.CurrentConditions(context);
        now.temperature = 21;
        assertEquals(21, now.showTemperature(context));

        manager.setTempUnit(WeatherDataUnitManager.TEMP_UNIT_F);
        // 21 °C is 69.8 °F but shows as 69, so the fraction is dropped, not rounded.
        assertEquals(69, now.showTemperature(context));
        assertEquals("\u00b0F", context.getString(WeatherDataUnitUtil.getTempRes(context)));
        // The chosen unit is saved in a LitePal row.
        assertEquals(WeatherDataUnitManager.TEMP_UNIT_F,
                DataSupport.where("temp_str = ?", WeatherDataUnitManager.TEMP_UNIT_F).find(WeatherDataUnit.class).get(0).getTemp());

        manager.setTempUnit(WeatherDataUnitManager.TEMP_UNIT_C);
        assertEquals(21, now.showTemperature(context));
        assertEquals("\u00b0C", context.getString(WeatherDataUnitUtil.getTempRes(context)));
        // Switching back updates that row; no second row is added.
        assertEquals(1, DataSupport.where().find(WeatherDataUnit.class).size());
        assertEquals("[\u00b0F, \u00b0C]", changes.toString());

        now.windSpeed = 10;
        manager.setSpeedUnit(WeatherDataUnitManager.SPEED_UNIT_KPH);
        // A stored 10 shows as 10 × 3.6 = 36.0 km/h and as 10 × 2.237 ≈ 22.4 mph, each with one
        // decimal.
        assertEquals("36.0", now.showWindSpeed(context));
        manager.setSpeedUnit(WeatherDataUnitManager.SPEED_UNIT_MPH);
        assertEquals("22.4", now.showWindSpeed(context));
    }
}
