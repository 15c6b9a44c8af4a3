/*
 * Drives MainActivity through its navigation drawer and checks which fragment fills the content
 * frame after each step. shown() reads the fragment in content_frame, and items() reads each
 * drawer row's title through the adapter, so the tests compare the drawer by its texts. Each test
 * starts with startMain and a mode number. Mode 1 shows eleven items, and mode 3 shows twelve,
 * with GTalk Settings at index 9.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The main screen: the drawer of the mode, its screens, Back, Change Mode and Exit. */
public class MainScreenTest extends AppTestSupport {

	private Fragment shown() {
		return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String[] items() {
		ListView drawer = (ListView) main.get().findViewById(R.id.listview_drawer);
		String[] titles = new String[drawer.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			// The rows are built through the adapter rather than read from the ListView's
			// children, which need not exist for every position.
			titles[i] = ((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title)).getText().toString();
		}
		return titles;
	}

	@Test
	public void eachDrawerItemOpensItsScreenAndBackReturnsToRecharge() {
		startMain(1);
		assertEquals(11, items().length);
		// Recharge is the screen that mode 1 opens on, and every pass of the loop below relies on
		// Back returning to it.
		assertTrue(shown() instanceof FragmentRecharge);
		Object[][] screens = { { "Check & Transfer", FragmentInquiry.class }, { "Reports", FragmentReports.class },
				{ "Inbox", FragmentInbox.class }, { "Settings", FragmentPayment.class },
				{ "Server Settings", Fragmentgateway.class }, { "Balance Code", FragmentBalancecode.class },
				{ "Bank Details", FragmentBank.class }, { "About Us", FragmentAbout.class } };
		// Each pass opens one item by its title, checks the fragment class and presses Back. The
		// drawer title Settings opens FragmentPayment. Back must lead to Recharge, not to the
		// screen before, so every item is opened from the same starting point.
		for (Object[] screen : screens) {
			openItem((String) screen[0]);
			assertEquals((String) screen[0], screen[1], shown().getClass());
			main.get().onBackPressed();
			idle();
			assertTrue(screen[0] + " back", shown() instanceof FragmentRecharge);
		}
		// Back on Recharge itself pops no screen but asks to exit, and only BTN_OK1 in that dialog
		// finishes the activity.
		main.get().onBackPressed();
		Dialog exit = latestDialog();
		assertEquals("Are you sure want to Exit?", text(exit, R.id.textViewmsg1));
		click(exit, R.id.BTN_OK1);
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void gtalkModeAddsItsSettingsItem() {
		startMain(3);
		String[] items = items();
		assertEquals(12, items.length);
		// The extra row sits at index 9. openItem goes by title, so About Us is still found after
		// the shift.
		assertEquals("GTalk Settings", items[9]);
		openItem("About Us");
		assertTrue(shown() instanceof FragmentAbout);
	}

	@Test
	public void changeModeResetsTheModeAndOpensSelectMode() {
		startMain(1);
		openItem("Change Mode");
		// Change Mode writes modevalue 0 before starting SelectMode. As SetupAndModeTest shows,
		// SelectMode skips straight to MainActivity when a mode is saved, so this reset is what
		// keeps it on the mode choice.
		assertEquals(0, prefs.getInt("modevalue", -1));
		assertTrue(main.get().isFinishing());
		assertEquals(SelectMode.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
