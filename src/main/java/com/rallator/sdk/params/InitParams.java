/*
 * Device and version report body. Gson writes each public field under its own name, so the field
 * names are the wire format. Unset ints go out as 0, and unset strings are omitted. The values
 * line up with what ApkInfo returns (random id, IMEI, MAC, game version) and with what
 * Helper.getPackConfigure stores in xdsdk_info (brand, model, OS version, network type).
 */
package com.rallator.sdk.params;

public class InitParams {

	public int channel_ad_id;
	public String random_id;
	public String imei;
	public String mac;
	public String brand;
	public String model;
	/**
	 * The net_type that Helper.getPackConfigure saves is the active network's type name, or an
	 * empty string with no active network.
	 */
	public String net_type;
	public String game_version;
	public String sdk_version;
	public String os_version;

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

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}

	public void setGame_version(String game_version) {
		this.game_version = game_version;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

}
