package com.obmerex.channel.sdk.http.request;

/**
 * Carries the device id for the daily-activity report.
 */
public class DayActJson {
	public DayActJson(String deviceId) {
		super();
		this.deviceId = deviceId;
	}
	private String deviceId;
}
