/*
 * A background service that keeps the floating assistant button on screen and shows incoming
 * notification previews one at a time. On creation it registers for configuration changes. It then
 * shows the float view if NotificationListener is among the running services, or otherwise asks
 * the system to rebind it. A start intent carrying a notification key is either queued on the
 * handler, spaced one second per pending item, or only refreshes the float view. A shown preview
 * stays for two seconds before refreshRunnable swaps it back for the float view; onDestroy clears
 * the queue, the notifications and all floating views.
 */
package com.renrafen.launcher.assistant.view;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;

import com.renrafen.launcher.assistant.AssistantConfig;
import com.renrafen.launcher.assistant.NotificationListener;

import java.util.List;

public class FloatButtonService extends Service {
    /**
     * Queued previews not yet shown; it sets the delay of the next one and drops by one as each is
     * handled.
     */
    private int pendingCount;
    ConfigChangeReceiver receiver;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * service.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String key = (String) msg.obj;
            showNotification(key);
            pendingCount--;
        }
    };
    /**
     * Posted two seconds after a preview. Each new queued key or preview cancels it first, so it
     * runs only after the last preview's pause.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // 展示一次通知后刷新一次 bubble 数据
            FloatWindowManager.getInstance(appContext).removeNotiView();
            FloatWindowManager.getInstance(appContext).showFloatView();
        }
    };
    private Context appContext;

    public FloatButtonService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AssistantConfig.logWarning("FloatButtonService create");
        registerConfigReceiver();
        if (isListenerRunning()) {
            AssistantConfig.logWarning("NotificationListener runing");
            FloatWindowManager.getInstance(appContext).showFloatView();
        } else {
            restartListener();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a sticky restart delivers, is ignored.
        if (intent != null) {
            String key = intent.getStringExtra("noti_data_key");
            if (!TextUtils.isEmpty(key)) {
                // need_show defaults to true when the extra is absent.
                boolean isNeedShow = intent.getBooleanExtra("need_show", true);
                if (isNeedShow) {
                    // 若同时来多条通知，需要分次展示，每条间隔1s
                    handler.removeCallbacks(refreshRunnable);
                    Message msg = Message.obtain();
                    msg.obj = key;
                    // Example: three keys arriving together with none pending get delays of 0,
                    // 1000 and 2000 ms, as pendingCount goes 0, 1, 2.
                    handler.sendMessageDelayed(msg, pendingCount * 1000);
                    pendingCount++;
                } else {
                    FloatWindowManager.getInstance(appContext).showFloatView();
                }
            }

        }
        // Sticky, so the system recreates the service after killing it, passing a null intent.
        return START_STICKY;
    }

    /**
     * Any earlier preview is removed before the new one is shown, and the two-second refresh is
     * restarted.
     */
    private void showNotification(String key) {
        FloatWindowManager.getInstance(appContext).removeNotiView();
        FloatWindowManager.getInstance(appContext).showNotiView(key);
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 2000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AssistantConfig.logWarning("FloatButtonService destroy");
        unregisterConfigReceiver();
        // Dropping queued messages and the refresh runnable keeps previews from appearing after
        // the floating views are removed.
        handler.removeCallbacksAndMessages(null);
        pendingCount = 0;
        NotiManager.getInstance().clearAll();
        FloatWindowManager.getInstance(appContext).removeFloatViews();
    }

    void registerConfigReceiver() {
        receiver = new ConfigChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(receiver, filter);
    }

    void unregisterConfigReceiver() {
        unregisterReceiver(receiver);
    }

    /**
     * Scans the running services for the NotificationListener component; true if any entry
     * matches.
     */
    private boolean isListenerRunning() {
        ComponentName cn = new ComponentName(appContext, NotificationListener.class);
        ActivityManager manager = (ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE);
        boolean isRun = false;
        for (ActivityManager.RunningServiceInfo service : runningService) {
            if (service.service.equals(cn))
                isRun = true;
        }
        return isRun;
    }

    /**
     * From Android N on, the system is asked to rebind the listener; older versions toggle the
     * component disabled then enabled, with DONT_KILL_APP so this process keeps running.
     */
    private void restartListener() {
        ComponentName cn = new ComponentName(appContext, NotificationListener.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(cn);
        } else {
            final PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }

        // The outcome is only logged; this path does not show the float view.
        if (!isListenerRunning()) {
            AssistantConfig.logWarning("NotificationListener try to restart faild");
        } else {
            AssistantConfig.logWarning("NotificationListener try to restart success");
        }
    }

    /**
     * On every configuration change, such as rotation, FloatWindowManager resets the floating
     * view.
     */
    class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FloatWindowManager.getInstance(context).resetFloatView();
        }
    }

}
