package com.braronor.lib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationWrapperTest {

    @Test
    public void aChannelIsCreatedAndTheNotificationIsPostedOnIt() {
        Context context = RuntimeEnvironment.getApplication();
        new ChannelHelper.Builder().setChannelId("tools").setName("Tools")
                .setImportance(NotificationManager.IMPORTANCE_LOW).build().createChannel(context);
        new NotificationWrapper.Builder(context).setChannelId("tools").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Boost").setContentText("120 MB freed").build().show(9528);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("tools"));
        Notification posted = shadowOf(manager).getNotification(9528);
        assertEquals("tools", posted.getChannelId());
        assertEquals("Boost", posted.extras.getString(Notification.EXTRA_TITLE));
    }
}
