/*
 * Holds the package names a check found new for each request type, with a running total in count.
 * Instances come only from Builder, which keeps count equal to the summed list sizes, or from
 * fromJson, which feeds Builder. toJson and fromJson give the string form that StoreManagerConfig
 * stores. getUpdates hands out a copy of the map so callers cannot add or remove types, and
 * isSameAs compares two messages by count and by the list for each type.
 */
package com.renrafen.lib.store.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMessage {

	private int count;

	private Map<String, List<String>> packageUpdates;

	private UpdateMessage() {
		this.count = 0;
		this.packageUpdates = new HashMap<String, List<String>>();
	}

	public int getCount() {
		return count;
	}

	/**
	 * Shallow copy: the map is new, but its lists are shared with this message.
	 */
	public synchronized Map<String, List<String>> getUpdates() {
		return new HashMap<String, List<String>>(packageUpdates);
	}

	/**
	 * @param updateMessage
	 * @return if the two message are same, should return true.
	 */
	public boolean isSameAs(UpdateMessage updateMessage) {
		// Compares count, key presence and per-key package lists. {t:[a]} and {t:[b]} differ.
		if (updateMessage == null) {
			return false;
		}
		if (count != updateMessage.count) {
			return false;
		}

		Iterator<Entry<String, List<String>>> iterator = packageUpdates.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, List<String>> entry = iterator.next();
			// getUpdates builds a new copy on each call.
			if (!updateMessage.getUpdates().containsKey(entry.getKey())) {
				return false;
			}

			List<String> targetList = updateMessage.getUpdates().get(entry.getKey());
			List<String> sourceList = entry.getValue();

			// List.equals is order-sensitive: [a, b] and [b, a] count as different.
			if (targetList.equals(sourceList)) {
				continue;
			}

			return false;
		}

		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof UpdateMessage) {
			return isSameAs((UpdateMessage) o);
		}
		// For objects of other types this falls back to identity.
		return super.equals(o);
	}

	/**
	 * StoreManager.resetUpdate empties its held instance in place, so every holder of that
	 * instance sees the reset.
	 */
	protected synchronized void clear() {
		count = 0;
		packageUpdates.clear();
	}

	public static class Builder {

		private UpdateMessage message;

		public Builder() {
			message = new UpdateMessage();
		}

		public Builder addPackage(String type, List<String> packages) {
			if (TextUtils.isEmpty(type) || packages == null || packages.size() == 0) {
				return this;
			}

			if (!message.packageUpdates.containsKey(type)) {
				// The caller's list is stored as is, so a later addPackage for the same type
				// appends into that list.
				message.packageUpdates.put(type, packages);
				message.count = message.count + packages.size();
			} else {
				List<String> packageSub = message.packageUpdates.get(type);
				int originalSize = packageSub.size();
				packageSub.addAll(packages);
				int finalSize = packageSub.size();
				// Count grows by the number of packages added, duplicates included: adding [a] and
				// then [a, b] for one type gives [a, a, b] and a count of 3.
				message.count = message.count + finalSize - originalSize;
			}

			return this;
		}

		/**
		 * Returns the same instance each time, so further addPackage calls change messages already
		 * built.
		 */
		public UpdateMessage build() {
			return message;
		}
	}

	/**
	 * Produces {"packages":[{"name":type,"value":[packages]}]}; a null message gives an empty
	 * string.
	 */
	public static final String toJson(UpdateMessage message) {
		if (message == null) {
			return "";
		}

		JSONObject object = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (Entry<String, List<String>> entry : message.getUpdates().entrySet()) {
				JSONObject subObject = new JSONObject();
				subObject.put("name", entry.getKey());
				JSONArray values = new JSONArray();
				for (String s : entry.getValue()) {
					values.put(s);
				}
				subObject.put("value", values);
				array.put(subObject);
			}
			object.put("packages", array);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public static final UpdateMessage fromJson(String json) {
		Builder builder = new Builder();
		try {

			// Input that does not parse is caught below and yields an empty message.
			JSONObject object = new JSONObject(json);
			JSONArray array = object.optJSONArray("packages");
			if (array == null || array.length() <= 0) {
				return builder.build();
			}

			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject subObject = array.optJSONObject(i);
				if (subObject == null) {
					continue;
				}

				String name = subObject.optString("name");

				JSONArray values = subObject.optJSONArray("value");
				// Entries without a name or values are skipped and empty package names are
				// dropped; if none remain, addPackage ignores the empty list.
				if (TextUtils.isEmpty(name) || values == null || values.length() == 0) {
					continue;
				}

				List<String> valuesArray = new ArrayList<String>();
				int valueCount = values.length();
				for (int j = 0; j < valueCount; j++) {
					String vSub = values.optString(j);
					if (TextUtils.isEmpty(vSub)) {
						continue;
					}
					valuesArray.add(vSub);
				}

				builder.addPackage(name, valuesArray);
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return builder.build();
	}

}
