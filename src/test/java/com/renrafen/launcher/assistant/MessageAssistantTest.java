/*
 * Walks the message assistant from the launcher's settings hub to a live chat bubble. The user
 * accepts the intro and grant dialogs, then turns on notification access and overlay drawing in
 * registered system screens, and the assistant switches itself on. Two notifications from one
 * sender, posted to the notification listener, make the floating button service show one bubble
 * counting 2, and its list shows that sender with 2 messages. A reply typed in the chat window
 * goes back through the notification's own remote-input action. Windows are found through the
 * shadow window manager, and started services are read in order from the shadow application.
 */
package com.renrafen.launcher.assistant;

import static com.renrafen.launcher.settings.SettingsHubTest.idle;
import static com.renrafen.launcher.settings.SettingsHubTest.openHub;
import static com.renrafen.launcher.settings.SettingsHubTest.openRow;
import static com.renrafen.launcher.settings.SettingsHubTest.startLauncher;
import static com.renrafen.launcher.settings.SettingsHubTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.renrafen.launcher.assistant.view.ChatView;
import com.renrafen.launcher.assistant.view.DialogService;
import com.renrafen.launcher.assistant.view.FloatButtonService;
import com.renrafen.launcher.assistant.view.NotiListView;
import com.renrafen.launcher.assistant.view.PermissionDialogActivity;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.AbTestPrefs;
import com.renrafen.launcher.settings.LauncherSettingsActivity;
import com.renrafen.launcher.settings.MessageAssistantActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class MessageAssistantTest {

    /**
     * The Robolectric application used by every helper, fetched again before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // no notification access yet (the support library keeps the last list it read until the setting changes)
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /**
     * Collects the views the window manager currently shows. Passing View.class selects only the
     * bubble, and any other type selects windows of that type, so a NotiListView, which also holds
     * a float button, is never counted as a bubble.
     */
    private List<View> windows(Class<?> type) {
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // the bubble is the one window with a float button that is not a list
            boolean bubble = view.findViewById(R.id.float_btn) != null && !(view instanceof NotiListView);
            if (type == View.class ? bubble : type.isInstance(view)) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Registers one settings activity for the action, both plain and with this app's package:
     * data, so the permission flow can open either form. Hashing the action keeps the activity
     * name distinct for each action.
     */
    private void systemScreen(String action) {
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "Settings" + action.hashCode();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), screen);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action, Uri.parse("package:" + app.getPackageName())), screen);
    }

    /**
     * The user grants, in the settings screen the permission flow opened, what it asks for, and
     * comes back.
     */
    private void grantInSettings(Activity activity, Runnable grant) {
        // The request is peeked, not consumed. The grant runs before the result is delivered, so
        // whatever the activity checks on return already sees the permission, and idling
        // afterwards runs the work the result posted.
        Intent opened = shadowOf(activity).peekNextStartedActivityForResult().intent;
        grant.run();
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void withBothPermissionsAChatNotificationShowsAsABubbleWithItsCountAndList() throws Exception {
        // Saves the bucket for the permission guide key before any screen reads it, so the dialogs
        // below come in one fixed order.
        AbTestPrefs.getOrSaveBucket(app, "perm_guide_dialog", 2, 1);
        // Without these entries, the intents the flow sends to the notification access screen and
        // the overlay screen would match no activity.
        systemScreen(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        systemScreen(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());
        ActivityController<MessageAssistantActivity> assistant = openRow(hub.get(), R.id.message_assistant, MessageAssistantActivity.class);
        // the program's start showed the notification toolbar already
        shadowOf(app).clearStartedServices();

        // Switching the message center row on first shows the got-it intro, then the dialog that
        // asks for notification access.
        tapRow(assistant.get(), R.id.siv_assistant_settings_message_center);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_got_it).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant).performClick();
        idle();
        // over the system screen, the hint that shows where to switch the app on
        Intent hint = shadowOf(app).getNextStartedService();
        // The hint service is not run yet. Its intent is kept so the test can start it by hand
        // once both grants are done.
        assertEquals(DialogService.class.getName(), hint.getComponent().getClassName());
        grantInSettings(assistant.get(), () -> Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString()));
        // With notification access given, the flow asks again, this time for permission to draw
        // overlays.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant).performClick();
        idle();
        grantInSettings(assistant.get(), () -> ShadowSettings.setCanDrawOverlays(true));

        // Both grants together should switch the assistant on, check the row's switch and start
        // the floating button service.
        assertTrue(AssistantConfig.getInstance(app).isAssistantEnabled());
        assertTrue(((com.renrafen.launcher.view.SettingsItemView) assistant.get().findViewById(R.id.siv_assistant_settings_message_center)).isSwitchChecked());
        assertNotNull(nextStarted(FloatButtonService.class));
        // Only now is the hint service run from its saved intent. After one second of looper time,
        // the loop skips every other activity started so far until it reaches the permission
        // dialog activity.
        Robolectric.buildService(DialogService.class, hint).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        while (!PermissionDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }

        // a chat message of a chosen app arrives while the listener runs
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onNotificationPosted(chat("Ann", "Lunch at one?"));
        listener.onNotificationPosted(chat("Ann", "Or at two?"));
        // The listener's post asks the floating button service to start. The test builds that
        // service, runs its start command with the same intent, and gives the main looper three
        // seconds to show the bubble.
        Intent message = nextStarted(FloatButtonService.class);
        FloatButtonService bubbleService = Robolectric.buildService(FloatButtonService.class, message).create().get();
        bubbleService.onStartCommand(message, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<View> bubbles = windows(View.class);
        assertEquals(1, bubbles.size());
        View bubble = bubbles.get(0);
        assertEquals("2", ((TextView) bubble.findViewById(R.id.message_num_tv)).getText().toString());
        // A tap on the bubble opens the list window.
        bubble.performClick();
        NotiListView list = (NotiListView) windows(NotiListView.class).get(0);
        RecyclerView messages = list.findViewById(R.id.noti_list);
        // The list is measured and laid out by hand so its rows get bound.
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        messages.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        messages.layout(0, 0, 1000, messages.getMeasuredHeight());
        View row = messages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.msg_num)).getText().toString());

        // the reply view answers through the chat app's own reply action
        row.findViewById(R.id.msg_view).performClick();
        // Tapping the row's message area opened one ChatView window. Typing there and pressing
        // send should fire the notification's reply intent.
        ChatView chat = (ChatView) windows(ChatView.class).get(0);
        ((EditText) chat.findViewById(R.id.send_msg)).setText("At one");
        chat.findViewById(R.id.send).performClick();
        idle();
        // The newest broadcast must be the notification's reply action, carrying the typed text
        // under the remote-input key reply_text. The chat window is expected to close once the
        // reply is sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("reply", sent.getAction());
        assertEquals("At one", android.app.RemoteInput.getResultsFromIntent(sent).getString("reply_text"));
        assertTrue(windows(ChatView.class).isEmpty());
    }

    /**
     * Builds a chat notification with the sender as title, the message as text, a content intent
     * and a Reply action with a reply_text remote input. The reply PendingIntent is mutable
     * because the typed text has to be filled into it when it is sent, while the open intent can
     * stay immutable.
     */
    private StatusBarNotification chat(String from, String text) {
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        Notification notification = new NotificationCompat.Builder(app, "chat")
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(from)
                .setContentText(text)
                // the sender's picture, kept by the framework as an Icon
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .setContentIntent(open)
                .addAction(new NotificationCompat.Action.Builder(0, "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("reply_text").build()).build())
                .build();
        // Arguments in order: package, op package, id, tag, uid, pid, notification, user, group
        // key and post time. The tag and group key are left null.
        return new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * Drains the started-service queue until an intent for the given class appears and returns it,
     * or returns null once the queue is empty. Intents for other services met on the way are
     * consumed and lost to later reads.
     */
    private Intent nextStarted(Class<?> service) {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
