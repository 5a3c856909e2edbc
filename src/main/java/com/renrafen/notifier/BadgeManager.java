package com.renrafen.notifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;

import com.renrafen.launcher.LauncherApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The unread counts shown on the app icons: for the apps whose badge is on, the number of their
 * notification (sent by the NotificationListener); for the default dialer (missed calls) and the
 * default SMS app (unread messages), the phone's own records.
 */
public class BadgeManager {

    public static String phonePackage = defaultHandler(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
    public static String smsPackage = defaultHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    private static BadgeManager instance;

    private final Context context;
    private final Map<String, Integer> counts = new HashMap<>();
    private final CopyOnWriteArraySet<BadgeListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * The package that opens the intent by default, or "" when none does.
     */
    private static String defaultHandler(Intent intent) {
        ResolveInfo info = LauncherApplication.getContext().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null ? info.activityInfo.packageName : "";
    }

    public static synchronized BadgeManager getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeManager(context.getApplicationContext());
        }
        return instance;
    }

    private BadgeManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter("com.renrafen.action.LISTENER_UPDATE");
        filter.addAction("com.renrafen.notifier.UPDATE_SETTINGS");
        filter.addAction("com.renrafen.notifier.TOGGLE_SETTINGS");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                countRecords();
            }
        };
        try {
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, observer);
        } catch (SecurityException ignored) {
        }
        refresh();
    }

    /**
     * The count on the icons of the package, 0 for none.
     */
    public int getCount(String packageName) {
        Integer count = counts.get(packageName);
        return count == null ? 0 : count;
    }

    public void addListener(BadgeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BadgeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Counts again what the settings turned on and asks the listener for the notifications now
     * shown.
     */
    private void refresh() {
        NotifierConfig config = NotifierConfig.getInstance(context);
        for (String packageName : counts.keySet().toArray(new String[0])) {
            if (!config.isAppBadgeEnabled(packageName)) {
                setCount(packageName, 0);
            }
        }
        countRecords();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.renrafen.notifier.GET_NOTIFICATIONS"));
    }

    private void countRecords() {
        NotifierConfig config = NotifierConfig.getInstance(context);
        setCount(phonePackage, config.isMissedCallsEnabled() && config.hasCallLogPermission()
                ? count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                String.valueOf(CallLog.Calls.MISSED_TYPE), "1") : 0);
        setCount(smsPackage, config.isUnreadSmsEnabled() && config.hasSmsPermission()
                ? count(SMS_INBOX, "read=?", "0") : 0);
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            Logger.log("BadgeManager can't count " + uri + ": " + e);
            return 0;
        }
    }

    private void setCount(String packageName, int count) {
        if (packageName.isEmpty() || getCount(packageName) == count) {
            return;
        }
        counts.put(packageName, count);
        for (BadgeListener listener : listeners) {
            listener.onBadgeChanged(packageName);
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.renrafen.action.LISTENER_UPDATE".equals(action)) {
                boolean posted = intent.getBooleanExtra("extra_posted", false);
                setCount(intent.getStringExtra("extra_package"), posted ? intent.getIntExtra("extra_number", 1) : 0);
            } else if ("com.renrafen.notifier.UPDATE_SETTINGS".equals(action)) {
                refresh();
            } else if ("com.renrafen.notifier.TOGGLE_SETTINGS".equals(action)
                    && !intent.getBooleanExtra("extension_state", false)) {
                String name = intent.getStringExtra("extension_name");
                setCount("MISSED_CALLS".equals(name) ? phonePackage : "UNREAD_SMS".equals(name) ? smsPackage : name, 0);
            }
        }
    };

    /**
     * Told when the count of a package changed.
     */
    public interface BadgeListener {
        void onBadgeChanged(String packageName);
    }
}
