/*
 * Hands requests to PermissionHolderActivity through a process-wide queue: enqueue stores the
 * request, starts the activity and arms a timeout on the main looper. If cancelTimeout is not
 * called within five seconds, the timeout drains the whole queue and finishes each callback with
 * code 5.
 */
package arch.talent.permissions.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import arch.talent.permissions.PermissionHolderActivity;
import arch.talent.permissions.PermissionRequest;

import java.util.ArrayDeque;
import java.util.Queue;

public class PendingPermissionQueue {
    public static final PendingPermissionQueue INSTANCE = new PendingPermissionQueue();

    private final Queue<PermissionRequest> queue = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    while (!queue.isEmpty()) {
                        PermissionRequest request = queue.poll();
                        if (request != null && request.getCallback() != null) {
                            request.getCallback().onFinish(5);
                        }
                    }

                    break;
            }
        }
    };

    private PendingPermissionQueue() {
    }

    public Queue<PermissionRequest> getQueue() {
        return queue;
    }

    public void cancelTimeout() {
        handler.removeMessages(MSG_TIMEOUT);
    }

    public void enqueue(Context context, PermissionRequest request) {
        queue.offer(request);

        Intent intent = new Intent(context, PermissionHolderActivity.class);
        // This flag is needed because the context may not be an Activity, and starting an activity
        // from another kind of context without it fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Each enqueue posts its own message, and removeMessages in cancelTimeout clears all of
        // them at once.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 5 * 1000);
    }

    private static final int MSG_TIMEOUT = 2;
}
