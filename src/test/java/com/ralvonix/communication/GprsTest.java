/*
 * Runs MainActivity in GPRS mode against GatewayStandIn, whose requests() yields the parameters of
 * each request it received and whose answer() sets the reply for a command. Requests are checked
 * as they arrive there. MyService is then started from the intent that MainActivity recorded, so
 * its poller fetches the answers. The test's own GcmMessageDataSource reads and seeds the queue
 * (getAll), the reports (get1) and the inbox rows that the app writes, and dialogs titled
 * Response. count the answers a pass has shown.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import gateway.GatewayStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** GPRS mode against the gateway stand-in: requests, the response poller, status and pending list. */
public class GprsTest extends AppTestSupport {

	private GatewayStandIn gateway;
	private ServiceController<MyService> service;
	private GcmMessageDataSource db;

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayStandIn(80);
		gateway.start();
		// Opened on the test's context, so it sees the rows that the app writes.
		db = new GcmMessageDataSource(context);
		db.open();
	}

	@After
	public void stopGatewayAndPoller() throws Exception {
		try {
			if (service != null) {
				service.destroy();
				// Waits for the poller loop to end so it neither outlives the test nor reaches the
				// next test's gateway.
				waitUntil("the poller to stop", () -> !service.get().isRunning);
			}
		} finally {
			// In finally, so the gateway stops even if the wait times out.
			gateway.stop();
		}
	}

	/** Starts MyService from the intent that MainActivity started it with, as Android would. */
	private void startPoller() {
		// Robolectric records startService instead of running it; this takes that intent off the
		// queue.
		Intent started = shadowOf(main.get()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
	}

	private String rechargeAndWait(int tile, String number, String amount) throws InterruptedException {
		recharge(tile, number, amount);
		return info();
	}

	private static List<String> responses() {
		List<String> shown = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Each answered row adds one AlertDialog with this title, so the list's size tells how
			// far a pass has got.
			if (dialog instanceof AlertDialog && "Response.".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
				shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		return shown;
	}

	private InboxMessage inbox(String ref) {
		// get(0) throws if no inbox row has the ref.
		return db.getinbfilter("refinb = ?", new String[] { ref }).get(0);
	}

	@Test
	public void rechargeIsSentWithTheCredentialsAndKeptPending() throws Exception {
		startMain(2);
		// a password with characters that a query string or a replacement pattern takes as its own
		prefs.edit().putString("password", "pa$s&w0rd").commit();
		assertEquals("Your Request Submitted Successfully.", rechargeAndWait(0, "9876543210", "100"));
		Map<String, String> request = gateway.requests().get(0);
		// Recharge tile 0 puts the operator name in the command: R(VODAFONE), then the number, A
		// and the amount.
		assertEquals("R(VODAFONE)9876543210A100", request.get("reqcommand"));
		assertEquals(USER_ID, request.get("userid"));
		assertEquals("pa$s&w0rd", request.get("password"));
		assertEquals(AUTH_NO, request.get("authno"));
		List<GcmMessage> pending = db.getAll();
		assertEquals(1, pending.size());
		// The queued row and the inbox row both carry the sourceref that the gateway received,
		// which is how an answer finds them.
		assertEquals(request.get("sourceref"), pending.get(0).getPending());
		assertEquals("Recharge", pending.get(0).getMode());
		assertEquals("9876543210", pending.get(0).getMobile());
		assertTrue(pending.get(0).getUrl().startsWith("http://rechargeserver.example/responseform.aspx?"));
		// The inbox shows Pending until an answer arrives.
		assertEquals("Pending", inbox(request.get("sourceref")).getResponseinb());
	}

	@Test
	public void transferKeepsThePinMaskedAndIsReportedAsATransfer() throws Exception {
		startMain(2);
		openItem("Check & Transfer");
		transfer("123456", "500", "4321");
		click(latestDialog(), R.id.BTN_OK1);
		assertEquals("Your Request Submitted Successfully.", info());
		Map<String, String> request = gateway.requests().get(0);
		assertEquals("ST123456A500P4321", request.get("reqcommand"));
		InboxMessage row = inbox(request.get("sourceref"));
		// The gateway gets the real pin, but the inbox and the queue store it as five asterisks.
		assertEquals("ST123456A500P*****", row.getReqformateinb());
		assertEquals("TRANSFER", row.getMenuinb());
		assertEquals("TRANSFER", db.getAll().get(0).getMode());
		assertEquals("ST123456A500P*****", db.getAll().get(0).getReqformate());

		click(screen(), R.id.imagebalanceinq);
		click(latestDialog(), R.id.BTN_OK1);
		assertEquals("Your Request Submitted Successfully.", info());
		String balanceRef = gateway.requests().get(1).get("sourceref");
		assertEquals("Balance", inbox(balanceRef).getMenuinb());

		// Only the transfer gets a set reply; the balance check gets CONFIRMED plus its command,
		// as its inbox row shows below.
		gateway.answer("ST123456A500P4321", "Transfer FAILED: low balance");
		startPoller();
		// Two Response dialogs mean that both queued rows were answered in this pass.
		waitUntil("one pass", () -> responses().size() == 2);
		// a transfer is reported as TRANSFER whatever its answer; a balance check only answers its inbox row
		List<ResponseMessage> reports = db.get1();
		assertEquals(1, reports.size());
		assertEquals("TRANSFER", reports.get(0).getMode1());
		assertEquals("123456", reports.get(0).getMobile1());
		assertEquals("Transfer FAILED: low balance", inbox(request.get("sourceref")).getResponseinb());
		assertEquals("CONFIRMED CB", inbox(balanceRef).getResponseinb());
		assertTrue(db.getAll().isEmpty());
	}

	@Test
	public void pollerRecordsEachOutcomeAndExpiresOldRows() throws Exception {
		startMain(2);
		// Replies are set before the requests so the first pass finds them; the first recharge
		// gets the default CONFIRMED answer.
		gateway.answer("R(AIRTEL)9876543211A20", "Recharge FAILED: wrong amount");
		gateway.answer("R(IDEA)9876543212A30", "Request under process");
		rechargeAndWait(0, "9876543210", "10");
		rechargeAndWait(1, "9876543211", "20");
		rechargeAndWait(2, "9876543212", "30");
		String now = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
		// Six minutes back, in the same text form that the rows store.
		String old = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 6 * 60000));
		String unknownUrl = "http://rechargeserver.example/responseform.aspx?sourceref=";
		// Two rows the gateway never received: the fresh one must stay Pending, and the
		// six-minute-old one must expire.
		db.save(now, unknownUrl + "11111111", "RV9000000001A40", "9000000001", "40", "Recharge", "11111111");
		db.saveinb(now, "RV9000000001A40", "Recharge", "11111111", "Pending");
		db.save(old, unknownUrl + "22222222", "RV9000000002A50", "9000000002", "50", "Recharge", "22222222");
		db.saveinb(old, "RV9000000002A50", "Recharge", "22222222", "Pending");
		// the last recharge is answered only when it is six minutes old
		GcmMessage late = db.getAll().get(2);
		// save takes the time as given, so deleting and saving again backdates the row; it comes
		// back with a new id.
		db.deletemsg(late.getId());
		db.save(old, late.getUrl(), late.getReqformate(), late.getMobile(), late.getAmount(), late.getMode(), late.getPending());

		startPoller();
		// A pass ends with only the fresh unknown row still queued and three Response dialogs, one
		// for each answered recharge.
		waitUntil("one pass", () -> db.getAll().size() == 1 && responses().size() == 3);
		assertEquals("11111111", db.getAll().get(0).getPending());
		assertEquals("Pending", inbox("11111111").getResponseinb());
		assertEquals("Expired. Time Out.", inbox("22222222").getResponseinb());

		List<ResponseMessage> reports = db.get1();
		assertEquals(3, reports.size());
		// The report status follows the answer, in the order the recharges were made: CONFIRMED
		// gives SUCCESS, FAILED gives FAILED, and under process gives SUSPENSE.
		String[][] expected = { { "9876543210", "SUCCESS", "CONFIRMED R(VODAFONE)9876543210A10" },
				{ "9876543211", "FAILED", "Recharge FAILED: wrong amount" },
				{ "9876543212", "SUSPENSE", "Request under process" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], reports.get(i).getMobile1());
			assertEquals(expected[i][1], reports.get(i).getMode1());
			assertEquals(expected[i][2], reports.get(i).getResponse1());
			assertTrue(responses().contains(expected[i][2]));
		}
		String ref = gateway.requests().get(0).get("sourceref");
		assertEquals("CONFIRMED R(VODAFONE)9876543210A10", inbox(ref).getResponseinb());
		// The backdated row's inbox entry still receives its answer.
		assertEquals("Request under process", inbox(late.getPending()).getResponseinb());
	}

	@Test
	public void pollerKeepsTheRowWhenTheServerIsDown() throws Exception {
		startMain(2);
		rechargeAndWait(0, "9876543210", "100");
		// Stopped after the request went through, so only the poll fails.
		gateway.stop();
		startPoller();
		waitUntil("the error", () -> "Server Connection Error.".equals(ShadowToast.getTextOfLatestToast()));
		// The failed pass keeps the row queued and writes no report.
		assertEquals(1, db.getAll().size());
		assertEquals(0, db.get1().size());
	}

	/** A SUSPENSE report in Reports, whose status button is pressed in this mode; returns the answer. */
	private String askStatus(int mode) throws InterruptedException {
		// Seeded before startMain so that Reports lists it as its first row.
		db.save1("16-12-2026 10:00:00", "R(IDEA)9876543212A30", "9876543212", "30", "SUSPENSE", "Request under process");
		startMain(mode);
		openItem("Reports");
		ListView list = (ListView) main.get().findViewById(R.id.ListView01);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btnstatus).performClick();
		return info();
	}

	@Test
	public void statusOfASuspenseReportIsAskedAndSettledByTheNextPoll() throws Exception {
		assertEquals("Your Request Submitted Successfully.", askStatus(2));
		// Status asks with CR and the report's number.
		assertEquals("CR9876543212", gateway.requests().get(0).get("reqcommand"));
		// Queued under mode SUSPENSE, which the next pass settles.
		assertEquals("SUSPENSE", db.getAll().get(0).getMode());

		// The report keeps only the text before the semicolon: this answer is saved as CONFIRMED
		// and rated SUCCESS.
		gateway.answer("CR9876543212", "CONFIRMED;OP REF 881");
		startPoller();
		waitUntil("the poll", () -> db.getAll().isEmpty() && responses().size() == 1);
		assertEquals("SUCCESS", db.get1().get(0).getMode1());
		assertEquals("CONFIRMED", db.get1().get(0).getResponse1());
	}

	@Test
	public void statusCannotBeAskedInSmsMode() throws Exception {
		assertEquals("You can not get Status from SMS Mode.", askStatus(1));
		// The refusal comes before anything is sent.
		assertTrue(gateway.requests().isEmpty());
	}

	@Test
	public void pendingRequestsAreListedAndDeleted() throws Exception {
		startMain(2);
		rechargeAndWait(0, "9876543210", "100");
		rechargeAndWait(1, "9876543211", "200");
		openItem("Settings");
		click(screen(), R.id.setpending);
		Dialog list = latestDialog();
		ListView rows = (ListView) list.findViewById(R.id.ListView01);
		assertEquals(2, rows.getAdapter().getCount());
		click(list, R.id.btndelete);
		click(latestDialog(), R.id.BTN_OK1);
		// The same adapter now reports no rows, so the open list is refreshed in place.
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(db.getAll().isEmpty());
		for (Map<String, String> request : gateway.requests()) {
			// Deleting marks each inbox row instead of removing it.
			assertEquals("Request Deleted.", inbox(request.get("sourceref")).getResponseinb());
		}
	}
}
