/*
 * Refreshes stored city data once it has gone stale, running as a started background worker. For
 * each intent it reads the two refresh intervals from the SDK config, then runs a location pass
 * and after it a weather pass. Each pass gets the city list from the shared city-weather manager
 * and calls that manager's blocking update methods; running in onHandleIntent keeps these
 * synchronous calls off the main thread.
 */
package com.renrafen.lib.weatherdata.core.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

import java.util.List;

public class AutoUpdateService extends IntentService{
    private static final String TAG = "AutoUpdateService";

    /**
     * Defaults are in milliseconds (15 min = 900000, 3 h = 10800000); onHandleIntent overwrites
     * both from config before either check reads them.
     */
    private long UPDATE_AUTO_LOCATION = 15 * 60 * 1000;
    private long UPDATE_WEATHER = 3 * 60 * 60 * 1000;
    
    public AutoUpdateService() {
        // The name given to the superclass names the worker thread that runs onHandleIntent.
        super("handleTimeTickerService");
        Log.d(TAG,"AutoUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG,"onHandleIntent");

        // The intervals are read again for each intent, so a config change takes effect on the
        // next run.
        UPDATE_AUTO_LOCATION = SDKContext.getInstance().getSDKConfig().getAutoLocationConfig(getApplicationContext());
        UPDATE_WEATHER =  SDKContext.getInstance().getSDKConfig().getAutoUpdateWeatherConfig(getApplicationContext());
        Log.d(TAG,"UPDATE_AUTO_LOCATION:" + UPDATE_AUTO_LOCATION);
        Log.d(TAG,"UPDATE_WEATHER:"+UPDATE_WEATHER);

        handleTimeTicker(this);
    }

    /**
     * The location pass runs first; the weather pass then asks the manager for the city list again
     * instead of reusing the first list.
     */
    private void handleTimeTicker(Context context){
        //位置信息更新
        checkLocationUpdate(context);

        //天气更新
        checkWeatherUpdate(context);

    }

    //天气更新
    private void checkWeatherUpdate(Context context) {
        Log.d(TAG,"checkWeatherUpdate");
        List<CityWeather> weathers = SDKContext.getInstance().getCityWeatherManager().getAllCityWeathersSync();
        Log.d(TAG,"weathers:" + (weathers == null?"null":weathers.size()));

        for (int i = 0; i < weathers.size(); i++){
            CityWeather cityWeather = weathers.get(i);

            // Cities not flagged as needing weather are skipped even when their data is missing or
            // old.
            if(cityWeather.needWeather){

                //天气没有，或者超过更新间隔
                if(cityWeather.weatherData == null || System.currentTimeMillis() - cityWeather.weatherData.updateTime > UPDATE_WEATHER){
                    Log.d(TAG,"update weather " + i);
                    SDKContext.getInstance().getCityWeatherManager().updateCityWeatherSync(cityWeather);
                }
            }
        }
    }

    //位置信息更新
    private void checkLocationUpdate(Context context){
        Log.d(TAG,"checkLocationUpdate");

        List<CityWeather> weathers = SDKContext.getInstance().getCityWeatherManager().getAllCityWeathersSync();

        for (CityWeather cityWeather : weathers){

            // A city is due when now minus its last update time is greater than the interval, e.g.
            // an interval of 900000 and a last update 1000000 ms ago triggers a refresh.
            if(cityWeather.cityData != null && cityWeather.isAutoLocationCity()){

                //城市存在。并且是自动定位城市，并且超过更新间隔
                if(System.currentTimeMillis() - cityWeather.cityData.lastUpdateTimeMills > UPDATE_AUTO_LOCATION){
                    Log.d(TAG,"update location ");

                    SDKContext.getInstance().getCityWeatherManager().updateLocationCityWeatherSync(false);
                }
            }
        }
    }
}
