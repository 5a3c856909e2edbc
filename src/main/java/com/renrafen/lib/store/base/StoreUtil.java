/*
 * Runs one update check. CheckManager starts a thread for each distinct request type, and each
 * HttpRunnable fetches the package names for its type and reports back through onTypeResult. Once
 * every type has reported, deliverResult fills empty types from the cached lists and keeps only
 * packages absent from the stored update info. It then hands the cache and the resulting
 * UpdateMessage to StoreManager and posts the callback on the main thread. The worker threads
 * share the results map, so onTypeResult and start are synchronized on the manager.
 */
package com.renrafen.lib.store.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.params.HttpRequestParamsImpl;
import com.renrafen.lib.net.params.IHttpRequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreUtil {

	/**
	 * start to check update.
	 *
	 * @param context
	 * @param callback
	 */
	static final void startCheck(Context context, ICheckResult callback) {
		// A new manager is made for each call, so concurrent checks keep separate results; the
		// constructor drops empty and repeated types.
		CheckManager manager = new CheckManager(callback, "30", "22", "50");

		logDebug("检查更新");

		manager.start(context);
	}

	/**
	 * print a debug log
	 *
	 * @param msg
	 */
	public static final void logDebug(String msg) {
		Log.d("StoreDebug", msg);
	}

	/**
	 * check manager
	 */
	private static class CheckManager {

		/**
		 * Keeps types in first-seen order without duplicates, because completion is detected by
		 * comparing the number of results with the number of types.
		 */
		public CheckManager(ICheckResult callback, String... types) {
			started = false;
			finished = false;
			this.types = new ArrayList<String>();
			if (types == null || types.length == 0) {
				return;
			}

			for (String type : types) {
				if (TextUtils.isEmpty(type)) {
					continue;
				}

				if (!this.types.contains(type)) {
					this.types.add(type);
				}
			}
			this.results = new HashMap<String, List<String>>();
			this.callback = callback;
		}

		/**
		 * callback
		 */
		private ICheckResult callback;

		/**
		 * the result.
		 */
		private Map<String, List<String>> results;

		/**
		 * is started or not
		 */
		private boolean started;

		/**
		 * is finished or not
		 */
		private boolean finished;

		/**
		 * the type for request.
		 */
		private List<String> types;

		/**
		 * when a request finish, this function should be call.
		 *
		 * @param context
		 * @param type
		 * @param pkgs
		 */
		public synchronized void onTypeResult(Context context, String type, List<String> pkgs) {
			// Reports arriving after delivery are ignored, so the callback fires once.
			if (finished) {
				return;
			}

			// Only the first report for a type is kept.
			if (!results.containsKey(type)) {
				results.put(type, pkgs);
			}

			// With three types, the third distinct report triggers delivery; the lock keeps other
			// reports waiting until finished is set.
			if (results.size() == types.size()) {
				deliverResult(context);
				finished = true;
			}
		}

		/**
		 * start to check.
		 *
		 * @param context
		 */
		public synchronized void start(Context context) {
			// A second call on the same manager does nothing, so no type is requested twice.
			if (started) {
				return;
			}

			started = true;
			for (String entry : types) {
				// Each worker calls back into this manager from its own thread.
				HttpRunnable runnable = new HttpRunnable(context, entry, this);
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}

		/**
		 * a helper to deliver the result.
		 *
		 * @param context context
		 */
		@SuppressLint("MissingPermission")
		private void deliverResult(final Context context) {
			UpdateMessage.Builder builder = new UpdateMessage.Builder();

			StoreManagerConfig storeConfig = new StoreManagerConfig(context);
			Map<String, List<String>> storedUpdateInfo = storeConfig.getUpdateInfo(context);
			// resultTemp is the results map itself, with any type whose list came back empty taken
			// from the cached lists, so a failed request falls back to the last fetched list.
			Map<String, List<String>> resultTemp = storeConfig.mergeWithCache(context, results);

			if (resultTemp.size() > 0) {
				Set<Entry<String, List<String>>> tempResultEntry = resultTemp.entrySet();
				for (Entry<String, List<String>> entry : tempResultEntry) {
					List<String> differences = new ArrayList<String>();
					String key = entry.getKey();
					List<String> values = entry.getValue();

					if (TextUtils.isEmpty(key) || values == null || values.size() == 0) {
						continue;
					}

					// A type with nothing stored counts all of its packages as new.
					if (!storedUpdateInfo.containsKey(key) || storedUpdateInfo.get(key) == null || storedUpdateInfo.get(key).size() == 0) {
						builder.addPackage(key, values);
						continue;
					}

					List<String> originalPackages = storedUpdateInfo.get(key);
					int size = values.size();
					for (int i = 0; i < size; i++) {
						String pkg = values.get(i);
						if (TextUtils.isEmpty(pkg)) {
							continue;
						}
						// Stored [a, b] and fetched [a, c] give differences [c], a count of 1 for
						// that type.
						if (!originalPackages.contains(pkg)) {
							differences.add(pkg);
						}
					}

					if (differences.size() > 0) {
						builder.addPackage(key, differences);
					}
				}
			}

			final UpdateMessage message = builder.build();
			// Persists resultTemp as the new cache, together with the message, unless resultTemp
			// is empty.
			StoreManager.getInstance(context).saveUpdateResult(resultTemp, message);

			logDebug("检测结果：更新数目" + message.getCount());

			Handler handler = new Handler(Looper.getMainLooper());

			if (callback != null) {

				// Both runnables go to the main looper in order, so onFinish runs after onSuccess;
				// with no callback nothing is posted.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (message != null) {
							callback.onSuccess(context, message);
						} else {
							callback.onError(context, -1, "发生未知错误");
						}
					}
				});

				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFinish(context);
					}
				});

			}
		}

		/**
		 * one-time request for checking.
		 */
		private static class HttpRunnable implements Runnable {

			public Context context;

			public String type;

			public CheckManager manager;

			public HttpRunnable(Context context, String type, CheckManager manager) {
				this.context = context;
				this.type = type;
				this.manager = manager;
			}

			@Override
			public void run() {
				IHttpRequestParams params = new HttpRequestParamsImpl();
				Locale locale = Locale.getDefault();
				params.put("type", type);
				params.put("featured", "0");
				// Locale.toString gives a form such as en_US.
				params.put("lang", locale.toString());
				params.put("o", 0);

				params.put("p", 12);

				String url = "http://f.store.example/get_plugins_v2.php";

				// A failed or empty response leaves packages empty rather than stopping the
				// report.
				String content = HttpManager.getInstance(context).getString(context, url, params);
				List<String> packages = new ArrayList<String>();
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject object = new JSONObject(content);
						JSONArray array = object.optJSONArray("themes");
						if (array != null && array.length() > 0) {
							int length = array.length();
							for (int i = 0; i < length; i++) {
								JSONObject subObject = array.optJSONObject(i);
								if (subObject == null) {
									continue;
								}
								String sub = subObject.optString("package_name");
								if (!TextUtils.isEmpty(sub)) {
									packages.add(sub);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Reports even an empty list, so the manager still reaches its type count and
				// delivers.
				manager.onTypeResult(context, type, packages);
			}
		}
	}
}
