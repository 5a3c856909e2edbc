package com.renrafen.launcher.lib.store.network.progress;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.renrafen.lib.net.ServerSetting;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Glide loads network images through OkHttp with the ProgressInterceptor, so a store wallpaper's
 * download progress reaches its listener. Glide's annotation processor makes GlideApp from this.
 */
@GlideModule
public class ProgressGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ProgressInterceptor())
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(ServerSetting.url(chain.request().url().toString())).build()))
                .build();
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
