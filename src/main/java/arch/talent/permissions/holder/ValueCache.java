/*
 * Keeps a value for a key only until the main looper handles the removal message that put posts,
 * so each entry lives for about one pass of the message queue.
 */
package arch.talent.permissions.holder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class ValueCache<K, V> {
    private static final int MSG_REMOVE = 1;

    private final Map<K, V> map = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REMOVE) {
                // Only put posts MSG_REMOVE, and it always carries a key as obj.
                K key = (K) msg.obj;
                remove(key);
            }
        }
    };

    public void remove(K key) {
        if (map.remove(key) != null) {
        }
    }

    final void put(K key, V value) {
        map.put(key, value);
        // 下一次消息循环时移除缓存
        handler.obtainMessage(MSG_REMOVE, key).sendToTarget();
    }

    final V get(K key) {
        return map.get(key);
    }
}
