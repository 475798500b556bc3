/*
 * Body with only channel_ad_id. If it is left unset, Gson sends 0.
 */
package com.rallator.sdk.params;

public class FastRegisterParams {

	public int channel_ad_id;

	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}

}
