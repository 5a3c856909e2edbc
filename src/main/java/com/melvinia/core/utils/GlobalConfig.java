/*
 * Process-wide settings singleton holding a debug flag, a user token, a power-save time and a
 * voice switch. getInstance creates it lazily with double-checked locking on a volatile field, and
 * the setters return the instance so calls can be chained.
 */
package com.melvinia.core.utils;

public class GlobalConfig {

    /**
     * Static and public, so it can be read or written without getInstance; setDebugModel writes
     * this same field.
     */
    public static boolean mDebugEnable = false;
    private static volatile GlobalConfig mInstance;
    
    private String userToken = "";
    private String powerSaveTime = "-1";
    private boolean voiceEnable = true;
    
    private GlobalConfig() {
    }
    
    public static GlobalConfig getInstance() {
        if (mInstance == null) {
            synchronized (GlobalConfig.class) {
                if (mInstance == null) {
                    mInstance = new GlobalConfig();
                }
            }
        }
        return mInstance;
    }
    
    public GlobalConfig setDebugModel(boolean debugEnable) {
        mDebugEnable = debugEnable;
        // mInstance is the same object as this, because the private constructor is called only
        // from getInstance.
        return mInstance;
    }
    
    public GlobalConfig setUserToken(String token) {
        userToken = token;
        return mInstance;
    }
    
    public GlobalConfig setPowerSaveTime(String time) {
        powerSaveTime = time;
        return mInstance;
    }
    
    public GlobalConfig setVoiveEnable(boolean voiceEnable) {
        this.voiceEnable = voiceEnable;
        return mInstance;
    }
    
    public String getUserToken() {
        return userToken;
    }

    public String getPowerSaveTime() {
        return powerSaveTime;
    }

    public boolean isVoviceEnable() {
        return voiceEnable;
    }
    
    
}
