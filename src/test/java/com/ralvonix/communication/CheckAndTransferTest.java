package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;

/** Check & Transfer in SMS mode, and the WhatsApp and Hangouts shares of a request. */
public class CheckAndTransferTest extends AppTestSupport {

	@Test
	public void balanceCheckAndTransferAreSentBySms() throws Exception {
		startMain(1);
		openItem("Check & Transfer");
		click(main.get().getWindow().getDecorView(), R.id.imagebalanceinq);
		assertEquals("CB", confirmSms(latestDialog()));

		click(main.get().getWindow().getDecorView(), R.id.imagepaytrfr);
		Dialog dialog = latestDialog();
		assertEquals("Payment Transfer", text(dialog, R.id.textViewtitle));
		field(dialog, R.id.tableRow1).setText("123456");
		field(dialog, R.id.tableRow2).setText("500");
		field(dialog, R.id.tableRow3).setText("4321");
		click(dialog, R.id.BTN_OK);
		assertEquals("ST123456A500P4321", confirmSms(latestDialog()));
	}

	private Intent sharedWith(String pkg) throws InterruptedException {
		waitUntil("the share", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(pkg, share.getPackage());
		return share;
	}

	@Test
	public void whatsAppModeSharesTheRecharge() throws Exception {
		startMain(4);
		recharge(0, "9876543210", "100");
		assertEquals("RV9876543210A100", sharedWith("com.whatsapp").getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void hangoutsModeSharesTheBalanceCheck() throws Exception {
		startMain(6);
		openItem("Check & Transfer");
		click(main.get().getWindow().getDecorView(), R.id.imagebalanceinq);
		click(latestDialog(), R.id.BTN_OK1);
		assertEquals("CB", sharedWith("com.google.android.talk").getStringExtra(Intent.EXTRA_TEXT));
	}
}
