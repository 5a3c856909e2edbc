/*
 * Opens a Google Play app page with a referrer built from an injected promotion source and a
 * per-call campaign suffix. A lazily created singleton holds the IDownloadInfo; setDownloadInfo
 * replaces it, and both openAppPage and createMarketIntent read it at call time. openAppPage tries
 * the market: scheme first, then the web store URL, then shows a toast. createMarketIntent builds
 * the same market: intent but leaves starting it to the caller.
 */
package com.renrafen.lib.gpmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 投放应用商店单例管理类
 */
public class DownloadAppManager {
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private volatile static DownloadAppManager instance;

    public static DownloadAppManager getInstance() {
        if (instance == null) {
            synchronized (DownloadAppManager.class) {
                if (instance == null) {
                    instance = new DownloadAppManager();
                }
            }
        }
        return instance;
    }

    private DownloadAppManager() {
    }

    //推广的数据
    private IDownloadInfo downloadInfo = new IDownloadInfo() {
        @Override
        public String getUtmSource() {
            // The default source is null, which both intent builders turn into an empty
            // utm_source.
            return null;
        }
    };

    /**
     * 设置下载信息
     *
     * @param downloadInfo 推广的数据
     */
    public void setDownloadInfo(IDownloadInfo downloadInfo) {
        // Both intent builders call getUtmSource on this value without a check, so it must not be
        // null.
        this.downloadInfo = downloadInfo;
    }

    /**
     * 打开google play 应用详情页
     *
     * @param context     Context
     * @param packageName 应用包名
     * @param suffix      APP广告后缀
     */
    public void openAppPage(Context context, String packageName, String suffix) {
        String source = downloadInfo.getUtmSource();
        if (source == null) source = "";
        if (suffix == null) suffix = "";
        // With source "ads" and suffix "x1" this gives
        // "&referrer=utm_source%3Dads%26utm_campaign%3Dx1". The escaped = and & keep both pairs
        // inside the one referrer value instead of adding new query parameters. The source and
        // suffix themselves are appended unencoded.
        String refer = "&referrer=utm_source%3D" + source + "%26utm_campaign%3D" + suffix;

        try {
            Uri uri = Uri.parse("market://details?id=" + packageName + refer);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity handles market: URIs, startActivity throws and the catch retries with
            // the https store page.
            context.startActivity(goToMarket);

        } catch (Exception e) {
            try {
                String str = "https://play.google.com/store/apps/details?id=" + packageName + refer;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception e1) {
                // Reached only when both the market and the web launches threw.
                Toast.makeText(context, "Error !", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 创建google play Intent
     *
     * @param packageName 应用包名
     * @param suffix      APP广告后缀
     * @return google play Intent
     */
    public Intent createMarketIntent(String packageName, String suffix) {
        String source = downloadInfo.getUtmSource();
        if (source == null) source = "";
        if (suffix == null) suffix = "";
        String refer = "&referrer=utm_source%3D" + source + "%26utm_campaign%3D" + suffix;
        // Unlike openAppPage there is no web fallback here, so the caller must handle a device
        // with no store app.
        Uri uri = Uri.parse("market://details?id=" + packageName + refer);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return goToMarket;

    }
}
