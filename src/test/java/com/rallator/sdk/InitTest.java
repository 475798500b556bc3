package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltazo.sdk.ConfigUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

import standin.StandInServer;

public class InitTest extends SdkTestBase {

	@Test
	public void initStoresThePagesAndTheDeviceAccounts() {
		String first = unique("a"), second = unique("b");
		register(first, "pass123");
		register(second, "pass123");
		init();
		assertTrue(XDSdk.hasInit);
		assertEquals("http://api.gamesdk.example/web/gift_url", prefs.getString("giftUrl", null));
		assertEquals("http://api.gamesdk.example/web/service_center_url", prefs.getString("service_center_url", null));
		await(() -> prefs.contains("userlist"));
		String list = prefs.getString("userlist", "");
		assertTrue(list, list.contains(first) && list.contains(second));
		assertEquals(first, prefs.getString("name", null));
	}

	@Test
	public void aRefusedOrMissingServerFailsInit() throws Exception {
		// The config's json field is private, so reflection swaps appKey for one the server
		// rejects, and finally restores it for later tests.
		Field field = ConfigUtil.class.getDeclaredField("json");
		field.setAccessible(true);
		JSONObject config = (JSONObject) field.get(ConfigUtil.instance(game));
		String key = config.getString("appKey");
		config.put("appKey", "another-key");
		try {
			sdk().initSdk(game, (code, msg) -> events.add("init " + code + " " + msg));
			await(() -> !events.isEmpty());
		} finally {
			config.put("appKey", key);
		}
		assertEquals("init 0 签名错误", events.remove(0));
		StandInServer.setDown(true);
		try {
			sdk().initSdk(game, (code, msg) -> events.add("init " + code + " " + msg));
			await(() -> !events.isEmpty());
		} finally {
			StandInServer.setDown(false);
		}
		assertEquals("init 0 未知错误3", events.remove(0));
		assertFalse(XDSdk.hasInit);
		// With init failed, login reports failure to the game at once.
		sdk().login(game);
		assertEquals("failed 请先初始化sdk", events.get(0));
	}
}
