package com.rallator.sdk.params;

/**
 * Body of device ids (channel_ad_id, random_id, imei, mac) plus username, password and
 * sdk_version. Each public field becomes a JSON key of the same name. Null strings are omitted,
 * and channel_ad_id defaults to 0.
 */
public class UserParams {

	public int channel_ad_id;
	public String random_id;
	public String imei;
	public String mac;
	public String username;
	public String password;
	public String sdk_version;

	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}

	public void setRandom_id(String random_id) {
		this.random_id = random_id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

}
