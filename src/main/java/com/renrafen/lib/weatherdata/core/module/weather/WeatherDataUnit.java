/*
 * Holds a user's unit choices for speed, temperature, distance, pressure, precipitation and clock
 * format as a database record, together with a timestamp that the setters refresh. New instances
 * start from a shared default configuration stored in shared preferences, created lazily and
 * seeded by setDefaultUnit only when a caller supplies a higher version. updateData copies another
 * record's values whenever its timestamp differs and sets the in-memory needUpdate flag.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;
import com.renrafen.lib.weatherdata.core.DataSupportPatch;
import com.renrafen.lib.weatherdata.core.SDKContext;

import org.litepal.annotation.Column;

/**
 * 天气的单位设置。
 * 如：摄氏度还是华氏度
 */
public class WeatherDataUnit extends DataSupportPatch {
    @Column(ignore = true)
    public static String IS_SELF = "is_self";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_SPEED = "speed_str";
    public static String DB_COLUMN_NAME_SPEED_OLD = "speed";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_TEMP = "temp_str";
    public static String DB_COLUMN_NAME_TEMP_OLD = "temp_";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_DISTANCE = "distance_str";
    public static String DB_COLUMN_NAME_DISTANCE_OLD = "distance";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_PRES = "pres_str";
    public static String DB_COLUMN_NAME_PRES_OLD = "pres";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_PREC = "prec_str";
    public static String DB_COLUMN_NAME_PREC_OLD = "prec";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_CLOCK_24 = "clock_24_str";
    public static String DB_COLUMN_NAME_CLOCK_24_OLD = "clock_24";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_UPDATE_TIME = "updatetime";

    /**
     * These six unit fields and updateTime are the stored columns of the record.
     */
    private String speed_str;
    private String temp_str;
    private String distance_str;
    private String pres_str;
    private String prec_str;
    private String clock_24_str;
    private long updateTime;// 根据这个来判断哪个更新

    /**************************** 不存入数据库的属性  ***********************************/
    @Column(ignore = true)
    public boolean needUpdate; // 是否需要更新。有的时候默认值与当前值可能会不一样。

    /**
     * Shared by every instance; whichever of the constructor or setDefaultUnit runs first creates
     * it.
     */
    @Column(ignore = true)
    private static DefaultUnitConfig mIUnitDeafult; // 默认的配置

    /**
     * 设置默认的配置
     *
     * @param context
     * @param deafult
     */
    public static void setDefaultUnit(Context context, IUnitDeafult deafult) {
        // A null argument leaves the stored defaults untouched.
        if (deafult != null) {
            if (mIUnitDeafult == null && mIUnitDeafult == null) {
                synchronized (LOCK_OBJ) {
                    mIUnitDeafult = new DefaultUnitConfig(context);
                }
            }
            // Copies all six values only when the supplied version is higher; for example a stored
            // 0 and a supplied 2 copy them and store 2, after which another version 2 call changes
            // nothing.
            int localVersion = mIUnitDeafult.getVersion(context);
            if (localVersion < deafult.getVersion(context)) {
                mIUnitDeafult.setVersion(context, deafult.getVersion(context));
                mIUnitDeafult.setSpeed(context, deafult.getSpeed(context));
                mIUnitDeafult.setTemp(context, deafult.getTemp(context));
                mIUnitDeafult.setDistance(context, deafult.getDistance(context));
                mIUnitDeafult.setPres(context, deafult.getPres(context));
                mIUnitDeafult.setPrec(context, deafult.getPrec(context));
                mIUnitDeafult.setClock24(context, deafult.getClock24(context));
            }
        }
    }

    /**
     * 默认的天气单位
     */
    public WeatherDataUnit() {
        // Uses the SDK-wide context, so SDKContext must hold a context before the first instance
        // is created.
        Context context = SDKContext.getContext();
        if (mIUnitDeafult == null && mIUnitDeafult == null) {
            synchronized (LOCK_OBJ) {
                mIUnitDeafult = new DefaultUnitConfig(context);
            }
        }
        speed_str = mIUnitDeafult.getSpeed(context);
        temp_str = mIUnitDeafult.getTemp(context);
        distance_str = mIUnitDeafult.getDistance(context);
        pres_str = mIUnitDeafult.getPres(context);
        prec_str = mIUnitDeafult.getPrec(context);
        clock_24_str = mIUnitDeafult.getClock24(context);
        // updateTime keeps its default of 0 because the fields are assigned directly rather than
        // through the setters.
        this.needUpdate = false;
    }

    /**********************************  getter  ************************************/

    public String getSpeed() {
        return speed_str;
    }

    public String getTemp() {
        return temp_str;
    }

    public String getDistance() {
        return distance_str;
    }

    public String getPres() {
        return pres_str;
    }

    public String getPrec() {
        return prec_str;
    }

    public String getClock() {
        return clock_24_str;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**********************************  setter  ************************************/

    public void setSpeed(String speed_str) {
        // Each setter stamps the current time, which updateData later compares; setUpdateTime is
        // the only way to set the time without changing a unit.
        this.speed_str = speed_str;
        this.updateTime = System.currentTimeMillis();
    }

    public void setTemp(String temp_str) {
        this.temp_str = temp_str;
        this.updateTime = System.currentTimeMillis();
    }

    public void setDistance(String distance_str) {
        this.distance_str = distance_str;
        this.updateTime = System.currentTimeMillis();
    }

    public void setPres(String pres_str) {
        this.pres_str = pres_str;
        this.updateTime = System.currentTimeMillis();
    }

    public void setPrec(String prec_str) {
        this.prec_str = prec_str;
        this.updateTime = System.currentTimeMillis();
    }

    public void setClock(String clock_24_str) {
        this.clock_24_str = clock_24_str;
        this.updateTime = System.currentTimeMillis();
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /******************* 更新自身的数据  ********************/
    public void updateData(WeatherDataUnit data) {
        // Compares for inequality, not recency, so older data is copied too; with this at 100,
        // data at 200 or at 50 is copied, but data at 100 is ignored.
        if (data != null && data.updateTime != updateTime) {
            needUpdate = true;
            this.temp_str = data.temp_str;
            this.distance_str = data.distance_str;
            this.speed_str = data.speed_str;
            this.pres_str = data.pres_str;
            this.prec_str = data.prec_str;
            this.clock_24_str = data.clock_24_str;
            this.updateTime = data.updateTime;
        }
    }

    /********************************** 默认配置的获取 ***********************************/
    /**
     * 默认的天气单位设置，可在这里修改
     */

    @Column(ignore = true) private static Object LOCK_OBJ = new Object();

    /**
     * Stores the defaults in private shared preferences; its setters are private and reached only
     * from setDefaultUnit.
     */
    private static final class DefaultUnitConfig extends AbsConfigSharedPreference implements IUnitDeafult {
        private static final String VERSION = "version";
        private static final String SPEED = "speed";
        private static final String TEMP = "temp";
        private static final String DISTANCE = "distance";
        private static final String PRES = "pres";
        private static final String PREC = "prec";
        private static final String CLOCK24 = "clock24";


        public DefaultUnitConfig(Context context) {
            super(context);
        }

        @Override
        protected String getTabName(Context context) {
            return "__lib_weatherdata_unit_default_config";
        }

        @Override
        protected int getTabMode(Context context) {
            return Context.MODE_PRIVATE;
        }

        @Override
        public int getVersion(Context context) {
            // A version of 0 before anything is stored means any supplied version above 0 triggers
            // a copy.
            return getConfig(context, VERSION, 0);
        }

        private void setVersion(Context context, int value) {
            setConfig(context, VERSION, value);
        }

        @Override
        public String getSpeed(Context context) {
            // Each getter falls back to a built-in default: mph, ℃, Km, kPa, mm and 24小时制.
            return getConfig(context, SPEED, "mph");
        }

        private void setSpeed(Context context, String speed) {
            setConfig(context, SPEED, speed);
        }

        @Override
        public String getTemp(Context context) {
            return getConfig(context, TEMP, "℃");
        }

        private void setTemp(Context context, String temp) {
            setConfig(context, TEMP, temp);
        }

        @Override
        public String getDistance(Context context) {
            return getConfig(context, DISTANCE, "Km");
        }

        private void setDistance(Context context, String distance) {
            setConfig(context, DISTANCE, distance);
        }

        @Override
        public String getPres(Context context) {
            return getConfig(context, PRES, "kPa");
        }

        private void setPres(Context context, String pres) {
            setConfig(context, PRES, pres);
        }

        @Override
        public String getPrec(Context context) {
            return getConfig(context, PREC, "mm");
        }

        private void setPrec(Context context, String prec) {
            setConfig(context, PREC, prec);
        }

        @Override
        public String getClock24(Context context) {
            return getConfig(context, CLOCK24, "24小时制");
        }

        private void setClock24(Context context, String clock24) {
            setConfig(context, CLOCK24, clock24);
        }
    }

}
