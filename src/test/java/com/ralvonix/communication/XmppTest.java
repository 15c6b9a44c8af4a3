/*
 * Exercises MainActivity's chat modes, 3 for GTalk and 5 for Facebook, against an XMPP server that
 * a bash script starts once for the class and stops afterwards. A test that needs a correspondent
 * logs a second Smack connection in with join(), which keeps it in party so that leave()
 * disconnects it. The collector returned by join() catches the app's chat messages, and next()
 * polls it. say() goes the other way: it chats to the app and waits for the dialog the app shows.
 * Settings are typed into each mode's dialog, and the toast that follows gives the result.
 */
package com.ralvonix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fb.xmppchat.helper.CustomSASLDigestMD5Mechanism;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLDigestMD5Mechanism;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** GTalk (mode 3) and Facebook (mode 5) against the XMPP stand-in; a second connection plays the other side. */
public class XmppTest extends AppTestSupport {

	/**
	 * Holds the current test's second connection, or null when the test used none.
	 */
	private XMPPConnection party;

	private static void xmpp(String command) throws Exception {
		// inheritIO puts the script's output in the test log. A non-zero exit fails the assertion
		// in the class setup, so no test runs without the server.
		assertEquals(0, new ProcessBuilder("bash", "stubs/xmpp.sh", command).inheritIO().start().waitFor());
	}

	@BeforeClass
	public static void startServer() throws Exception {
		xmpp("start");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		xmpp("stop");
	}

	@After
	public void leave() {
		if (party != null) {
			party.disconnect();
		}
	}

	private PacketCollector join(String host, String service, String user, String password) throws Exception {
		// 5222 is the usual XMPP client port. The service name is the domain logged into, which
		// can differ from the host.
		party = new XMPPConnection(new ConnectionConfiguration(host, 5222, service));
		party.connect();
		party.login(user, password);
		// The collector is made after login and takes only chat-type messages, so presence and
		// other packets are left out.
		return party.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
	}

	private String settings(String item, int user, String userText, int password, String passwordText, int recipient,
			String recipientText, int save) {
		openItem(item);
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(user)).setText(userText);
		((EditText) dialog.findViewById(password)).setText(passwordText);
		((EditText) dialog.findViewById(recipient)).setText(recipientText);
		click(dialog, save);
		// The latest toast is the only sign the settings dialog gives of success or failure.
		return ShadowToast.getTextOfLatestToast();
	}

	private String gtalk(String user, String password, String recipient) {
		return settings("GTalk Settings", R.id.gtalkuserid, user, R.id.gtalkpassword, password,
				R.id.gtalkrecipientuserid, recipient, R.id.btngtalksave);
	}

	private String facebook(String user, String password, String recipient) {
		return settings("Facebook Settings", R.id.fbuserid, user, R.id.fbpassword, password, R.id.fbrecipientuserid,
				recipient, R.id.btnfbsave);
	}

	/** The next chat message that reached the other side, while the app's main looper runs. */
	private Message next(PacketCollector received) throws InterruptedException {
		// A one-element array lets the lambda keep the polled message, since a lambda cannot
		// assign a local variable.
		Message[] message = new Message[1];
		// pollResult gives null until a message has arrived, so the wait goes on until one is
		// there.
		waitUntil("a chat message", () -> (message[0] = (Message) received.pollResult()) != null);
		return message[0];
	}

	/** The other side writes to the app; returns the dialog in which the app shows it. */
	private Dialog say(String to, String body) throws InterruptedException {
		Message message = new Message(to, Message.Type.chat);
		message.setBody(body);
		party.sendPacket(message);
		// The wait ends only on a dialog that holds textViewtitle1g, so an older dialog of another
		// kind does not count.
		waitUntil("the chat dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.textViewtitle1g) != null);
		return latestDialog();
	}

	@Test
	public void gtalkSettingsAreCheckedSavedAndLogIn() {
		startMain(3);
		// Each of the first three calls breaks one field; the first rejects a user id on a domain
		// other than gmail.com.
		assertEquals("Please enter valid UserId.", gtalk("shop@mail.example", "shoppass", "server@gmail.com"));
		assertEquals("Please enter valid Password.", gtalk("shop@gmail.com", "", "server@gmail.com"));
		assertEquals("Please enter valid Recipient UserId.", gtalk("shop@gmail.com", "shoppass", "server"));
		// A failed check saves nothing.
		assertEquals("", prefs.getString("gtalkuser", ""));

		// The toast names the full address the server assigned, with the Smack resource.
		assertEquals("Logged in as shop@gmail.com/Smack", gtalk("shop@gmail.com", "shoppass", "server@gmail.com"));
		assertEquals("shop@gmail.com", prefs.getString("gtalkuser", ""));
		assertEquals("server@gmail.com", prefs.getString("gtalkrecipient", ""));
		assertTrue(MainActivity.connection.isAuthenticated());
	}

	@Test
	public void gtalkMessageShowsAndIsSavedToTheSmsInbox() throws Exception {
		// Credentials saved beforehand let MainActivity log in when it resumes, with no settings
		// dialog.
		prefs.edit().putString("gtalkuser", "shop@gmail.com").putString("gtalkpass", "shoppass").commit();
		startMain(3);
		assertTrue("logged in on resume", MainActivity.connection.isAuthenticated());
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Write-SMS is set to ignored first, so the later isWriteEnabled check shows that the app
		// turned it back on to save the message.
		appOps.setMode("android:write_sms", context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);

		join("talk.google.com", "gmail.com", "server@gmail.com", "serverpass");
		Dialog dialog = say("shop@gmail.com", "Balance 500");
		assertEquals("server@gmail.com", text(dialog, R.id.textViewtitle1g));
		assertEquals("Balance 500", text(dialog, R.id.textViewmsg1g));
		((CheckBox) dialog.findViewById(R.id.checkBox1g)).setChecked(true);
		// With the checkbox ticked, OK stores the message in the SMS inbox, with the sender as
		// address and the text as body.
		click(dialog, R.id.BTN_OK1g);

		ShadowContentResolver resolver = shadowOf(context.getContentResolver());
		// Index 0 requires the inbox insert to be the first one the resolver saw.
		assertEquals(Telephony.Sms.Inbox.CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
		ContentValues sms = resolver.getInsertStatements().get(0).getContentValues();
		assertEquals("server@gmail.com", sms.getAsString("address"));
		assertEquals("Balance 500", sms.getAsString("body"));
		assertTrue(SmsWriteOpUtil.isWriteEnabled(context));
	}

	@Test
	public void gtalkSendsRequestsAsChatMessages() throws Exception {
		prefs.edit().putString("gtalkuser", "shop@gmail.com").putString("gtalkpass", "shoppass")
				.putString("gtalkrecipient", "server@gmail.com").commit();
		startMain(3);
		PacketCollector received = join("talk.google.com", "gmail.com", "server@gmail.com", "serverpass");
		// In mode 3 a recharge goes out as a chat to the saved recipient instead of an SMS, with
		// the same command text.
		recharge(0, "9876543210", "100");
		Message recharge = next(received);
		assertEquals("RV9876543210A100", recharge.getBody());
		// The sender carries a resource after the bare address, hence startsWith.
		assertTrue(recharge.getFrom().startsWith("shop@gmail.com"));

		openItem("Check & Transfer");
		// The balance button asks for confirmation first, and only after OK is CB sent.
		click(screen(), R.id.imagebalanceinq);
		click(latestDialog(), R.id.BTN_OK1);
		assertEquals("CB", next(received).getBody());
	}

	@Test
	public void gtalkWithoutLoginSaysSo() throws Exception {
		startMain(3);
		recharge(0, "9876543210", "100");
		// Without saved GTalk credentials there is no login, so the request is refused with this
		// message.
		assertEquals("You are not Login in GTalk.", info());
	}

	@Test
	public void facebookSettingsLogInWithDigestMd5AndFindTheFriend() {
		// Smack's own DIGEST-MD5 until the app registers its mechanism
		SASLAuthentication.registerSASLMechanism("DIGEST-MD5", SASLDigestMD5Mechanism.class);
		startMain(5);
		// ab is rejected for each field in turn. The wrong password then passes the checks but
		// fails at login.
		assertEquals("Please enter valid UserId.", facebook("ab", "shopfbpass", "Recharge Server"));
		assertEquals("Please enter valid Password.", facebook("shopfb", "ab", "Recharge Server"));
		assertEquals("Please enter valid Recipient UserId.", facebook("shopfb", "shopfbpass", "ab"));
		assertEquals("Failed to log in as shopfb", facebook("shopfb", "wrongpass", "Recharge Server"));

		assertEquals("Logged in as shopfb@chat.facebook.com/Smack", facebook("shopfb", "shopfbpass", "Recharge Server"));
		// The friend is found by the display name saved as recipient, and chatId holds that
		// friend's address.
		assertEquals("serverfb@chat.facebook.com", MainActivity.chatId);
		assertTrue(MainActivity.connection.isAuthenticated());
		assertTrue(SASLAuthentication.getRegisterSASLMechanisms().contains(CustomSASLDigestMD5Mechanism.class));
		assertFalse(SASLAuthentication.getRegisterSASLMechanisms().contains(SASLDigestMD5Mechanism.class));
		assertEquals("Recharge Server", prefs.getString("fbrecipient", ""));
	}

	@Test
	public void facebookSendsToTheFriendAndShowsHisReply() throws Exception {
		// Saved credentials and recipient let MainActivity log in and find the friend when it
		// resumes.
		prefs.edit().putString("fbuser", "shopfb").putString("fbpass", "shopfbpass")
				.putString("fbrecipient", "Recharge Server").commit();
		startMain(5);
		assertTrue("logged in on resume", MainActivity.connection.isAuthenticated());
		assertEquals("serverfb@chat.facebook.com", MainActivity.chatId);
		PacketCollector received = join("chat.facebook.com", "chat.facebook.com", "serverfb", "serverfbpass");

		recharge(0, "9876543210", "100");
		assertEquals("RV9876543210A100", next(received).getBody());
		// The toast comes after the send completes, so it is waited for rather than read at once.
		waitUntil("the toast", () -> "Request successfully sent to Recharge Server".equals(ShadowToast.getTextOfLatestToast()));

		Dialog dialog = say("shopfb@chat.facebook.com", "Recharge done");
		// The reply's dialog is titled with the friend's saved name, not the sender's address.
		assertEquals("Recharge Server", text(dialog, R.id.textViewtitle1g));
		assertEquals("Recharge done", text(dialog, R.id.textViewmsg1g));
	}
}
