/*
 * Covers recharge requests in SMS mode, from the operator grid to the command text that goes out.
 * fillRecharge picks an operator by grid position, fills the number and amount, and returns the
 * dialog. confirmAndSend presses OK and hands the confirmation to confirmSms, which returns the
 * text sent. The command is a prefix for the operator and plan, then the number, then A, then the
 * amount. For example, operator 3 with 9876543210 and 50 gives RB9876543210A50.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

/** Recharge in SMS mode: the operator grids, the dialog's checks, the command and the phone book. */
public class RechargeTest extends AppTestSupport {

	/** Confirms the dialog's command and waits until it has gone out by SMS. */
	private String confirmAndSend(Dialog dialog) throws InterruptedException {
		// latestDialog is read after the click, so it is the confirmation that BTN_OK opened, not
		// the recharge dialog.
		click(dialog, R.id.BTN_OK);
		return confirmSms(latestDialog());
	}

	@Test
	public void mobileRechargeSendsTheCommandToTheServerNumber() throws Exception {
		startMain(1);
		Dialog dialog = fillRecharge(0, "9876543210", "100");
		assertEquals("Mobile", text(dialog, R.id.textViewtitle));
		assertEquals("RV9876543210A100", confirmAndSend(dialog));
	}

	@Test
	public void planCodesFollowTheOperatorAndTheChosenPlan() throws Exception {
		startMain(1);
		assertEquals("RB9876543210A50", confirmAndSend(fillRecharge(3, "9876543210", "50")));

		// With 22 checked in the group in tableRow33, operator 3's prefix changes from RB to TB.
		// The same choice gives TU for operator 4.
		Dialog bsnl = fillRecharge(3, "9876543210", "60");
		((RadioGroup) ((TableRow) bsnl.findViewById(R.id.tableRow33)).getChildAt(0)).check(22);
		assertEquals("TB9876543210A60", confirmAndSend(bsnl));

		// With 33 checked in the group in tableRow333, the command loses its two-letter prefix and
		// begins with P(BSNL) instead.
		Dialog postpaid = fillRecharge(3, "9876543210", "70");
		((RadioGroup) ((TableRow) postpaid.findViewById(R.id.tableRow333)).getChildAt(0)).check(33);
		assertEquals("P(BSNL)9876543210A70", confirmAndSend(postpaid));

		Dialog uninor = fillRecharge(4, "9876543210", "80");
		((RadioGroup) ((TableRow) uninor.findViewById(R.id.tableRow33)).getChildAt(0)).check(22);
		assertEquals("TU9876543210A80", confirmAndSend(uninor));

		// an operator without a postpaid group after one with it still sends a recharge
		assertEquals("RA9876543210A90", confirmAndSend(fillRecharge(1, "9876543210", "90")));
	}

	@Test
	public void wrongNumberOrAmountIsShownOnItsFieldAndNothingIsSent() throws Exception {
		startMain(1);
		// A five-digit number fails the number check, and the error is set on that field.
		Dialog dialog = fillRecharge(0, "98765", "100");
		click(dialog, R.id.BTN_OK);
		assertEquals("Invalid Mobile No.", field(dialog, R.id.tableRow2).getError().toString());

		field(dialog, R.id.tableRow2).setText("9876543210");
		// A zero amount is rejected with a valid number, so the amount check is more than a test
		// for an empty field.
		field(dialog, R.id.tableRow3).setText("0");
		click(dialog, R.id.BTN_OK);
		assertEquals("Invalid Amount.", field(dialog, R.id.tableRow3).getError().toString());

		// An empty amount opens nothing either: latestDialog stays the recharge dialog, and no SMS
		// has gone out.
		field(dialog, R.id.tableRow3).setText("");
		click(dialog, R.id.BTN_OK);
		assertEquals(dialog, latestDialog());
		// The pause gives any delayed send the time to happen before the check that none did.
		Thread.sleep(400);
		idle();
		assertNull(sms().getLastSentTextMessageParams());

		// the number field takes ten digits at most
		field(dialog, R.id.tableRow2).setText("98765432109");
		// The eleventh digit is cut off rather than rejected, so the field keeps the first ten.
		assertEquals("9876543210", field(dialog, R.id.tableRow2).getText().toString());
	}

	@Test
	public void dthRechargeSendsTheOperatorsDthCode() throws Exception {
		// The DTH tab is opened through linlayhrzdth, and its grid holds six operators, of which
		// position 2 is chosen.
		MainActivity activity = startMain(1);
		click(activity.getWindow().getDecorView(), R.id.linlayhrzdth);
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		Dialog dialog = latestDialog();
		assertEquals("DTH", text(dialog, R.id.textViewtitle));
		field(dialog, R.id.tableRow2).setText("123");
		field(dialog, R.id.tableRow3).setText("300");
		// A three-digit account number is rejected. Ten digits pass, giving DD, the account, A and
		// the amount.
		click(dialog, R.id.BTN_OK);
		assertEquals("Invalid Account No.", field(dialog, R.id.tableRow2).getError().toString());
		field(dialog, R.id.tableRow2).setText("1234567890");
		assertEquals("DD1234567890A300", confirmAndSend(dialog));
	}

	@Test
	public void phoneBookFillsTheLastTenDigitsOfTheNumber() throws Exception {
		Contacts.install();
		startMain(1);
		Dialog dialog = fillRecharge(0, "", "100");
		((TableRow) dialog.findViewById(R.id.tableRow2)).getChildAt(1).performClick();
		idle();
		Dialog book = latestDialog();
		ListView list = (ListView) book.findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		// Each row shows the name, a newline, and the number as stored, spaces included.
		assertEquals("Amy\n0 91234 56789", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		clickItem(list, 1);
		// Picking row 1 puts only the last ten digits of that contact's number in the field, so a
		// longer stored number still fits the ten-digit limit.
		assertEquals("9876543210", field(dialog, R.id.tableRow2).getText().toString());
	}
}
