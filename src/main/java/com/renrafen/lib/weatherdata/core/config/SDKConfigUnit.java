/*
 * Holds one LitePal-stored row of the SDK interval settings, stamping updateTime in each interval
 * setter so updateData can tell a newer copy from the cached one.
 */
package com.renrafen.lib.weatherdata.core.config;

import com.renrafen.lib.weatherdata.core.DataSupportPatch;

import org.litepal.annotation.Column;

public class SDKConfigUnit extends DataSupportPatch {
	public static String IS_SELF = "is_self";

	@Column(ignore = true)
	public static String DB_COLUMN_NAME_AOTU_LOCATION_TIME = "autolocationtime";
	@Column(ignore = true)
	public static String DB_COLUMN_NAME_UPDATE_WEATHER_IIME = "updateweathertime";
	@Column(ignore = true)
	public static String DB_COLUMN_NAME_UPDATE_IIME = "updatetime";

	/**
	 * Defaults come from SDKConfigManager: 900,000 ms and 10,800,000 ms.
	 */
	private long autoLocationTime = SDKConfigManager.UPDATE_AUTO_LOCATION;
	private long updateWeatherTime = SDKConfigManager.UPDATE_WEATHER;
	private long updateTime;
	/**
	 * Not stored as a column; updateData sets it and SDKConfigManager.sync clears it after writing
	 * back.
	 */
	@Column(ignore = true)
	public boolean needUpdate;

	public long getAutoLocationTime() {
		return autoLocationTime;
	}

	public void setAutoLocationTime(long autoLocationTime) {
		this.autoLocationTime = autoLocationTime;
		// A fresh clock stamp makes this unit's updateTime differ from copies merged earlier,
		// which is what updateData compares.
		updateTime = System.currentTimeMillis();
	}

	public long getUpdateWeatherTime() {
		return updateWeatherTime;
	}

	public void setUpdateWeatherTime(long updateWeatherTime) {
		this.updateWeatherTime = updateWeatherTime;
		updateTime = System.currentTimeMillis();
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 *更新数据
	 */
	public void updateData(SDKConfigUnit unit) {
		// A null unit or an equal updateTime copies nothing and leaves needUpdate unchanged.
		// updateTime is copied too, so merging the same unit again sets needUpdate no more.
		if (unit != null && unit.updateTime != updateTime) {
			needUpdate = true;
		} else {
			return;
		}
		autoLocationTime = unit.autoLocationTime;
		updateWeatherTime = unit.updateWeatherTime;
		updateTime = unit.updateTime;
	}

}
