/*
 * Seeds recharge.db with reports (save1) or inbox rows (saveinb) through the test's own data
 * source, opens the page from the drawer and reads rows through the adapter. Delete, with its
 * confirmation, removes the five oldest, which is checked both on screen and in the database.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import org.junit.Test;

/** Reports and Inbox: the rows of recharge.db, and Delete of the five oldest. */
public class ListsTest extends AppTestSupport {

	private ListView list() {
		return (ListView) main.get().findViewById(R.id.ListView01);
	}

	private String row(int position, int id) {
		// Builds a fresh row view for the position and reads one of its text fields.
		return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(id)).getText().toString();
	}

	private void deleteOldest() {
		click(screen(), R.id.btndelete);
		click(latestDialog(), R.id.BTN_OK1);
	}

	@Test
	public void reportsListStatusesAndDeleteTheFiveOldest() {
		GcmMessageDataSource db = new GcmMessageDataSource(context);
		db.open();
		String[] statuses = { "SUCCESS", "FAILED", "TRANSFER", "SUCCESS", "FAILED", "SUCCESS", "SUSPENSE" };
		for (int i = 0; i < statuses.length; i++) {
			// Minute i sets the order, the number 98765432i0 and the amount 10i, so row i is easy
			// to find.
			db.save1("16-12-2026 10:0" + i + ":00", "RV98765432" + i + "0A10" + i, "98765432" + i + "0", "10" + i,
					statuses[i], "response " + i);
		}
		startMain(1);
		openItem("Reports");
		assertEquals(7, list().getAdapter().getCount());
		// Newest first: row 0 is i=6, the SUSPENSE report with number 9876543260.
		assertEquals("SUSPENSE", row(0, R.id.txtrow4));
		assertEquals("9876543260", row(0, R.id.txtrow2));
		View newest = list().getAdapter().getView(0, null, list());
		// Only a SUSPENSE row shows the status button, and the status cell is coloured by status.
		assertEquals(View.VISIBLE, newest.findViewById(R.id.btnstatus).getVisibility());
		assertEquals(Color.parseColor("#FFD966"), ((ColorDrawable) newest.findViewById(R.id.txtrow4).getBackground()).getColor());
		View success = list().getAdapter().getView(1, null, list());
		assertEquals(View.GONE, success.findViewById(R.id.btnstatus).getVisibility());
		assertEquals(Color.parseColor("#00FF00"), ((ColorDrawable) success.findViewById(R.id.txtrow4).getBackground()).getColor());

		deleteOldest();
		// Seven rows minus the five oldest leaves i=6 and i=5, newest first.
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("response 6", row(0, R.id.txtrow5));
		assertEquals("response 5", row(1, R.id.txtrow5));
		// The delete reaches the database too.
		assertEquals(2, db.get1().size());
	}

	@Test
	public void inboxListsRequestsWithResponsesAndDeletesTheFiveOldest() {
		GcmMessageDataSource db = new GcmMessageDataSource(context);
		db.open();
		for (int i = 0; i < 6; i++) {
			// Ref 1000000i; the six rows have minutes 0 to 5.
			db.saveinb("16-12-2026 10:0" + i + ":00", "CR98765432" + i + "0", "MobSearch", "1000000" + i, "answer " + i);
		}
		startMain(1);
		openItem("Inbox");
		assertEquals(6, list().getAdapter().getCount());
		assertEquals("CR9876543250", row(0, R.id.txtrowrequest));
		assertEquals("answer 5", row(0, R.id.txtrowresponse));
		assertEquals("MobSearch", row(0, R.id.txtrowmenu));
		deleteOldest();
		// Six rows minus five leaves only the newest, i=5.
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("answer 5", row(0, R.id.txtrowresponse));
	}
}
