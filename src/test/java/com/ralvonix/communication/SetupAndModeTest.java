/*
 * Covers the way into the app. LoginActivity takes the four setup values and SelectMode takes the
 * mode, and each moves on to the next activity once its value is saved. setup() types the values
 * and presses save. It returns null when the activity finished, or else the message of the dialog
 * it showed. started() names the activity launched next, or null. Saved values decide whether a
 * screen shows at all: a saved setup skips LoginActivity, and a saved modevalue skips SelectMode.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Setup (LoginActivity, the launcher) and the choice of mode (SelectMode). */
public class SetupAndModeTest extends AppTestSupport {

	private String setup(Activity login, String serverNo, String userId, String password, String authNo) {
		((EditText) login.findViewById(R.id.setserverno)).setText(serverNo);
		((EditText) login.findViewById(R.id.setuserid)).setText(userId);
		((EditText) login.findViewById(R.id.setpassword)).setText(password);
		((EditText) login.findViewById(R.id.setauthno)).setText(authNo);
		click(login.getWindow().getDecorView(), R.id.setsave);
		// Success finishes the activity without a new dialog, so the finishing flag is checked
		// first to avoid reading an older dialog's message.
		return login.isFinishing() ? null : text(latestDialog(), R.id.textViewmsg1);
	}

	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity gives null when nothing was started, hence the check.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void setupChecksEachFieldThenSavesAndOpensSelectMode() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case changes one field to a value the checks reject while the other three stay
		// valid, so each message names its own field.
		assertEquals("Invalid Server Number.", setup(login, "98765", USER_ID, PASSWORD, AUTH_NO));
		assertEquals("Invalid User Id.", setup(login, SERVER_NO, "RT99990001", PASSWORD, AUTH_NO));
		assertEquals("Invalid Password", setup(login, SERVER_NO, USER_ID, "s", AUTH_NO));
		assertEquals("Invalid Authorised Number.", setup(login, SERVER_NO, USER_ID, PASSWORD, "912345"));
		// The failed saves neither started another activity nor stored anything, since serverno is
		// still empty.
		assertNull(started(login));
		assertEquals("", prefs.getString("serverno", ""));

		assertNull(setup(login, SERVER_NO, USER_ID, PASSWORD, AUTH_NO));
		assertEquals(SelectMode.class.getName(), started(login));
		assertEquals(SERVER_NO, prefs.getString("serverno", ""));
		assertEquals(USER_ID, prefs.getString("userid", ""));
		assertEquals(PASSWORD, prefs.getString("password", ""));
		assertEquals(AUTH_NO, prefs.getString("authno", ""));
	}

	@Test
	public void savedSetupSkipsToSelectModeAndSavedModeSkipsToMain() {
		// The setup is stored before LoginActivity is built, so the activity finishes at once and
		// opens SelectMode.
		saveSetup();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(SelectMode.class.getName(), started(login));

		Activity select = Robolectric.buildActivity(SelectMode.class).setup().get();
		assertFalse(select.isFinishing());
		// commit() writes synchronously, so the newly built SelectMode already sees mode 1.
		prefs.edit().putInt("modevalue", 1).commit();
		select = Robolectric.buildActivity(SelectMode.class).setup().get();
		assertTrue(select.isFinishing());
		assertEquals(MainActivity.class.getName(), started(select));
	}

	@Test
	public void smsModeIsSavedAndOpensMain() {
		Activity select = Robolectric.buildActivity(SelectMode.class).setup().get();
		select.findViewById(R.id.radioButtonSMS).performClick();
		click(select.getWindow().getDecorView(), R.id.btn_next);
		// SMS is stored as modevalue 1.
		assertEquals(1, prefs.getInt("modevalue", 0));
		assertEquals(MainActivity.class.getName(), started(select));
	}

	@Test
	public void networkModesWithoutNetworkSayItAndSaveNothing() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity select = Robolectric.buildActivity(SelectMode.class).setup().get();
		// GPRS needs a network, so with none the app shows an alert, keeps modevalue 0 and starts
		// nothing.
		select.findViewById(R.id.radioButtonGPRS).performClick();
		click(select.getWindow().getDecorView(), R.id.btn_next);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Intenet connection is not available.", shadowOf(alert).getMessage().toString());
		assertEquals(0, prefs.getInt("modevalue", 0));
		assertNull(started(select));

		// WhatsApp needs no network to be chosen
		select.findViewById(R.id.radioButtonWHATS).performClick();
		click(select.getWindow().getDecorView(), R.id.btn_next);
		// WhatsApp is saved as modevalue 4 on the same activity, with the network still off.
		assertEquals(4, prefs.getInt("modevalue", 0));
	}
}
