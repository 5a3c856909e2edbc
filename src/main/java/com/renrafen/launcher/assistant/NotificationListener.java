/*
 * Runs as the system notification listener and serves two consumers. For each posted or removed
 * notification whose package has badges enabled, it sends a local LISTENER_UPDATE broadcast
 * carrying a count. A GET_NOTIFICATIONS local broadcast makes it replay one active notification
 * per package in the same way. Posted notifications from packages the assistant watches are also
 * parsed into a NotiMessage, which gets cleaned text, a phone number or contact name, and a reply
 * action. The message is stored in NotiManager and handed to FloatButtonService with a flag saying
 * whether it counts as new. Exceptions during posting are logged and swallowed.
 */
package com.renrafen.launcher.assistant;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.launcher.assistant.view.FloatButtonService;
import com.renrafen.launcher.assistant.view.NotiManager;
import com.renrafen.launcher.assistant.view.NotiMessage;
import com.renrafen.notifier.Logger;
import com.renrafen.notifier.NotifierConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class NotificationListener extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        Logger.log("NotificationListener onListenerConnected");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        AssistantConfig.logWarning("onNotificationPosted " + sbn.getPackageName());
        // The badge broadcast goes out first, so it is sent even when parsing later returns null
        // or throws.
        try {
            // 处理信息推送
            sendPostedBroadcast(sbn);

            // 处理气泡消息
            NotiMessage message = createNotificationInfo(sbn);
            if (message != null) {
                // isNewNotification compares against the message already stored under the same
                // display key, so it must run before addNoti stores the current one.
                boolean isNew = isNewNotification(message);
                NotiManager.getInstance().addNoti(message);

                // Only the display key and the show flag travel in the intent; the message itself
                // stays in NotiManager.
                Intent intent = new Intent(getApplicationContext(), FloatButtonService.class);
                intent.putExtra("noti_data_key", message.getDisplayKey());
                intent.putExtra("need_show", isNew);
                startService(intent);
            }
        } catch (Exception e) {
            Log.e("msg_assistant", "", e);
        }
    }

    /**
     * 判断是否为新的有效消息（60s内视为旧消息）
     */
    private boolean isNewNotification(NotiMessage message) {
        // With no stored message the result is new. Otherwise, for example, an old time of 100000
        // ms and a new time of 150000 ms differ by 50000, which is within 60000, so the message is
        // not new. A new time of 170000 ms differs by 70000 and counts as new.
        boolean isNew = true;
        String displayKey = message.getDisplayKey();
        NotiMessage oldMessage = NotiManager.getInstance().getNoti(displayKey);
        if (oldMessage != null) {
            long start = oldMessage.getTime();
            long end = message.getTime();
            if (end - start <= 60 * 1000) {
                isNew = false;
            }
        }
        return isNew;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // 信息推送处理
        sendRemovedBroadcast(sbn);
    }

    /**
     * Returns null when the notification is not clearable, when its package is not watched, when
     * its text ends up empty, when a non-contact message has no reply key, or when NotiManager
     * reports it unchanged.
     */
    private NotiMessage createNotificationInfo(StatusBarNotification sbn) {
        NotiMessage info = null;
        String pkgName = sbn.getPackageName();
        boolean clearable = sbn.isClearable();
        boolean ignored = AssistantConfig.getInstance(getApplicationContext()).isNotAssistantPackage(pkgName);
        if (clearable && !ignored) {
            info = new NotiMessage(pkgName);
            // 只针对clearable的通知做处理
            Notification notification = sbn.getNotification();

            info.setTime(sbn.getPostTime());
            info.contentIntent = notification.contentIntent;

            // Title and text are read from the extras bundle through NotificationCompat rather
            // than from fields of the notification.
            Bundle extras = NotificationCompat.getExtras(notification);
            String title = getBundleString("android.title", extras);
            info.setTitle(title);
            String msg = extractMessageText(pkgName, extras);

            // For this exact package, the text and phone number come from the newest inbox SMS
            // rather than from the notification extras.
            if (pkgName.equals("com.android.mms")) {
                fillSmsInfo(info);

                // summary为msg，phoneNumber为短信地址
                msg = info.getSummary();
            }
            // A number already set on the SMS path takes priority; otherwise the number comes from
            // the notification's people list, which may be null.
            String phoneNumber = info.getPhoneNumber();
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = extractPhoneNumber(extras);
                info.setPhoneNumber(phoneNumber);
            }
            // Fallback for one package whose text can be empty while the individual lines sit in
            // android.textLines.
            if (pkgName.equals("com.whatsapp") && TextUtils.isEmpty(msg)) {
                String textLines = getBundleStringArray("android.textLines", extras);
                if (!TextUtils.isEmpty(textLines)) {
                    // For example, "[Hi, see you]" becomes "Hi, see you" and splits at commas, so
                    // msg is the last piece, " see you", with its leading space kept.
                    String[] contentSplit = textLines
                            .replace("[", "").replace("]", "").split(",");
                    msg = contentSplit[contentSplit.length - 1];

                    // These values are taken over from the stored message before the action scan
                    // below. If this notification has no remote input, the inherited
                    // replyResultKey still lets it pass the empty-key check.
                    NotiMessage oldInfo = NotiManager.getInstance().getNoti(info.getDisplayKey());
                    if (oldInfo != null) {
                        info.replyResultKey = oldInfo.replyResultKey;
                        info.replyIntent = oldInfo.replyIntent;
                    }
                }
            }
            info.setSummary(msg);

            AssistantConfig.logWarning("phoneNumber=" + phoneNumber);
            AssistantConfig.logWarning("msg=" + msg);

            // An empty text drops the notification, so no bubble appears for it.
            if (TextUtils.isEmpty(msg)) {
                return null;
            }

            // Any non-null number sends the message down the contact path, which skips the title
            // cleanup, the large icon and the reply-key requirement.
            if (phoneNumber != null) {
                // 这条消息为短信，title不使用网络的title，而使用本地联系人名字
                fillContactInfo(info);
            } else {
                title = cleanTitle(title);
                Object largeIcon = extras.getParcelable("android.largeIcon");
                // A large icon stored as anything other than a Bitmap leaves the icon null.
                Bitmap largeIconBitmap = largeIcon instanceof Bitmap ? (Bitmap) largeIcon : null;
                // The check is on the full-width colon; when it is present, the title is replaced
                // by the conversation title from the extras.
                if (pkgName.equals("com.google.android.talk") && title.contains("：")) {
                    // Hangouts的分组消息比较特殊
                    title = getBundleString("android.conversationTitle", extras);
                }
                info.setTitle(title);
                info.setIcon(largeIconBitmap);

                // Regular actions come first and wearable-extender actions after them, so a remote
                // input among the regular actions is checked first.
                List<NotificationCompat.Action> actions = getAllActions(notification);
                // Every remote input visited overwrites replyResultKey and replyIntent. The first
                // non-empty result key stops both loops; if none is found, the last one seen
                // remains.
                for (NotificationCompat.Action action : actions) {
                    if (action.getRemoteInputs() != null) {
                        for (RemoteInput remoteInput : action.getRemoteInputs()) {
                            String resultKey = remoteInput.getResultKey();
                            info.replyResultKey = resultKey;
                            info.replyIntent = action.actionIntent;
                            if (!TextUtils.isEmpty(resultKey)) {
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(info.replyResultKey)) {
                            break;
                        }
                    }
                }
                AssistantConfig.logWarning("resultKey=" + info.replyResultKey);
                // Without a reply key the message is dropped, so only chat notifications that can
                // be answered reach the bubble.
                if (TextUtils.isEmpty(info.replyResultKey)) {
                    return null;
                }
            }

            // 已经处理过了，此条消息忽略
            if (NotiManager.getInstance().isUnchanged(info)) {
                AssistantConfig.logWarning("忽略已处理过的消息");
                return null;
            }
        }

        return info;
    }

    /**
     * Looks up the number in the contacts provider; the first matching row supplies the display
     * name and the contact photo.
     */
    private void fillContactInfo(NotiMessage info) {
        String phoneNumber = info.getPhoneNumber();
        // The raw number is set as the title first, so it stays there when no contact matches.
        info.setTitle(phoneNumber);

        Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNumber);
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            Long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
            Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, personUri);
            // When the contact has no photo the stream is null, the decode yields null, and the
            // icon is set to null.
            Bitmap icon = BitmapFactory.decodeStream(input);
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
            info.setTitle(displayName);
            info.setIcon(icon);
        }
        // Closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the android.text extra, or null when it is missing.
     */
    private String extractMessageText(String pkgName, Bundle extras) {

        String msg = getBundleString("android.text", extras);
        if (!TextUtils.isEmpty(msg)) {
            // 以title开头且含空格时，只取空格后的内容
            if (pkgName.equals("com.google.android.talk") &&
                    msg.startsWith(getBundleString("android.title", extras)) &&
                    msg.contains(" ")) {
                // For example, title "Ann" and text "Ann hello there" split on whitespace at most
                // once, leaving "hello there".
                msg = msg.split("\\s+", 2)[1];
            }

            // msg含有[]的情况
            if (msg.contains("[") && msg.contains("]")) {
                // Only the first '[' and the first ']' are used. For example, "Hi [2 new]" gives
                // "[2 new]", which holds a digit, so the result is "Hi ".
                int start = msg.indexOf('[');
                int end = msg.indexOf(']');
                String subText = msg.substring(start, end + 1);
                if (containsDigitsFrom(subText, 0)) {
                    msg = msg.replace(subText, "");
                }
            }
        }
        return msg;
    }

    /**
     * Returns null when the people list is missing or points to a contact URI, and a bare number
     * when it holds a tel entry.
     */
    private String extractPhoneNumber(Bundle extras) {
        String phoneNumber = getBundleStringArray("android.people", extras);
        AssistantConfig.logWarning("tel=" + phoneNumber);

        if (!TextUtils.isEmpty(phoneNumber)) {
            if (phoneNumber.contains("content://")) {
                // phoneNumber=[content://com.android.contacts/contacts/5]
                phoneNumber = null;
            } else {
                // phoneNumber=[tel:%2B...]
                phoneNumber = phoneNumber.replace("[tel:", "").replace("]", "");

                if (phoneNumber.startsWith("%2B")) {
                    phoneNumber = phoneNumber.replace("%2B", "+");
                }
            }
        }
        return phoneNumber;
    }

    /**
     * 清理title的内容
     * 最后一个左括号之后含有数字时，去掉该括号及之后的内容
     */
    private String cleanTitle(String title) {
        // Both brackets must be present; the digit search then runs from the last '(' to the end
        // of the string.
        if (title.contains("(") && title.contains(")")) {
            int end = title.lastIndexOf('(');
            if (containsDigitsFrom(title, end)) {
                // For example, "Team chat (3 messages)" is cut to "Team chat ", and
                // normalizeSpaces turns that into "Team chat".
                title = title.substring(0, end);
            }
        }
        // 去除多余的空格
        return normalizeSpaces(title);
    }

    private static boolean containsDigitsFrom(String text, int pos) {
        // find(pos) searches from index pos onward. For example, in "ab(1)" from index 2 it finds
        // the '1' and returns true.
        return Pattern.compile("[0-9]").matcher(text).find(pos);
    }

    /**
     * 多余的空格只保留一个
     */
    private static String normalizeSpaces(String str) {
        // Runs only when the string contains a plain space; a string with only tabs is returned
        // unchanged.
        StringBuilder builder = new StringBuilder();
        if (str.contains(" ")) {
            // Trailing whitespace vanishes because split drops trailing empty pieces, but leading
            // whitespace leaves an empty first piece. So "  Ann   Lee " becomes " Ann Lee".
            String[] contents = str.split("\\s+");
            for (int i = 0; i < contents.length; i++) {
                builder.append(contents[i]);
                if (i != contents.length - 1) {
                    builder.append(" ");
                }
            }

            str = builder.toString();
        }

        return str;
    }

    private String getBundleString(String key, Bundle extras) {
        Object obj = extras.get(key);
        // Any non-null value is converted with String.valueOf, so a styled CharSequence loses its
        // spans; a missing key gives null.
        return obj != null ? String.valueOf(obj) : null;
    }

    private String getBundleStringArray(String key, Bundle extras) {
        Object obj = extras.get(key);
        // The value is cast to Object[] and formatted as "[a, b]", the form that
        // extractPhoneNumber and the textLines split rely on. A value that is not an object array
        // throws ClassCastException.
        return obj != null ? Arrays.toString((Object[]) obj) : null;
    }

    private List<NotificationCompat.Action> getAllActions(Notification notification) {
        List<NotificationCompat.Action> actions = new ArrayList<>();

        // Regular actions are read by index through NotificationCompat.
        int actionCount = NotificationCompat.getActionCount(notification);
        for (int i = 0; i < actionCount; i++) {
            actions.add(NotificationCompat.getAction(notification, i));
        }

        NotificationCompat.WearableExtender extender =
                new NotificationCompat.WearableExtender(notification);
        // Wearable actions are appended after the regular ones.
        actions.addAll(extender.getActions());

        return actions;
    }

    /**
     * Takes the newest inbox message by date, whichever conversation posted the notification; when
     * the query finds nothing, info is left unchanged.
     */
    private void fillSmsInfo(NotiMessage info) {
        Uri uri = Uri.parse("content://sms/inbox");
        String[] projection = new String[]{"body", "address"};
        Cursor cursor = getContentResolver().query(uri, projection, null,
                null, "date desc");
        if (null == cursor || !cursor.moveToFirst()) {
            AssistantConfig.logWarning("findSmsInfo 没有查询到数据");
        } else {
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            info.setPhoneNumber(address);
            info.setSummary(body);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    // -------------------- 信息通知（Badge）--------------------
    @Override
    public void onCreate() {
        // Registered on LocalBroadcastManager, so only senders in this process can trigger a
        // refresh.
        super.onCreate();
        // 注册获取当前通知栏上通知的广播
        IntentFilter filter = new IntentFilter("com.renrafen.notifier.GET_NOTIFICATIONS");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * getActiveNotifications can fail when the listener is not connected; the catch keeps such a
     * failure from escaping onReceive.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.renrafen.notifier.GET_NOTIFICATIONS".equals(intent.getAction())) {
                    try {
                        StatusBarNotification[] activeNotifications = getActiveNotifications();
                        sendActiveNotifications(activeNotifications);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Keeps the first valid notification per package in array order. For example, A1, A2 and B1
     * broadcast A1 and B1. HashMap iteration leaves the order of the broadcasts unspecified.
     */
    private void sendActiveNotifications(StatusBarNotification[] actives) {
        Map<String, StatusBarNotification> map = new HashMap<>();
        for (StatusBarNotification active : actives) {
            if (active == null) {
                continue;
            }

            Notification notification = active.getNotification();
            String pkgName = active.getPackageName();
            if (notification == null || TextUtils.isEmpty(pkgName)) {
                continue;
            }

            if (map.get(pkgName) == null) {
                map.put(pkgName, active);
            }
        }

        for (String key : map.keySet()) {
            sendPostedBroadcast(map.get(key));
        }
    }

    /**
     * Posts nothing when the badge switch for the package is off; NotifierConfig decides this per
     * package.
     */
    private void sendPostedBroadcast(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }

        Notification notification = sbn.getNotification();
        String packageName = sbn.getPackageName();
        if (notification == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        boolean isAppBadgeEnabled = NotifierConfig.getInstance(getApplicationContext()).isAppBadgeEnabled(packageName);
        if (isAppBadgeEnabled) {
            // A count of 0 becomes 1, so a notification without a number still counts as one.
            int number = notification.number == 0 ? 1 : notification.number;
            Intent intent = new Intent("com.renrafen.action.LISTENER_UPDATE");
            intent.putExtra("extra_posted", true);
            intent.putExtra("extra_package", packageName);
            intent.putExtra("extra_time", sbn.getPostTime());
            intent.putExtra("extra_number", number);
            intent.putExtra("extra_icon", notification.icon);
            intent.putExtra("extra_views", notification.contentView);
            intent.putExtra("extra_big_views", notification.bigContentView);
            // The notification's own extras are copied into the same intent after the named
            // extras.
            intent.putExtras(notification.extras);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Mirrors sendPostedBroadcast, but sends a count of 0 and no content views, which marks the
     * package's notification as gone.
     */
    private void sendRemovedBroadcast(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }

        Notification notification = sbn.getNotification();
        String packageName = sbn.getPackageName();
        if (notification == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        boolean isAppBadgeEnabled = NotifierConfig.getInstance(getApplicationContext()).isAppBadgeEnabled(packageName);
        if (isAppBadgeEnabled) {
            Intent intent = new Intent("com.renrafen.action.LISTENER_UPDATE");
            intent.putExtra("extra_posted", false);
            intent.putExtra("extra_package", packageName);
            intent.putExtra("extra_time", sbn.getPostTime());
            intent.putExtra("extra_number", 0);
            intent.putExtra("extra_icon", notification.icon);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

}
