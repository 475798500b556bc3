package com.rallator.sdk.tools;

import org.json.JSONObject;

/**
 * toString 不转义 "/"，与 Gson 的输出一致，便于签名
 */
public class MyJSONObject extends JSONObject {

	@Override
	public String toString() {
		// org.json writes "/" as "\/"; for example "a/b" would print as "a\/b" without this.
		return super.toString().replace("\\/", "/");
	}
}
