/*
 * Keeps the SDK's current display units (wind speed, temperature, distance, pressure,
 * precipitation, clock format) in one process-wide instance and tells registered observers when
 * any of them changes. refreshWeatherUnit reads the values through
 * SDKContentProvider.ContentProviderHelper, and updateSettting writes them back whenever a setter
 * runs. A setter changes the held WeatherDataUnit, raises that field's updated flag and persists
 * it. The next refreshWeatherUnit compares the held and reloaded values, ORs in the flags, calls
 * the matching observer methods, and then clears all flags. Getters pass the stored string through
 * a config2* method, so callers only see one of the declared constants.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Reached through getInstance only: the constructor is private and loads the units once, so the
 * first getInstance call already reads the content provider.
 */
public class WeatherDataUnitManager {

    /**
     * 风速
     */
    public static final String SPEED_UNIT_MPS = "mps";
    public static final String SPEED_UNIT_KT = "kt";
    public static final String SPEED_UNIT_MPH = "mph";
    public static final String SPEED_UNIT_BFT = "BFT";
    public static final String SPEED_UNIT_KPH = "kph";

    /**
     * 温度
     */
    public static final String TEMP_UNIT_C = "℃";
    public static final String TEMP_UNIT_F = "℉";

    /**
     * 距离
     */
    public static final String DISTANCE_UNIT_M = "m";
    public static final String DISTANCE_UNIT_KM = "Km";

    /**
     * 气压
     */
    public static final String PRES_UNIT_BAR = "bar";
    public static final String PRES_UNIT_PA = "Pa";
    public static final String PRES_UNIT_HPA = "hPa";
    public static final String PRES_UNIT_KPA = "kPa";
    public static final String PRES_UNIT_ATM = "atm";
    public static final String PRES_UNIT_TORR = "Torr";
    public static final String PRES_UNIT_IN = "IN";
    public static final String PRES_UNIT_MMHG = "mmHg";
    public static final String PRES_UNIT_MMH2O = "mmH2o";

    /**
     * 雨量
     */
    public static final String PREC_UNIT_MM = "mm";
    public static final String PREC_UNIT_IN = "in";

    /**
     * 时钟
     */
    public static final String CLOCK_12 = "12小时制";
    public static final String CLOCK_24 = "24小时制";
    public static final String CLOCK_AUTO = "跟随系统";

    /**
     * The order matters: getDefaultSpeed returns index 0, so moving another unit to the front
     * changes the speed fallback from mps.
     */
    private static final String[] SPEED_UNITS = new String[]{
            SPEED_UNIT_MPS,
            SPEED_UNIT_KT,
            SPEED_UNIT_MPH,
            SPEED_UNIT_BFT,
            SPEED_UNIT_KPH
    };

    private static final String[] TEMP_UNITS = new String[]{
            TEMP_UNIT_C,
            TEMP_UNIT_F
    };

    private static final String[] DISTANCE_UNITS = new String[]{
            DISTANCE_UNIT_M,
            DISTANCE_UNIT_KM
    };

    private static final String[] PRES_UNITS = new String[]{
            PRES_UNIT_BAR,
            PRES_UNIT_PA,
            PRES_UNIT_HPA,
            PRES_UNIT_KPA,
            PRES_UNIT_ATM,
            PRES_UNIT_TORR,
            PRES_UNIT_IN,
            PRES_UNIT_MMHG,
            PRES_UNIT_MMH2O
    };

    private static final String[] PREC_UNITS = new String[]{
            PREC_UNIT_MM,
            PREC_UNIT_IN
    };
    /**
     * Display labels for the clock option; config2Clock and isClock24Unit compare against these
     * exact strings, so changing their text changes which stored values are recognized.
     */
    private static final String[] CLOCK_UNITS = new String[]{
            CLOCK_12,
            CLOCK_24,
            CLOCK_AUTO
    };

    private static final Object OBJ_SET = new Object();
    /**
     * Guards mObservers inside register and unregister; both of those also hold the instance lock,
     * which refreshWeatherUnit holds while it copies the list.
     */
    private Object OBSERVER_LOCK = new Object();
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile WeatherDataUnitManager mInstance = null;

    /**
     * Each flag is raised by its setter and forces the next refreshWeatherUnit to report that
     * field even when the reloaded value equals the held one, which it will after the setter has
     * persisted it.
     */
    private boolean mClockUpdated;
    private boolean mDistanceUpdated;
    private boolean mPrecUpdated;
    private boolean mPresUpdated;
    private boolean mSpeedUpdated;
    private boolean mTempUpdated;

    /**
     * Observers in registration order; registerUnitObserver keeps duplicates out with an equals
     * check.
     */
    private List<ConfigChangeObserver> mObservers = new ArrayList<>();
    /**
     * Held unit set; after the first load it is only changed in place through updateData and the
     * setters, never reassigned.
     */
    private WeatherDataUnit mWeatherDataUnit;

    private WeatherDataUnitManager() {
        refreshWeatherUnit();
    }

    /**
     * Double-checked locking: the unlocked null test skips the class lock once the instance
     * exists, and the second test stops two threads that both saw null from building two
     * instances.
     */
    public static WeatherDataUnitManager getInstance() {
        if (mInstance == null) {
            synchronized (WeatherDataUnitManager.class) {
                if (mInstance == null) {
                    mInstance = new WeatherDataUnitManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reloads the units from the content provider and notifies observers of each changed field;
     * returns this so calls can be chained.
     */
    public synchronized WeatherDataUnitManager refreshWeatherUnit() {
        Context context = SDKContext.getContext();
        LogUtil.log(context, SDKConfigManager.class, "refreshSDKConfigUnit", "");
        WeatherDataUnit newConfig = new SDKContentProvider.ContentProviderHelper(context).getUnitConfig(context);
        // First load, from the constructor: there is nothing to compare against, so no observer is
        // called and the flags stay false.
        if (mWeatherDataUnit == null) {
            mWeatherDataUnit = newConfig;
        } else {
            // A field counts as changed if the held and reloaded strings differ or its setter ran
            // since the last notification. Example: setTempUnit("℉") writes and persists ℉, and
            // the reload also returns ℉, so equals is true, but mTempUpdated still makes
            // tempChanged true.
            boolean clockChanged = !TextUtils.equals(mWeatherDataUnit.getClock(), newConfig.getClock()) || mClockUpdated;
            boolean distanceChanged = !TextUtils.equals(mWeatherDataUnit.getDistance(), newConfig.getDistance()) || mDistanceUpdated;
            boolean precChanged = !TextUtils.equals(mWeatherDataUnit.getPrec(), newConfig.getPrec()) || mPrecUpdated;
            boolean presChanged = !TextUtils.equals(mWeatherDataUnit.getPres(), newConfig.getPres()) || mPresUpdated;
            boolean speedChanged = !TextUtils.equals(mWeatherDataUnit.getSpeed(), newConfig.getSpeed()) || mSpeedUpdated;
            boolean tempChanged = !TextUtils.equals(mWeatherDataUnit.getTemp(), newConfig.getTemp()) || mTempUpdated;

            // The changed values above must be computed before this merge; after it, the getters
            // below return the reloaded values.
            mWeatherDataUnit.updateData(newConfig);

            //回调
            if (clockChanged || distanceChanged || precChanged || presChanged || speedChanged || tempChanged) {
                // Resource ids are looked up once before the loop for every unit except the clock,
                // even for fields that did not change.
                int distanceRes = WeatherDataUnitUtil.getDistanceRes(context, mWeatherDataUnit.getDistance());
                int precRes = WeatherDataUnitUtil.getPrecRes(context, mWeatherDataUnit.getPrec());
                int presRes = WeatherDataUnitUtil.getPresRes(context, mWeatherDataUnit.getPres());
                int speedRes = WeatherDataUnitUtil.getSpeedRes(context, mWeatherDataUnit.getSpeed());
                int tempRes = WeatherDataUnitUtil.getTempRes(context, mWeatherDataUnit.getTemp());
                // Iterates over a copy, so an observer that registers or unregisters during its
                // callback does not disturb this loop.
                for (ConfigChangeObserver observer : new ArrayList<>(mObservers)) {
                    if (clockChanged) {
                        // The clock has no resource id, so 0 is passed as unitRes. The unit string
                        // passed here and below is the stored value, not run through config2*.
                        observer.onChangeClock(context, mWeatherDataUnit.getClock(), 0);
                    }
                    if (distanceChanged) {
                        observer.onChangeDistance(context, mWeatherDataUnit.getDistance(), distanceRes);
                    }
                    if (precChanged) {
                        observer.onChangePrec(context, mWeatherDataUnit.getPrec(), precRes);
                    }
                    if (presChanged) {
                        observer.onChangePres(context, mWeatherDataUnit.getPres(), presRes);
                    }
                    if (speedChanged) {
                        observer.onChangeSpeed(context, mWeatherDataUnit.getSpeed(), speedRes);
                    }
                    if (tempChanged) {
                        observer.onChangeTemp(context, mWeatherDataUnit.getTemp(), tempRes);
                    }
                }

                // Cleared only inside this branch, which is enough because any raised flag makes
                // its changed value true and so enters the branch.
                mClockUpdated = false;
                mDistanceUpdated = false;
                mPrecUpdated = false;
                mPresUpdated = false;
                mSpeedUpdated = false;
                mTempUpdated = false;
            }
        }
        return this;
    }

    public void setSpeedUnit(@UnitSpeed String unit) {
        Context context = SDKContext.getContext();
        // Setters lock this instance, the lock refreshWeatherUnit holds, and the flag is raised
        // under the same lock as the write and persist.
        synchronized (this) {
            mWeatherDataUnit.setSpeed(unit);
            mSpeedUpdated = true;
            // Persists the whole held unit with syncOnly false; updateSettting is also
            // synchronized on this, which the reentrant lock allows here.
            updateSettting(context, false);
        }
    }

    /**
     * Never returns an unknown string: config2Speed maps anything unrecognized, including null, to
     * the default.
     */
    public String getSpeedUnit() {
        return config2Speed(mWeatherDataUnit.getSpeed());
    }

    /**
     * Exact, case-sensitive match against the five speed constants; "kt" returns kt, while "KT" or
     * null falls to getDefaultSpeed and returns mps.
     */
    @UnitSpeed
    private String config2Speed(String origin) {
        if (TextUtils.equals(origin, SPEED_UNIT_BFT)) {
            return SPEED_UNIT_BFT;
        } else if (TextUtils.equals(origin, SPEED_UNIT_KPH)) {
            return SPEED_UNIT_KPH;
        } else if (TextUtils.equals(origin, SPEED_UNIT_KT)) {
            return SPEED_UNIT_KT;
        } else if (TextUtils.equals(origin, SPEED_UNIT_MPH)) {
            return SPEED_UNIT_MPH;
        } else if (TextUtils.equals(origin, SPEED_UNIT_MPS)) {
            return SPEED_UNIT_MPS;
        } else {
            return getDefaultSpeed();
        }
    }

    @UnitSpeed
    private String getDefaultSpeed() {
        return SPEED_UNITS[0];
    }

    public void setDistanceUnit(@UnitDistance String unit) {
        Context context = SDKContext.getContext();
        synchronized (this) {
            mWeatherDataUnit.setDistance(unit);
            mDistanceUpdated = true;
            updateSettting(context, false);
        }
    }

    public String getDistanceUnit() {
        return config2Distance(mWeatherDataUnit.getDistance());
    }

    /**
     * Matching is case-sensitive, so a stored "km" does not match DISTANCE_UNIT_KM ("Km") and only
     * arrives at it as the default.
     */
    @UnitDistance
    private String config2Distance(String origin) {
        if (TextUtils.equals(origin, DISTANCE_UNIT_M)) {
            return DISTANCE_UNIT_M;
        } else if (TextUtils.equals(origin, DISTANCE_UNIT_KM)) {
            return DISTANCE_UNIT_KM;
        } else {
            return getDefaultDistance();
        }
    }

    @UnitDistance
    private String getDefaultDistance() {
        return DISTANCE_UNIT_KM;
    }

    public void setPresUnit(@UnitPres String unit) {
        Context context = SDKContext.getContext();
        synchronized (this) {
            mWeatherDataUnit.setPres(unit);
            mPresUpdated = true;
            updateSettting(context, false);
        }
    }

    public String getPresUnit() {
        return config2Pres(mWeatherDataUnit.getPres());
    }

    /**
     * Pressure inches use "IN" while precipitation uses "in"; a stored "in" matches nothing here
     * and falls back to kPa.
     */
    @UnitPres
    private String config2Pres(String origin) {
        if (TextUtils.equals(origin, PRES_UNIT_PA)) {
            return PRES_UNIT_PA;
        } else if (TextUtils.equals(origin, PRES_UNIT_ATM)) {
            return PRES_UNIT_ATM;
        } else if (TextUtils.equals(origin, PRES_UNIT_BAR)) {
            return PRES_UNIT_BAR;
        } else if (TextUtils.equals(origin, PRES_UNIT_IN)) {
            return PRES_UNIT_IN;
        } else if (TextUtils.equals(origin, PRES_UNIT_HPA)) {
            return PRES_UNIT_HPA;
        } else if (TextUtils.equals(origin, PRES_UNIT_KPA)) {
            return PRES_UNIT_KPA;
        } else if (TextUtils.equals(origin, PRES_UNIT_TORR)) {
            return PRES_UNIT_TORR;
        }else if (TextUtils.equals(origin, PRES_UNIT_MMHG)) {
            return PRES_UNIT_MMHG;
        } else if (TextUtils.equals(origin, PRES_UNIT_MMH2O)) {
            return PRES_UNIT_MMH2O;
        }  else {
            return getDefaultPres();
        }
    }

    @UnitPres
    private String getDefaultPres() {
        return PRES_UNIT_KPA;
    }

    public void setPrecUnit(@UnitPrec String unit) {
        Context context = SDKContext.getContext();
        synchronized (this) {
            mWeatherDataUnit.setPrec(unit);
            mPrecUpdated = true;
            updateSettting(context, false);
        }
    }

    public String getPrecUnit() {
        return config2Prec(mWeatherDataUnit.getPrec());
    }

    /**
     * Any value other than the two precipitation constants, including null, becomes mm.
     */
    @UnitPrec
    private String config2Prec(String origin) {
        if (TextUtils.equals(origin, PREC_UNIT_IN)) {
            return PREC_UNIT_IN;
        } else if (TextUtils.equals(origin, PREC_UNIT_MM)){
            return PREC_UNIT_MM;
        } else {
            return getDefaultPrec();
        }
    }

    @UnitPrec
    private String getDefaultPrec() {
        return PREC_UNIT_MM;
    }

    public void setTempUnit(@UnitTemp String unit) {
        Context context = SDKContext.getContext();
        synchronized (this) {
            mWeatherDataUnit.setTemp(unit);
            mTempUpdated = true;
            updateSettting(context, false);
        }
    }

    public String getTempUnit() {
        return config2Temp(mWeatherDataUnit.getTemp());
    }

    /**
     * Compares the degree-sign strings exactly; any other text, such as a plain "C", returns ℃ as
     * the default.
     */
    @UnitTemp
    private String config2Temp(String origin) {
        if (TextUtils.equals(origin, TEMP_UNIT_F)) {
            return TEMP_UNIT_F;
        } else if (TextUtils.equals(origin, TEMP_UNIT_C)){
            return TEMP_UNIT_C;
        } else {
            return getDefaultTemp();
        }
    }

    @UnitTemp
    private String getDefaultTemp() {
        return TEMP_UNIT_C;
    }

    /**
     * Same write, flag and persist sequence as the other setters, here for the clock option, whose
     * recognized values are the three labels in CLOCK_UNITS.
     */
    public void setClock24Unit(@UnitClock String unit) {
        Context context = SDKContext.getContext();
        synchronized (this) {
            mWeatherDataUnit.setClock(unit);
            mClockUpdated = true;
            updateSettting(context, false);
        }
    }
    
    public String getClockUnit() {
        return config2Clock(mWeatherDataUnit.getClock());
    }

    /**
     * Resolves the clock option to true or false: the 12-hour label gives false, the 24-hour label
     * gives true, and the follow-system label asks Android's DateFormat for the device setting.
     * getClockUnit folds unknown values to CLOCK_AUTO, so an unrecognized stored value also
     * follows the system.
     */
    public boolean isClock24Unit() {
        boolean clock24 = false;
        Context context = SDKContext.getContext();
        String clock = getClockUnit();
        if (TextUtils.equals(clock, CLOCK_12)) {
            clock24 = false;
        } else if (TextUtils.equals(clock, CLOCK_24)) {
            clock24 = true;
        } else if (TextUtils.equals(clock, CLOCK_AUTO)){
            clock24 = DateFormat.is24HourFormat(context);
        }

        return clock24;
    }

    @UnitClock
    private String config2Clock(String origin) {
        if (TextUtils.equals(origin, CLOCK_12)) {
            return CLOCK_12;
        } else if (TextUtils.equals(origin, CLOCK_24)){
            return CLOCK_24;
        } else if (TextUtils.equals(origin, CLOCK_AUTO)) {
            return CLOCK_AUTO;
        } else {
            return getDefaultClock();
        }
    }

    @UnitClock
    private String getDefaultClock() {
        return CLOCK_AUTO;
    }

    /**
     * Writes the entire held unit through the content provider helper, not just the changed field;
     * it is synchronized on this, so a write cannot interleave with refreshWeatherUnit or a
     * setter.
     */
    private synchronized void updateSettting(Context context, boolean syncOnly) {
        LogUtil.log(context, WeatherDataUnitManager.class, "updateSettting", "doing");
        new SDKContentProvider.ContentProviderHelper(context).updateUnitConfig(context, mWeatherDataUnit, syncOnly);
    }

    /**
     * Reloads first, so observers hear of any change made elsewhere, then writes back only when
     * the held unit's needUpdate flag is set, clearing the flag before the write.
     */
    public void sync() {
        LogUtil.log(SDKContext.getContext(), WeatherDataUnitManager.class, "sync", "star");
        refreshWeatherUnit();
        if (mWeatherDataUnit.needUpdate) {
            mWeatherDataUnit.needUpdate = false;
            LogUtil.log(SDKContext.getContext(), WeatherDataUnitManager.class, "sync", "doing");
            // Passes syncOnly true, unlike the setters, which pass false.
            updateSettting(SDKContext.getContext(), true);
        }
    }

    /**
     * A null observer is ignored, and an observer equal to one already present is not added again.
     */
    public synchronized void registerUnitObserver(Context context, ConfigChangeObserver observer) {
        if (observer != null) {
            synchronized (OBSERVER_LOCK) {
                if (!mObservers.contains(observer)) {
                    mObservers.add(observer);
                }
            }
        }
    }

    /**
     * Null is ignored, and removing an observer that is not in the list has no effect.
     */
    public synchronized void unregisterUnitObserver(Context context, ConfigChangeObserver observer) {
        if (observer != null) {
            synchronized (OBSERVER_LOCK) {
                if (mObservers.contains(observer)) {
                    mObservers.remove(observer);
                }
            }
        }
    }
    
    /**
     * Returns the shared static array itself, so any element a caller writes is seen by every
     * later caller and, for speed, by getDefaultSpeed.
     */
    public static String[] getSpeedUnitNames() {
        return SPEED_UNITS;
    }

    public static String[] getTempUnitNames() {
        return TEMP_UNITS;
    }

    public static String[] getDistanceUnitNames() {
        return DISTANCE_UNITS;
    }

    public static String[] getPresUnitNames() {
        return PRES_UNITS;
    }

    public static String[] getPrecUnitNames() {
        return PREC_UNITS;
    }

    public static String[] getClockcUnitNames() {
        return CLOCK_UNITS;
    }

    /**
     * Source-only markers with no attached value list, so nothing checks a passed string; the
     * config2* getters are what fold unknown values to defaults.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitSpeed {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitTemp {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitDistance {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitPres {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitPrec {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitClock {}


    /**
     * Implemented by callers of registerUnitObserver. refreshWeatherUnit calls only the methods
     * for fields that changed, each with the context from SDKContext.getContext(), and with
     * unitRes from WeatherDataUnitUtil, or 0 for the clock.
     */
    public interface ConfigChangeObserver {
        void onChangeSpeed(Context context, @UnitSpeed String speedUnit, int unitRes);
        void onChangeTemp(Context context, @UnitTemp String tempUnit, int unitRes);
        void onChangeDistance(Context context, @UnitDistance String distanceUnit, int unitRes);
        void onChangePres(Context context, @UnitPres String pressureUnit, int unitRes);
        void onChangePrec(Context context, @UnitPrec String precipitationUnit, int unitRes);
        void onChangeClock(Context context, @UnitClock String clockUnit, int unitRes);
    }
}
