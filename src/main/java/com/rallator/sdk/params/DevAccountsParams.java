/*
 * Device identity body: channel_ad_id, random_id, imei and mac. These match the ApkInfo lookups.
 * An unset channel_ad_id serializes as 0.
 */
package com.rallator.sdk.params;

public class DevAccountsParams {

	public int channel_ad_id;
	public String random_id;
	public String imei;
	public String mac;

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

}
