package com.obmerex.channel.sdk.http.request;

/**
 * Carries the saved game and SDK versions for the update check.
 */
public class UpdateJson {
	public UpdateJson(String version, String sdkVersion, String deviceType) {
		super();
		this.version = version;
		this.sdkVersion = sdkVersion;
		this.deviceType = deviceType;
	}
	private String version;
	private String sdkVersion;
	private String deviceType;
}
