/*
 * Base for the Robolectric tests. resetApp puts back the static fields of MainActivity and of the
 * fragments, which outlive each test's fresh application. Helpers save the setup in default
 * preferences, build MainActivity in a mode, and work it by clicking views and dialog buttons,
 * idling the main looper after each click so that posted work runs before the next check;
 * waitUntil covers work that finishes on other threads. closeApp takes down an activity that is
 * still alive.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * What every test of the app shares: a fresh app (the static state that Robolectric keeps between
 * tests reset), the saved setup, MainActivity in a mode, and ways to work its drawer and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * The saved setup: SMS requests must go to SERVER_NO, and GprsTest expects USER_ID and AUTH_NO
	 * back in each gateway request.
	 */
	static final String SERVER_NO = "9876500000";
	static final String USER_ID = "RT04610001";
	static final String PASSWORD = "secret";
	static final String AUTH_NO = "9123456789";

	protected Context context;
	protected SharedPreferences prefs;
	protected ActivityController<MainActivity> main;

	@Before
	public void resetApp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		MainActivity.contMain = null;
		MainActivity.connection = null;
		MainActivity.chatId = "";
		MainActivity.fbml = null;
		MainActivity.friends = new DualHashBidiMap();
		// New fragment instances, so that none keeps state from an earlier test's activity.
		MainActivity.fragmentrecharge = new FragmentRecharge();
		MainActivity.fragmentinquiry = new FragmentInquiry();
		MainActivity.fragmentreports = new FragmentReports();
		MainActivity.fragmentinbox = new FragmentInbox();
		MainActivity.fragmentpayment = new FragmentPayment();
		MainActivity.fragmentabout = new FragmentAbout();
		MainActivity.fragmentbank = new FragmentBank();
		MainActivity.fragmentgatway = new Fragmentgateway();
		MainActivity.fragmentbalcode = new FragmentBalancecode();
		// Nulled so that no fragment reuses a data source opened on an earlier test's context.
		FragmentRecharge.gcmMessageDataSource = null;
		FragmentInquiry.gcmMessageDataSource = null;
		FragmentReports.gcmMessageDataSource = null;
		FragmentInbox.gcmMessageDataSource = null;
		FragmentPayment.gcmMessageDataSource = null;
		Apputils.pagepos = 0;
	}

	@After
	public void closeApp() {
		// Skips a test that never started MainActivity or has already destroyed it.
		if (main != null && !main.get().isDestroyed()) {
			main.pause().stop().destroy();
		}
	}

	void saveSetup() {
		prefs.edit().putString("serverno", SERVER_NO).putString("userid", USER_ID)
				.putString("password", PASSWORD).putString("authno", AUTH_NO).commit();
	}

	/** MainActivity as SelectMode opens it, with the setup saved and the mode chosen. */
	MainActivity startMain(int mode) {
		saveSetup();
		// Written before the build so the mode is in place when MainActivity is created; the tests
		// use 1 for SMS and 2 for GPRS.
		prefs.edit().putInt("modevalue", mode).commit();
		// setup() takes the activity through create, start, resume and visible, so its views
		// exist.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return main.get();
	}

	/** What MainActivity shows now. */
	View screen() {
		return main.get().getWindow().getDecorView();
	}

	/** Clicks the drawer item with this title, as a user picks it from the menu. */
	void openItem(String title) {
		ListView drawer = (ListView) main.get().findViewById(R.id.listview_drawer);
		// Returns -1 when no item holds the text, hence the assert.
		int position = shadowOf(drawer).findIndexOfItemContainingText(title);
		assertTrue("no drawer item " + title, position >= 0);
		// getChildAt counts visible children, so this matches the position only while the drawer
		// shows the item unscrolled.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		// Runs what the click posted, such as the page change, before the caller looks for the
		// page.
		idle();
	}

	/** Picks an operator tile of Recharge and fills the dialog that it opens. */
	Dialog fillRecharge(int tile, String number, String amount) {
		((GridView) main.get().findViewById(R.id.gridView1)).performItemClick(null, tile, tile);
		Dialog dialog = latestDialog();
		// Row 2 takes the number and row 3 the amount.
		field(dialog, R.id.tableRow2).setText(number);
		field(dialog, R.id.tableRow3).setText(amount);
		return dialog;
	}

	/** A whole recharge: tile, dialog, OK, and Confirm. */
	void recharge(int tile, String number, String amount) {
		click(fillRecharge(tile, number, amount), R.id.BTN_OK);
		// OK opens a confirmation dialog, and BTN_OK1 confirms it.
		click(latestDialog(), R.id.BTN_OK1);
	}

	/** A payment transfer from Check & Transfer, up to its confirmation dialog. */
	void transfer(String account, String amount, String pin) {
		click(screen(), R.id.imagepaytrfr);
		Dialog dialog = latestDialog();
		// Rows 1 to 3 take account, amount and pin; the confirmation is left to the caller.
		field(dialog, R.id.tableRow1).setText(account);
		field(dialog, R.id.tableRow2).setText(amount);
		field(dialog, R.id.tableRow3).setText(pin);
		click(dialog, R.id.BTN_OK);
	}

	ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Confirms a request in SMS mode; checks that what the dialog showed went to the server number. */
	String confirmSms(Dialog confirm) throws InterruptedException {
		// Read before confirming, while the dialog still shows it.
		String shown = text(confirm, R.id.textViewmsg1);
		click(confirm, R.id.BTN_OK1);
		// Sending may happen off the main thread, so this polls instead of reading at once.
		waitUntil("the SMS", () -> sms().getLastSentTextMessageParams() != null);
		assertEquals(SERVER_NO, sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(shown, sms().getLastSentTextMessageParams().getText());
		// Cleared so the next call waits for a new message instead of matching this one.
		sms().clearLastSentTextMessageParams();
		return shown;
	}

	void idle() {
		// Robolectric's paused looper runs nothing until told to; this runs everything that is due
		// now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app's worker threads post to it. */
	void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// 15 seconds; past that, the assert below fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Waits for the app's "Info" dialog, which tells how a request went, and returns its message. */
	String info() throws InterruptedException {
		// Other dialogs may lack textViewtitle1, so it is checked for null before its text is
		// read.
		waitUntil("the Info dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.textViewtitle1) != null
				&& "Info".equals(text(latestDialog(), R.id.textViewtitle1)));
		return text(latestDialog(), R.id.textViewmsg1);
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** The field that the app added to a row of its mydialog. */
	static EditText field(Dialog dialog, int rowId) {
		// The EditText is the row's first child; CheckAndTransferTest clicks the second child as
		// the phone-book button.
		return (EditText) ((TableRow) dialog.findViewById(rowId)).getChildAt(0);
	}

	void clickItem(AdapterView<?> list, int position) {
		// A fresh row view from the adapter is passed as the clicked view, so this works even for
		// rows that are not on screen.
		list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
		idle();
	}

	/** The phone book that the phone-book buttons read. */
	public static class Contacts extends ContentProvider {
		/**
		 * Zed is listed first, and both numbers carry spaces, a dash or a prefix; the phone-book
		 * test expects position 0 to give 9123456789, which holds only if the app orders the names
		 * and keeps the digits without the leading 0.
		 */
		static final Object[][] ROWS = { { "Zed", "+91 98765-43210" }, { "Amy", "0 91234 56789" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI, projection, selection and order: every query gets both rows, under
			// the DISPLAY_NAME and NUMBER columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (Object[] row : ROWS) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		static void install() {
			// Registers the class under the contacts authority; call this before the app first
			// queries contacts.
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}
	}
}
