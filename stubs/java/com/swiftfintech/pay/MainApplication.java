// Stand-in for the WeChat pay plug-in, which is not available here: it only logs.
package com.swiftfintech.pay;

public class MainApplication {
	public static boolean MINI_PROGRAM_TAG = false;
}
