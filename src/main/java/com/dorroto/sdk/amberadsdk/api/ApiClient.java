/*
 * Lazily builds one shared Retrofit client with a Gson converter and returns a single
 * ConfigService proxy, using double-checked locking so that concurrent first callers create it
 * only once.
 */
package com.dorroto.sdk.amberadsdk.api;

import com.renrafen.lib.net.ServerSetting;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit = null;
    private static volatile ConfigService service = null;

    public static ConfigService getConfigService() {

        if (service == null) {
            synchronized (ApiClient.class) {
                // The second check inside the lock stops a thread that waited on the monitor from
                // building another client.
                if (service == null) {

                    retrofit = new Retrofit.Builder()
                            .baseUrl(ServerSetting.url("https://ad-config.example/"))
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    service = retrofit.create(ConfigService.class);
                }
            }
        }

        return service;
    }


}
