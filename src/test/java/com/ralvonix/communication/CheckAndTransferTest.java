/*
 * Drives Check & Transfer through MainActivity in SMS mode and checks the command that each button
 * sends. In share modes 4 and 6 it checks that the request goes out through a chooser as a text
 * share to the chosen package.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TableRow;

import org.junit.Test;

/** Check & Transfer in SMS mode, and the WhatsApp and Hangouts shares of a request. */
public class CheckAndTransferTest extends AppTestSupport {

	@Test
	public void balanceCheckAndTransferAreSentBySms() throws Exception {
		startMain(1);
		openItem("Check & Transfer");
		click(screen(), R.id.imagebalanceinq);
		// A balance check needs no input, so confirming sends just CB.
		assertEquals("CB", confirmSms(latestDialog()));

		transfer("123456", "500", "4321");
		// The command joins ST, the account, A, the amount, P and the pin as typed.
		assertEquals("ST123456A500P4321", confirmSms(latestDialog()));
	}

	private Dialog search(int button, String title) {
		click(screen(), button);
		Dialog dialog = latestDialog();
		// The title shows which of the two search dialogs opened.
		assertEquals(title, text(dialog, R.id.textViewtitle));
		return dialog;
	}

	@Test
	public void searchesAndLastTransactionsSendTheirCommands() throws Exception {
		Contacts.install();
		startMain(1);
		openItem("Check & Transfer");
		Dialog mobile = search(R.id.imagesearchmob, "Mobile Search");
		((TableRow) mobile.findViewById(R.id.tableRow1)).getChildAt(1).performClick();
		idle();
		ListView book = (ListView) latestDialog().findViewById(R.id.ListView01);
		clickItem(book, 0);
		// Picking a contact fills the mobile field with the cleaned number.
		assertEquals("9123456789", field(mobile, R.id.tableRow1).getText().toString());
		click(mobile, R.id.BTN_OK);
		assertEquals("CR9123456789", confirmSms(latestDialog()));

		Dialog account = search(R.id.imagesearchacc, "Account Search");
		field(account, R.id.tableRow1).setText("778899");
		click(account, R.id.BTN_OK);
		assertEquals("SB778899", confirmSms(latestDialog()));

		click(screen(), R.id.imagelasttrans);
		// Last transactions sends CR with no number.
		assertEquals("CR", confirmSms(latestDialog()));
	}

	/** Makes the app with this package take text shares, as if it were installed. */
	private void install(String pkg) {
		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.packageName = pkg;
		share.activityInfo.name = pkg + ".Share";
		// Registered for an intent that names the package, so a lookup for a text share to that
		// package finds it.
		shadowOf(context.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg), share);
	}

	private Intent sharedWith(String pkg) throws InterruptedException {
		// peek leaves the intent queued; getNextStartedActivity then takes it off.
		waitUntil("the share", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share itself is carried inside the chooser as EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(pkg, share.getPackage());
		return share;
	}

	@Test
	public void whatsAppModeSharesTheRecharge() throws Exception {
		install("com.whatsapp");
		startMain(4);
		recharge(0, "9876543210", "100");
		assertEquals("RV9876543210A100", sharedWith("com.whatsapp").getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void hangoutsModeSharesTheBalanceCheck() throws Exception {
		install("com.google.android.talk");
		startMain(6);
		openItem("Check & Transfer");
		click(screen(), R.id.imagebalanceinq);
		// Share modes still ask for confirmation first.
		click(latestDialog(), R.id.BTN_OK1);
		assertEquals("CB", sharedWith("com.google.android.talk").getStringExtra(Intent.EXTRA_TEXT));
	}
}
