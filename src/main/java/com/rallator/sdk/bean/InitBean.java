/*
 * Server reply to initialisation. data carries service URLs, contact fields and a hide_ltd flag,
 * plus update details whose update field is 0, 1 or 2 as noted.
 */
package com.rallator.sdk.bean;

public class InitBean extends BaseBean {
	public Data data;

	public static class Data {
		public String recommend_game_url;
		public String tel;
		public String qq;
		public String platform_service_qq;
		public String gift_url;
		public String activity_url;
		public String bbs_url;
		public String service_center_url;
		public String agreement_url;
		public String message_center_url;
		public String last_message_url;
		public int hide_ltd;
		// 0 不更新，1 可选更新，2 强制更新
		public int update;
		public int update_version;
		public String update_notice;
		public String update_url;
	}
}
