/*
 * A bound and started service that scans the given packages for junk files and opens a window
 * showing their total size. onStartCommand passes a non-empty "pkgs" array to scanJunk. The scan
 * runs on a new thread while holding the lock. On the main thread, a non-empty result replaces
 * junkList, the sizes are summed, and UninstalledWindowComponent is launched with that total.
 * Clients bind through LocalBinder and read a copy of the list with getJunkList.
 */
package com.renrafen.launcher.hiboard.clean;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renrafen.fwindow.launch.WindowLauncher;
import com.renrafen.lib.systemcleaner.module.cache.AppJunk;
import com.renrafen.lib.systemcleaner.module.cache.JunkManager;
import com.renrafen.lib.systemcleaner.util.UnitConverter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RubbishCollectService extends Service {
    private Context context;
    /**
     * Held for the whole of each scan on its worker thread. getJunkList uses tryLock on it, so it
     * does not wait for a scan to finish.
     */
    private final Lock lock = new ReentrantLock();
    private final LocalBinder binder = new LocalBinder();
    private final List<AppJunk> junkList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String[] pkgs = intent.getStringArrayExtra("pkgs");
            if (pkgs != null && pkgs.length > 0) {
                scanJunk(pkgs);
            }
        }
        // START_NOT_STICKY means the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    private void scanJunk(String[] pkgs) {
        Observable.<List<AppJunk>>create(emitter -> {
            // The lock makes scans from overlapping start commands run one after another.
            lock.lock();
            try {
                List<AppJunk> appJunks =
                        JunkManager.getInstance(context).scanJunkForPackages(context, pkgs);
                emitter.onNext(appJunks);
                emitter.onComplete();
            } finally {
                lock.unlock();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<AppJunk>>() {
                    @Override
                    public void accept(List<AppJunk> list) {
                        // A null or empty result leaves the previous list in place.
                        if (list != null && list.size() != 0) {
                            junkList.clear();
                            junkList.addAll(list);
                        }
                    }
                })
                .map((Function<List<AppJunk>, Long>) list -> {
                    long size = 0L;
                    for (AppJunk junk : list) {
                        size += junk.getSize();
                    }
                    return size;
                }).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long total) {
                onTotalSize(total);
            }

            /**
             * Shows the window that cleans the leftovers it takes from this service.
             */
            public void onTotalSize(Long total) {
                // The description is the total converted by UnitConverter with 1048576, followed
                // by " MB".
                WindowLauncher.launch(context, new Intent(context, UninstalledWindowComponent.class)
                        .putExtra("description", UnitConverter.convertToString(total, 1, 1048576) + " MB"));
            }


            // Errors are ignored, so a failed scan opens no window.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns a copy of the list, or null when the lock is held at the moment of the call.
     */
    public List<AppJunk> getJunkList() {
        List<AppJunk> list = null;
        if (lock.tryLock()) {
            try {
                list = new ArrayList<>(junkList);
            } finally {
                lock.unlock();
            }
        }
        return list;
    }

    /**
     * Hands bound clients this service instance directly.
     */
    public class LocalBinder extends Binder {
        public RubbishCollectService getService() {
            return RubbishCollectService.this;
        }
    }
}
