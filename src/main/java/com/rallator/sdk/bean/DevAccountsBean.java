/*
 * Server reply that carries a list of account name strings in data.accounts_list, alongside errno
 * and msg.
 */
package com.rallator.sdk.bean;

import java.util.List;

public class DevAccountsBean extends BaseBean {
	public Data data;

	public static class Data {
		public List<String> accounts_list;
	}
}
