/*
 * Drives the example under Robolectric. It starts StandInServer, builds GameActivity through
 * setup, and then pumps the main looper until the activity has logged something or 500 rounds of
 * 20 ms (about 10 s) have passed. It prints each log line and then takes the next activity the
 * game started. If there is none it stops; otherwise it builds a LoginActivity from that intent
 * and prints the text and hint of five login-screen views.
 */
package com.rallator.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.tools.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The start of the example: the stand-in server, the game, the SDK's init and the login screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

	@Test
	public void run() throws Exception {
		StandInServer.start();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Idling the main looper lets posted callbacks run. The sleep leaves time between rounds
		// for results that arrive later.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag(GameActivity.TAG).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameActivity.TAG)) {
			System.out.println("callback: " + item.msg);
		}
		Intent next = shadowOf(game).getNextStartedActivity();
		if (next == null) {
			System.out.println("no screen opened");
			return;
		}
		// The started intent is reused, so LoginActivity receives the same extras that were put in
		// it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen: " + login.getClass().getSimpleName());
		for (String id : new String[] {"xdsy_login_account", "xdsy_login_pass", "xdsy_login_login", "xdsy_login_regist", "xdsy_login_findpass"}) {
			// The cast assumes each of these five ids names a TextView or a subclass of it.
			TextView view = (TextView) login.findViewById(Helper.getResId(login, id));
			System.out.println(id + ": \"" + view.getText() + "\" hint=\"" + view.getHint() + "\"");
		}
	}
}
