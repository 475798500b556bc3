/*
 * Drives payment end to end against StandInServer. pay() asks the SDK to pay 6 for order "o1" and
 * records each callback as its code and message joined by a space. page() also passes the
 * certificate screen to reach the pay page. result() taps the pay button and returns the first
 * event. StandInServer's paying switch decides whether the order succeeds.
 */
package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.PayActivity;
import com.rallator.sdk.bean.PaymentInfo;
import com.sq.wlfyzf.hd.wxapi.WXEntryActivity;
import com.swiftfintech.pay.MainApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

public class PayTest extends SdkTestBase {

	private void pay() {
		// Cleared so that events.get(0) reads this payment's callback rather than the earlier init
		// and login events.
		events.clear();
		sdk().pay(game, new PaymentInfo("o1", 6, "60钻石"), (c, m) -> events.add(c + " " + m));
	}

	private PayActivity page() {
		pay();
		// The certificate screen is started again even after identification, so it is taken off
		// the started-activity queue before the pay page.
		next(CertificateActivity.class);
		return next(PayActivity.class);
	}

	private String result(PayActivity page) {
		click(page, "xdsy_pay_btn");
		await(() -> !events.isEmpty());
		assertTrue(page.isFinishing());
		return events.get(0);
	}

	private static boolean purchased() {
		// Matches the line logged under the EventUtils tag for a successful purchase of amount 6,
		// which is the amount pay() sends.
		return ShadowLog.getLogsForTag("EventUtils").stream().anyMatch(l -> l.msg.equals("setPurchase amount=6 success=true"));
	}

	@Test
	public void payGoesThroughTheCheckAndThePayPage() {
		String name = loggedIn();
		pay();
		CertificateActivity cer = next(CertificateActivity.class);
		assertEquals("支付前请完成实名认证", text(cer, "xdsy_cer_title"));
		type(cer, "xdsy_cer_name", "张三");
		type(cer, "xdsy_cer_num", "11010519491231002X");
		click(cer, "xdsy_cer_confirm");
		await(() -> cer.isFinishing());
		PayActivity page = next(PayActivity.class);
		assertEquals("60钻石 6元 " + name, text(page, "xdsy_pay_sp") + " " + text(page, "xdsy_pay_amount") + " " + text(page, "xdsy_pay_username"));
		assertEquals("4 订单未支付", result(page));
		assertFalse(purchased());
		// With paying off, the server answers /v3/pay/order with errno 0, so the first result
		// fails and no purchase is logged. The switch is reset in finally so later tests start
		// with it off.
		StandInServer.setPaying(true);
		try {
			assertEquals("3 支付成功", result(page()));
		} finally {
			StandInServer.setPaying(false);
		}
		assertTrue(purchased());
		page = page();
		page.onBackPressed();
		assertEquals("5 取消支付", events.get(0));
		assertTrue(page.isFinishing());
		page();
		sdk().logout(game);
		// After logout, pay() starts no activity at all, so the started-activity queue stays
		// empty.
		pay();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void wxEntryHandsTheMiniProgramTagBack() {
		// The flag is set before the activity is built. The activity then finishes at once and the
		// flag reads false; without the flag it stays open.
		MainApplication.MINI_PROGRAM_TAG = true;
		try {
			assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
			assertFalse(MainApplication.MINI_PROGRAM_TAG);
		} finally {
			MainApplication.MINI_PROGRAM_TAG = false;
		}
		assertFalse(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
