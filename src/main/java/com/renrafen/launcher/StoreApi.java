/*
 * Builds one Retrofit client for the store server on the first getInstance call and returns each
 * catalogue request as an RxJava Observable. The three plugin requests differ only in the type
 * code they send to the same endpoint; the static wallpaper request asks by width and height.
 * Paging is by skip and count, sent as the "o" and "p" query parameters. Each request URL passes
 * through ServerSetting.url before it is sent, and number fields are read with the default
 * adapters registered on Gson.
 */
package com.renrafen.launcher;

import com.renrafen.launcher.lib.store.gson.DoubleDefaultAdapter;
import com.renrafen.launcher.lib.store.gson.IntegerDefaultAdapter;
import com.renrafen.launcher.lib.store.gson.LongDefaultAdapter;
import com.renrafen.launcher.lib.store.model.StoreResult;
import com.renrafen.launcher.lib.store.model.StoreStaticWallpaperResult;
import com.renrafen.lib.net.ServerSetting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The store server: pages of themes, live wallpapers and keyboards (plugin types 30, 22 and 50, as
 * the store's update check asks them) and pages of static wallpapers for a screen size.
 */
public class StoreApi {
    private static final String BASE_URL = "http://f.store.example/";
    private static final String TYPE_THEME = "30";
    private static final String TYPE_LWP = "22";
    private static final String TYPE_KEYBOARD = "50";
    private static StoreApi sInstance;
    private final StoreService service;

    /**
     * Retrofit implements this interface; each method's query parameters are added to the base URL
     * joined with the relative path.
     */
    interface StoreService {
        @GET("get_plugins_v2.php")
        Observable<StoreResult> getPlugins(@Query("type") String type, @Query("lang") String lang,
                                           @Query("o") int skip, @Query("p") int count);

        @GET("get_wallpapers.php")
        Observable<StoreStaticWallpaperResult> getStaticWallpapers(@Query("w") int width, @Query("h") int height,
                                                                   @Query("o") int skip, @Query("p") int count);
    }

    private StoreApi() {
        // Each adapter is registered for both the boxed and the primitive type, so fields declared
        // either way use it.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefaultAdapter())
                .registerTypeAdapter(int.class, new IntegerDefaultAdapter())
                .registerTypeAdapter(Double.class, new DoubleDefaultAdapter())
                .registerTypeAdapter(double.class, new DoubleDefaultAdapter())
                .registerTypeAdapter(Long.class, new LongDefaultAdapter())
                .registerTypeAdapter(long.class, new LongDefaultAdapter())
                .create();
        // Connecting and reading each time out after 15 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(ServerSetting.url(chain.request().url().toString())).build()))
                .build();
        // The base URL only starts the request; the interceptor above replaces the URL with what
        // ServerSetting.url returns for it.
        service = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(StoreService.class);
    }

    /**
     * Synchronized so concurrent first calls still build only one client.
     */
    public static synchronized StoreApi getInstance() {
        if (sInstance == null) {
            sInstance = new StoreApi();
        }
        return sInstance;
    }

    /**
     * Nothing is sent until the returned Observable is subscribed.
     */
    public Observable<StoreResult> requestStoreThemesByPageIndex(String locale, int skip, int count) {
        return service.getPlugins(TYPE_THEME, locale, skip, count);
    }

    public Observable<StoreResult> requestStoreLWPsByPageIndex(String locale, int skip, int count) {
        return service.getPlugins(TYPE_LWP, locale, skip, count);
    }

    public Observable<StoreResult> requestStoreKeyboardsByPageIndex(String locale, int skip, int count) {
        return service.getPlugins(TYPE_KEYBOARD, locale, skip, count);
    }

    /**
     * Same paging as the plugin requests, with the screen size added to the query.
     */
    public Observable<StoreStaticWallpaperResult> requestStoreSWPsByPageIndex(int width, int height, int skip, int count) {
        return service.getStaticWallpapers(width, height, skip, count);
    }
}
