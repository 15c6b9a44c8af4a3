/*
 * Checks the Settings screen, which takes four credentials, and the Server Settings screen, which
 * keeps a list of gateway numbers. save() fills the four fields, presses save and returns the
 * message of the dialog that follows. The gateway helpers work through the lvgatway list and the
 * add, update and remove buttons, and they read warnings from ShadowAlertDialog. Both tests leave
 * for Recharge and come back to show that the values are read again from storage.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings (the four credentials) and Server Settings (the gateway numbers). */
public class SettingsTest extends AppTestSupport {

	private EditText edit(int id) {
		return (EditText) screen().findViewById(id);
	}

	private String save(String serverNo, String userId, String password, String authNo) {
		edit(R.id.setserverno).setText(serverNo);
		edit(R.id.setuserid).setText(userId);
		edit(R.id.setpassword).setText(password);
		edit(R.id.setauthno).setText(authNo);
		click(screen(), R.id.setsave);
		// Every save shows a message dialog, whether it fails or succeeds, so its text tells which
		// check decided.
		return text(latestDialog(), R.id.textViewmsg1);
	}

	@Test
	public void credentialsAreCheckedSavedAndShownAgain() {
		startMain(1);
		openItem("Settings");
		assertEquals(SERVER_NO, edit(R.id.setserverno).getText().toString());
		// Each call breaks a single field, so the message names that field.
		assertEquals("Invalid Server Number.", save("12345", USER_ID, PASSWORD, AUTH_NO));
		assertEquals("Invalid User Id.", save(SERVER_NO, "RT1234", PASSWORD, AUTH_NO));
		assertEquals("Invalid Password", save(SERVER_NO, USER_ID, "", AUTH_NO));
		assertEquals("Invalid Authorised Number.", save(SERVER_NO, USER_ID, PASSWORD, "1"));
		// After four failed saves the stored user id is unchanged, so a failed check writes
		// nothing.
		assertEquals(USER_ID, prefs.getString("userid", ""));

		assertEquals("Your details have been successfully updated.", save("9000000009", "XY04619", "newpass", "9111111111"));
		// Coming back rebuilds the Settings screen, so the new values must come from what the
		// successful save stored.
		openItem("Recharge");
		openItem("Settings");
		assertEquals("9000000009", edit(R.id.setserverno).getText().toString());
		assertEquals("XY04619", edit(R.id.setuserid).getText().toString());
		assertEquals("newpass", edit(R.id.setpassword).getText().toString());
		assertEquals("9111111111", edit(R.id.setauthno).getText().toString());
	}

	private String[] numbers() {
		ListView list = (ListView) screen().findViewById(R.id.lvgatway);
		String[] numbers = new String[list.getAdapter().getCount()];
		for (int i = 0; i < numbers.length; i++) {
			// getItem gives the adapter's stored String for each row, not a row view's text.
			numbers[i] = (String) list.getAdapter().getItem(i);
		}
		return numbers;
	}

	private void select(int position) {
		clickItem((ListView) screen().findViewById(R.id.lvgatway), position);
	}

	private Dialog enter(int button, String number) {
		click(screen(), button);
		Dialog dialog = latestDialog();
		// The number dialog takes its text in tableRow1 and BTN_OK commits it, so adding and
		// updating share this helper.
		field(dialog, R.id.tableRow1).setText(number);
		click(dialog, R.id.BTN_OK);
		return dialog;
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void gatewayNumbersAreAddedUpdatedRemovedAndKept() {
		startMain(1);
		openItem("Server Settings");
		// The list starts with Apputils.SERVER_NO alone. The numbers are joined with commas so
		// that both content and order are compared.
		assertEquals(Apputils.SERVER_NO, String.join(",", numbers()));

		// A blank number raises an alert but leaves the dialog open, so it has to be cancelled.
		Dialog blank = enter(R.id.btngsadd, "");
		assertEquals("Number field is blank.", alert());
		click(blank, R.id.BTN_CANCEL);
		enter(R.id.btngsadd, "9000000001");
		enter(R.id.btngsadd, "9000000002");
		assertEquals(Apputils.SERVER_NO + ",9000000001,9000000002", String.join(",", numbers()));

		// Update and remove need a selected row, and without one they only warn.
		click(screen(), R.id.btngsupdate);
		assertEquals("Please select item.", alert());
		select(1);
		// Update replaces row 1 in place, and the other rows keep their order.
		enter(R.id.btngsupdate, "9000000011");
		assertEquals(Apputils.SERVER_NO + ",9000000011,9000000002", String.join(",", numbers()));

		click(screen(), R.id.btngsremove);
		assertEquals("Please select item.", alert());
		select(0);
		// Remove asks first, and only the positive button deletes row 0, after which the list
		// shifts up.
		click(screen(), R.id.btngsremove);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("9000000011,9000000002", String.join(",", numbers()));

		// The edits survive leaving the screen, so they are stored, not only shown.
		openItem("Recharge");
		openItem("Server Settings");
		assertEquals("9000000011,9000000002", String.join(",", numbers()));
	}
}
