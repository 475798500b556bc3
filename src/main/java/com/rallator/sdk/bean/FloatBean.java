/*
 * Server reply whose data holds five int fields, mapped by name from the JSON.
 */
package com.rallator.sdk.bean;

public class FloatBean extends BaseBean {
	public Data data;

	public static class Data {
		public int recommand_time;
		public int last_news;
		public int last_gift;
		public int last_message;
		public int last_service_message;
	}
}
