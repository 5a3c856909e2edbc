/*
 * Declares the Retrofit GET call that fetches the ad configuration list as an AdRequestData body,
 * with every argument sent as a query parameter named by its annotation.
 */
package com.dorroto.sdk.amberadsdk.api;

import com.dorroto.sdk.amberadsdk.model.AdRequestData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigService {

    /**
     * Retrofit adds each argument as name=value to this path, resolved against the base URL that
     * ApiClient sets. All twenty parameters are Strings, so a caller that passes two of them in
     * swapped order still compiles. Under Retrofit's rules, a null argument leaves that parameter
     * out of the query. The returned Call does nothing until it is run with execute or enqueue.
     */
    @GET("Api/getConfigList/?")
    Call<AdRequestData> fetchConfigList(@Query("app_id") String appId,
                                 @Query("device_id") String deviceId,
                                 @Query("ad_app_ver") String ad_app_ver,
                                 @Query("ad_app_code") String ad_app_code,
                                 @Query("ad_app_pkg") String ad_app_pkg,
                                 @Query("ad_app_cc") String ad_app_cc,
                                 @Query("ad_app_lang") String ad_app_lang,
                                 @Query("ad_app_brand") String ad_app_brand,
                                 @Query("ad_app_net_status") String ad_app_net_status,
                                 @Query("ad_app_model") String ad_app_model,
                                 @Query("ad_app_uid") String ad_app_uid,
                                 @Query("first_open_time") String first_open_time,
                                 @Query("ad_app_os") String ad_app_os,
                                 @Query("ad_app_os_i") String ad_app_os_i,
                                 @Query("phone_width") String phone_width,
                                 @Query("phone_height") String phone_height,
                                 @Query("sdk_version_name") String sdk_version_name,
                                 @Query("sdk_version_code") String sdk_version_code,
                                 @Query("sim_country_iso") String sim_country_iso,
                                 @Query("sim_operator_name") String sim_operator_name);


}
