package com.renrafen.lib.store.base;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManagerConfig extends AbsConfigSharedPreference {

	/**
	 * constructor
	 *
	 * @param context
	 */
	public StoreManagerConfig(Context context) {
		super(context);
	}

	@Override
	protected String getTabName(Context context) {
		return "__lib_start_base_update";
	}

	@Override
	protected int getTabMode(Context context) {
		return Context.MODE_PRIVATE;
	}

	/**
	 * get the last time that update.
	 *
	 * @param context
	 * @return
	 */
	public long getUpdateTime(Context context) {
		return getConfig(context, "update_time", 0l);
	}

	/**
	 * set the last update time.
	 *
	 * @param context
	 * @param time
	 */
	public void setUpdateTime(Context context, long time) {
		setConfig(context, "update_time", time);
	}

	/**
	 * get the interval of update.
	 *
	 * @param context
	 * @return
	 */
	public long getUpdateInterval(Context context) {
		// The default is 6 hours, or 21,600,000 ms.
		return getConfig(context, "update_interval", 6 * 60 * 60 * 1000l);
	}

	/**
	 * return update info in the sharepreference.
	 *
	 * @param context
	 * @return
	 */
	public Map<String, List<String>> getUpdateInfo(Context context) {
		return loadMap(context, "update_info");
	}

	/**
	 * set the update info.
	 *
	 * @param context
	 * @param map
	 */
	public void setUpdateInfo(Context context, Map<String, List<String>> map) {
		saveMap(context, "update_info", map);
	}

	/**
	 * get the temporary update info
	 *
	 * @param context
	 * @return
	 */
	public Map<String, List<String>> getUpdateInfoCache(Context context) {
		return loadMap(context, "update_info_cache");
	}

	/**
	 * set the temporary update info
	 *
	 * @param context
	 * @param map
	 */
	public void setUpdateInfoCache(Context context, Map<String, List<String>> map) {
		saveMap(context, "update_info_cache", map);
	}

	/**
	 * set message to config.
	 *
	 * @param context
	 * @param message
	 */
	public void setUpdateMessage(Context context, UpdateMessage message) {
		setConfig(context, "update_info_message",
				UpdateMessage.toJson(message));
	}

	/**
	 * get message.
	 *
	 * @param context
	 * @return
	 */
	public UpdateMessage getUpdateMessage(Context context) {
		// A missing key yields "", which fromJson turns into an empty message rather than null.
		return UpdateMessage.fromJson(getConfig(context, "update_info_message", ""));
	}

	/**
	 * merge to one map.
	 *
	 * @param context
	 * @param original
	 * @return
	 */
	public Map<String, List<String>> mergeWithCache(Context context, Map<String, List<String>> original) {
		// The returned map is original itself, filled in place from the cache.
		Map<String, List<String>> cacheResult = loadMap(context, "update_info_cache");
		return mergeMaps(original, cacheResult);
	}

	/**
	 * load a map from sharedpreference.
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	private Map<String, List<String>> loadMap(Context context, String key) {
		// Stored format is a JSON array of {"key": type, "data": packages joined by "|"}, for
		// example ["a","b"] becomes "a|b|". Package names must not contain "|".
		Map<String, List<String>> result = new HashMap<String, List<String>>();

		String value = getConfig(context, key, "");
		if (TextUtils.isEmpty(value)) {
			return result;
		}

		try {
			JSONArray array = new JSONArray(value);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				// Malformed or empty entries are skipped. A parse error keeps the entries read so
				// far.
				if (object == null) {
					continue;
				}
				String categoryKey = object.optString("key", "");
				if (TextUtils.isEmpty(categoryKey)) {
					continue;
				}
				String content = object.optString("data", "");
				if (TextUtils.isEmpty(content)) {
					continue;
				}

				// Splitting drops empty pieces, so the trailing "|" written by saveMap is
				// harmless.
				String[] subContents = content.split("\\|");
				List<String> list = new ArrayList<String>();
				for (String subContent : subContents) {
					if (!TextUtils.isEmpty(subContent)) {
						list.add(subContent);
					}
				}

				if (list.size() > 0) {
					result.put(categoryKey, list);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * save a map
	 *
	 * @param context
	 * @param key
	 * @param map
	 */
	private void saveMap(Context context, String key, Map<String, List<String>> map) {
		// A null or empty map is stored as "", which loadMap reads back as an empty map.
		if (map == null || map.size() == 0) {
			setConfig(context, key, "");
			return;
		}

		JSONArray array = new JSONArray();

		Set<Entry<String, List<String>>> entrySet = map.entrySet();
		for (Entry<String, List<String>> entry : entrySet) {
			if (TextUtils.isEmpty(entry.getKey())) {
				continue;
			}
			List<String> list = entry.getValue();
			if (list == null || list.size() == 0) {
				continue;
			}

			JSONObject object = new JSONObject();

			StringBuffer buffer = new StringBuffer();
			for (String subEntry : list) {
				if (!TextUtils.isEmpty(subEntry)) {
					buffer.append(subEntry);
					buffer.append("|");
				}
			}

			try {
				object.put("key", entry.getKey());
				object.put("data", buffer.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			array.put(object);
		}

		setConfig(context, key, array.toString());
	}

	/**
	 * merge the tempCache to config directly.
	 *
	 * @param context
	 */
	public synchronized void mergeUpdateInfo(Context context) {
		// The cache wins. Stored entries only fill keys that are missing or empty in the cache,
		// and the result replaces update_info.
		Map<String, List<String>> source = getUpdateInfo(context);
		Map<String, List<String>> target = getUpdateInfoCache(context);

		source = mergeMaps(target, source);

		setUpdateInfo(context, source);
	}

	/**
	 * merge the bMap to aMap, and return aMap.
	 *
	 * @param aMap
	 * @param bMap
	 * @return aMap
	 */
	private Map<String, List<String>> mergeMaps(Map<String, List<String>> aMap, Map<String, List<String>> bMap) {
		// Mutates and returns aMap, sharing bMap's lists without copying. There is no per-package
		// union: for aMap {x:[p]} and bMap {x:[q], y:[r]}, the result is {x:[p], y:[r]}.
		Set<Entry<String, List<String>>> entries = bMap.entrySet();
		for (Entry<String, List<String>> entry : entries) {
			if (!aMap.containsKey(entry.getKey())) {
				aMap.put(entry.getKey(), entry.getValue());
				continue;
			}

			List<String> values = aMap.get(entry.getKey());
			if (values == null || values.size() == 0) {
				aMap.put(entry.getKey(), entry.getValue());
			}
		}

		return aMap;
	}

}
