/*
 * Keeps a registry of protocol widget views and relays the hosting activity's resume and pause to
 * each one still alive. Views are held through weak references, so registering does not keep a
 * view in memory. Every method is synchronized on the singleton.
 */
package com.renrafen.launcher.skin;

import com.renrafen.launcher.lib.protocol.launcher.ProtocolViewProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinLoaderWidgetViewManager {
    /**
     * Cleared references are pruned only while add or remove walks the list; resume and pause just
     * skip them.
     */
    private List<WeakReference<ProtocolViewProxy>> mList = new ArrayList<>();

    public static SkinLoaderWidgetViewManager getInstance() {
        return SkinLoaderWidgetViewManagerHelper.sInstance;
    }

    private SkinLoaderWidgetViewManager() {

    }

    public synchronized void addWidgetView(ProtocolViewProxy view) {
        if (view == null) {
            return;
        }
        // Compares by identity, so registering the same view twice keeps one entry. The same pass
        // drops entries whose view has been collected.
        for (Iterator<WeakReference<ProtocolViewProxy>> iterator = mList.iterator();
             iterator.hasNext(); ) {
            WeakReference<ProtocolViewProxy> viewRef = iterator.next();
            if (viewRef != null) {
                ProtocolViewProxy registeredView = viewRef.get();
                if (registeredView == null) {
                    iterator.remove();
                } else if (registeredView == view) {
                    return;
                }
            }
        }
        mList.add(new WeakReference<ProtocolViewProxy>(view));
    }

    public synchronized void removeWidgetView(ProtocolViewProxy view) {
        if (view == null) {
            return;
        }
        // Stops at the first match; since add never stores the same view twice, there is at most
        // one.
        for (Iterator<WeakReference<ProtocolViewProxy>> iterator = mList.iterator();
             iterator.hasNext(); ) {
            WeakReference<ProtocolViewProxy> vWrapperRef = iterator.next();
            if (vWrapperRef != null) {
                ProtocolViewProxy wrapper = vWrapperRef.get();
                if (wrapper == null) {
                    iterator.remove();
                } else if (wrapper == view) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    public synchronized void onActivityResume () {
        // Cleared entries are skipped here but left in the list until the next add or remove.
        for (WeakReference<ProtocolViewProxy> ref : mList) {
            if (ref != null) {
                ProtocolViewProxy view = ref.get();
                if (view != null) {
                    view.performResume();
                }
            }
        }
    }

    public synchronized void onActivityPause () {
        for (WeakReference<ProtocolViewProxy> ref : mList) {
            if (ref != null) {
                ProtocolViewProxy view = ref.get();
                if (view != null) {
                    view.performPause();
                }
            }
        }
    }

    /**
     * Holder loaded on the first getInstance call, which creates the single instance.
     */
    private static class SkinLoaderWidgetViewManagerHelper {
        private static SkinLoaderWidgetViewManager sInstance = new SkinLoaderWidgetViewManager();
    }
}
