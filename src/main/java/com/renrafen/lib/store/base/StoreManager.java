package com.renrafen.lib.store.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * how to use:
 * <p>
 * StoreManager sm = StoreManager.getInstance(context);
 * sm.checkUpdate(context, new ICheckResult() {});
 * <p>
 * sm.addObserver(new UpdateObeserver{
 * <p>
 * onUpdate(Context context, UpdateMessage message){
 * //it will be called when the update info changed.
 * }
 * });
 */
public class StoreManager {

	/**
	 * singleton
	 */
	private static volatile StoreManager instance = null;

	/**
	 * context
	 */
	private Context context;

	/**
	 * update periodic
	 */
	private long updateInterval;

	/**
	 * the time of last check.
	 */
	private long lastUpdateTime = 0;

	/**
	 * the update info.
	 */
	private UpdateMessage updateMessage;

	/**
	 * main handler
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * observers
	 */
	private List<UpdateObeserver> observers;

	/**
	 * config
	 */
	private StoreManagerConfig config;

	/**
	 * singleton
	 *
	 * @param context
	 * @return
	 */
	public static final StoreManager getInstance(Context context) {
		// Double-checked locking depends on instance being volatile. Only the first caller's
		// context is used; contexts passed later are ignored.
		if (instance == null) {
			synchronized (StoreManager.class) {
				if (instance == null) {
					instance = new StoreManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * singleton
	 *
	 * @param context
	 */
	private StoreManager(Context context) {
		if (context == null) {
			return;
		}

		// Keeps the application context so the singleton never holds on to an Activity.
		if (context instanceof Application) {
			this.context = context;
		} else {
			this.context = context.getApplicationContext();
		}

		this.config = new StoreManagerConfig(this.context);

		this.updateInterval = config.getUpdateInterval(this.context);

		this.lastUpdateTime = config.getUpdateTime(this.context);

		this.updateMessage = config.getUpdateMessage(context);

		this.observers = new ArrayList<UpdateObeserver>();
	}

	/**
	 * get the update info.
	 *
	 * @return
	 */
	public UpdateMessage getUpdateMessage() {
		return updateMessage;
	}

	/**
	 * add observer
	 *
	 * @param observer
	 */
	public synchronized void addObserver(final UpdateObeserver observer) {
		if (observer == null) {
			return;
		}

		// An observer already present is ignored. A newly added one receives the current message
		// once, on the main thread.
		if (!observers.contains(observer)) {
			observers.add(observer);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					observer.onUpdate(context, updateMessage);
				}
			});
		}
	}

	/**
	 * check update.
	 *
	 * @param context
	 * @param result
	 * @return if start to check, return true.
	 */
	public boolean checkUpdate(Context context, ICheckResult result) {
		StoreUtil.logDebug("尝试检测");
		long currentTime = System.currentTimeMillis();
		// lastUpdateTime starts at 0 and is only advanced by saveUpdateResult, so the first call
		// always checks. A check that fetched nothing leaves the time unchanged, so the next call
		// checks again. The default interval is 6 * 60 * 60 * 1000 = 21,600,000 ms.
		if (currentTime - lastUpdateTime < updateInterval) {
			StoreUtil.logDebug("不需要更新");
			return false;
		}

		StoreUtil.logDebug("需要更新");
		performCheck(context, result);
		return true;
	}

	/**
	 * check, if the updateInfo is changed, it will be notify.
	 */
	public void performCheck(Context context, ICheckResult result) {
		StoreUtil.startCheck(context, result);
	}

	/**
	 * reset the update data.
	 *
	 * @param context
	 */
	public void resetUpdate(Context context) {
		// Clears the shared message in place and persists it empty. Merging the cache into
		// update_info then stops those packages from counting as new on the next check.
		updateMessage.clear();
		config.setUpdateMessage(context, updateMessage);
		config.mergeUpdateInfo(context);
		notifyObservers();
	}

	/**
	 * save the update info
	 *
	 * @param tempCache
	 * @param updateResult
	 */
	synchronized void saveUpdateResult(Map<String, List<String>> tempCache, UpdateMessage updateResult) {
		// An empty fetch result keeps the old message and time, so the next checkUpdate retries.
		if (tempCache == null || tempCache.size() == 0 || updateResult == null) {
			return;
		}

		this.updateMessage = updateResult;

		config.setUpdateMessage(context, updateMessage);

		config.setUpdateInfoCache(context, tempCache);

		lastUpdateTime = System.currentTimeMillis();

		config.setUpdateTime(context, lastUpdateTime);

		notifyObservers();
	}

	/**
	 * notify all the observers
	 */
	private synchronized void notifyObservers() {
		// Each runnable reads updateMessage when it runs, not when it is posted.
		for (final UpdateObeserver observer : observers) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					observer.onUpdate(context, updateMessage);
				}
			});
		}
	}

	public interface UpdateObeserver {
		void onUpdate(Context context, UpdateMessage message);
	}
}
