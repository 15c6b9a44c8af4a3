/*
 * Hosts a navigation drawer whose entries either swap a fragment into the content frame or open an
 * account dialog, with the entry list and title chosen from the mode integer saved under
 * Apputils.MODE_PREFERENCE. Mode 2 starts MyService. Modes 3 and 5 keep one shared XMPP
 * connection: the settings dialogs (gtalkMethod, fbMethod) and onResume read or save credentials,
 * connect, log in and announce presence, then pass the connection to setConnection or
 * setConnectionFB. Those methods install a chat listener that posts each incoming message to the
 * UI thread as a dialog, and that dialog can copy the message into the SMS inbox. The connection,
 * fragments, roster map and chatId are static, so every instance of this activity shares them.
 */
package com.ralvonix.communication;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fb.xmppchat.app.FBConsoleChatApp;
import com.fb.xmppchat.helper.CustomSASLDigestMD5Mechanism;
import com.fb.xmppchat.helper.FBMessageListener;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class MainActivity extends SherlockFragmentActivity {
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	MenuListAdapter mMenuAdapter;
	/**
	 * title and icon are parallel arrays: entry i shows title[i] with icon[i], and selectItem
	 * receives that same index as its position, so both arrays must keep the same order and
	 * length.
	 */
	String[] title;
	int[] icon;
	/**
	 * Set to the running activity in onCreate. It is the Context for preferences, dialogs and
	 * toasts, and setConnectionFB casts it to Activity to check isFinishing.
	 */
	static Context contMain;
	/**
	 * Each fragment is created once per process and reused by every replace, so one instance
	 * serves all visits and all instances of this activity.
	 */
	static Fragment fragmentrecharge = new FragmentRecharge(); 
	static Fragment fragmentinquiry = new FragmentInquiry(); 
	static Fragment fragmentreports = new FragmentReports(); 
	static Fragment fragmentinbox = new FragmentInbox(); 
	static Fragment fragmentpayment = new FragmentPayment(); 
	static Fragment fragmentabout = new FragmentAbout(); 
	static Fragment fragmentbank = new FragmentBank(); 
	static Fragment fragmentgatway = new Fragmentgateway(); 
	static Fragment fragmentbalcode = new FragmentBalancecode(); 
	/**
	 * The one XMPP connection used by both chat modes. A settings save and each onResume
	 * disconnect it before building a new one, and setConnection or setConnectionFB assign it;
	 * null means no session is set up.
	 */
	static XMPPConnection connection;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread; the packet
	 * listeners post to it so their dialogs are built on the UI thread.
	 */
	private Handler mHandler = new Handler();
	static FBConsoleChatApp app = new FBConsoleChatApp();
	/**
	 * Rebuilt after each successful mode 5 login and given the friends map once the roster scan
	 * ends.
	 */
	static FBMessageListener fbml;
	/**
	 * Maps keys "#1", "#2", ... to roster entries during mode 5 logins. It is only ever put into,
	 * so entries from an earlier login stay unless a later login reuses the same key.
	 */
	static BidiMap friends = new DualHashBidiMap();
	/**
	 * Holds the roster user address of the entry whose display name matched the saved recipient;
	 * setConnectionFB shows only messages whose bare sender address equals it, ignoring case.
	 */
	static String chatId = "";
	/**
	 * Assigned only in mode 2, when MyService is started; every stopService call in this class
	 * runs only while it is non-null.
	 */
	private Intent intt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_main);
		// Stored first because the preference read just below and all later dialogs go through
		// contMain.
		contMain = this;
		// Resets pagepos to 0, a value for which onBackPressed offers the exit dialog instead of
		// returning to the recharge page.
		Apputils.pagepos = 0;

		// The mode defaults to 1 when none is saved. Only values 1 to 6 choose a menu below.
		int mode = PreferenceManager.getDefaultSharedPreferences(contMain).getInt(Apputils.MODE_PREFERENCE, 1);
		System.out.println("mode = "+ mode);
		// Only mode 2 starts MyService; the intent is kept in intt so the exit paths and onDestroy
		// can stop the same service.
		if (mode == 2) { // gprs mode
			mTitle = "RalvoNix Communication (GPRS)";
			title = new String[] {"Recharge", "Check & Transfer", "Reports", "Inbox", "Settings", "Server Settings", "Change Mode", "Balance Code", "Bank Details", "About Us", "Exit" };
			icon = new int[] {R.drawable.mainrecharge, R.drawable.maininquiry, R.drawable.mainreport, R.drawable.inbox, R.drawable.mainsetting,R.drawable.serversetting,R.drawable.changecode, R.drawable.balancecode, R.drawable.banklogo,R.drawable.aboutlo,R.drawable.exit };
			intt = new Intent(contMain, MyService.class);
			startService(intt);
		}else if (mode == 1) { // sms mode
			mTitle = "RalvoNix Communication (SMS)";
			title = new String[] {"Recharge", "Check & Transfer", "Reports", "Inbox", "Settings", "Server Settings", "Change Mode", "Balance Code", "Bank Details", "About Us", "Exit" };
			icon = new int[] {R.drawable.mainrecharge, R.drawable.maininquiry, R.drawable.mainreport, R.drawable.inbox, R.drawable.mainsetting,R.drawable.serversetting,R.drawable.changecode, R.drawable.balancecode, R.drawable.banklogo,R.drawable.aboutlo,R.drawable.exit };
			try {
				if (intt != null) {
					stopService(intt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (mode == 3) { // gtalk mode
			// Modes 3 and 5 insert a settings entry at index 9. That makes 12 entries and moves
			// About Us to 10 and Exit to 11, and selectItem relies on this layout.
			mTitle = "RalvoNix Communication (GTALK)";
			title = new String[] {"Recharge", "Check & Transfer", "Reports", "Inbox", "Settings", "Server Settings", "Change Mode", "Balance Code", "Bank Details","GTalk Settings", "About Us", "Exit" };
			icon = new int[] {R.drawable.mainrecharge, R.drawable.maininquiry, R.drawable.mainreport, R.drawable.inbox, R.drawable.mainsetting,R.drawable.serversetting,R.drawable.changecode, R.drawable.balancecode, R.drawable.banklogo,R.drawable.gtalksetting,R.drawable.aboutlo,R.drawable.exit };
			try {
				if (intt != null) {
					stopService(intt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (mode == 4) { // whatsapp mode
			mTitle = "RalvoNix Communication (WhatsApp)";
			title = new String[] {"Recharge", "Check & Transfer", "Reports", "Inbox", "Settings", "Server Settings", "Change Mode", "Balance Code", "Bank Details", "About Us", "Exit" };
			icon = new int[] {R.drawable.mainrecharge, R.drawable.maininquiry, R.drawable.mainreport, R.drawable.inbox, R.drawable.mainsetting,R.drawable.serversetting,R.drawable.changecode, R.drawable.balancecode, R.drawable.banklogo,R.drawable.aboutlo,R.drawable.exit };
			try {
				if (intt != null) {
					stopService(intt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (mode == 5) { // fb mode
			mTitle = "RalvoNix Communication (Facebook)";
			title = new String[] {"Recharge", "Check & Transfer", "Reports", "Inbox", "Settings", "Server Settings", "Change Mode", "Balance Code", "Bank Details","Facebook Settings", "About Us", "Exit" };
			icon = new int[] {R.drawable.mainrecharge, R.drawable.maininquiry, R.drawable.mainreport, R.drawable.inbox, R.drawable.mainsetting,R.drawable.serversetting,R.drawable.changecode, R.drawable.balancecode, R.drawable.banklogo,R.drawable.fcbk,R.drawable.aboutlo,R.drawable.exit };
			try {
				if (intt != null) {
					stopService(intt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (mode == 6) { // hangouts mode
			mTitle = "RalvoNix Communication (Hangouts)";
			title = new String[] {"Recharge", "Check & Transfer", "Reports", "Inbox", "Settings", "Server Settings", "Change Mode", "Balance Code", "Bank Details", "About Us", "Exit" };
			icon = new int[] {R.drawable.mainrecharge, R.drawable.maininquiry, R.drawable.mainreport, R.drawable.inbox, R.drawable.mainsetting,R.drawable.serversetting,R.drawable.changecode, R.drawable.balancecode, R.drawable.banklogo,R.drawable.aboutlo,R.drawable.exit };
			try {
				if (intt != null) {
					stopService(intt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.listview_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,Gravity.START);
 
		// The adapter receives the mode's parallel arrays, so list position n shows title[n] with
		// icon[n].
		mMenuAdapter = new MenuListAdapter(this, title, icon);
		mDrawerList.setAdapter(mMenuAdapter);
 
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getSupportActionBar().setIcon(R.drawable.tflogo);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00b2b2")));
		
		// The toggle links the action bar home icon to the drawer. Opening the drawer sets the bar
		// title to mTitle again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				
				super.onDrawerClosed(view);
			}
 
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mTitle);
				super.onDrawerOpened(drawerView);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Only a fresh start selects entry 0. After recreation the fragment manager restores the
		// fragment that was shown before.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}
	
	/**
	 * This initializer runs before onCreate, so the mode-specific title assigned there replaces
	 * this default.
	 */
	private CharSequence mTitle="RalvoNix Communication";

	/**
	 * Starts true and keeps the result of the last setWriteEnabled call. On API 19 and later,
	 * inbox inserts run only while it is true.
	 */
	boolean canWriteSms = true;
	@Override
	public void onBackPressed() {
		// At pagepos 0 or 1, back asks whether to exit. Anywhere else it puts the recharge
		// fragment back, checks entry 0 and closes the drawer, so the activity stays open.
		if (Apputils.pagepos == 0 || Apputils.pagepos == 1) {
			getInfoDialog();
		}else{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragmentrecharge);
			ft.commit();
			mDrawerList.setItemChecked(0, true);
			setTitle(mTitle);
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}
	}
	
	/**
	 * Builds a confirm dialog from R.layout.customdialog and makes it non-cancelable, so only its
	 * two buttons can close it.
	 */
	private void getInfoDialog(){
		final Dialog dialog2 = new Dialog(contMain);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		TextView texttitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		texttitle.setText("Exit!");
		
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText("Are you sure want to Exit?");
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		
		dialog2.setCancelable(false);
				
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setText("Exit");
		// Exit stops MyService when this instance started it, then finishes and moves the task to
		// the back.
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog2.dismiss();
				try {
					if (intt != null) {
						stopService(intt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        		finish();
        		moveTaskToBack(true);
			}
		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setText("Cancel");
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer. The item still goes to super so default handling
		// runs for every item.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * position is the drawer list index. Entries 0 to 8 mean the same in every mode, but 9 to 11
	 * depend on the mode because modes 3 and 5 carry the extra settings entry. Example: in mode 3,
	 * position 9 opens gtalkMethod, 10 shows About Us and 11 exits; in mode 1, position 10 exits.
	 */
	private void selectItem(int position) {
		
		// The mode is read again here so that positions 9 to 11 follow the mode saved right now.
		int mode = PreferenceManager.getDefaultSharedPreferences(contMain).getInt(Apputils.MODE_PREFERENCE, 1);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (position) {
		
		case 0:
			ft.replace(R.id.content_frame, fragmentrecharge);
			break;
		case 1:
			ft.replace(R.id.content_frame, fragmentinquiry);
			break;
		case 2:
			ft.replace(R.id.content_frame, fragmentreports);
			break;
		case 3:
			ft.replace(R.id.content_frame, fragmentinbox);
			break;
		case 4:
			ft.replace(R.id.content_frame, fragmentpayment);
			break;
		case 5:
			ft.replace(R.id.content_frame, fragmentgatway);
			break;
		// Change Mode stops MyService, saves mode 0, finishes this activity and opens SelectMode.
		// The transaction committed below then contains no operation.
		case 6:
			try {
				if (intt != null) {
					stopService(intt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
			Editor editor = sharedPrefs.edit();
			editor.putInt(Apputils.MODE_PREFERENCE, 0); // save shared prefrence
			editor.commit(); // commit changes
			finish();
			Intent intent = new Intent(MainActivity.contMain,SelectMode.class);
			startActivity(intent);
			break;
		case 7:
			ft.replace(R.id.content_frame, fragmentbalcode);
			break;
		case 8:
			ft.replace(R.id.content_frame, fragmentbank);
			break;
		case 9:
			// about us, or the gtalk / facebook settings in those modes
			if (mode == 2 || mode == 4 || mode == 6 ) {
				ft.replace(R.id.content_frame, fragmentabout);
			}else if (mode == 3) {
				// The settings dialogs add nothing to ft, so the current fragment stays under the
				// dialog.
				gtalkMethod();
			}else if (mode == 5) {
				fbMethod();
			}else if (mode == 1) {
				ft.replace(R.id.content_frame, fragmentabout);
			}
			break;
		case 10:
			// exit, or about us in gtalk and facebook modes
			if (mode != 3 && mode != 5) {
				// In the 11-entry modes, index 10 is the last entry, Exit.
				finish();
				moveTaskToBack(true);
			}else {
				ft.replace(R.id.content_frame, fragmentabout);
			}
			break;
		// Index 11 exists only in the 12-entry menus of modes 3 and 5.
		case 11: // exit
			finish();
			moveTaskToBack(true);
			break;
		}
		// Every path reaches this commit, including those that finish the activity or only open a
		// dialog, so the checked entry, the title and the closed drawer are always updated.
		ft.commit();
		mDrawerList.setItemChecked(position, true);
		setTitle(mTitle);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
 
	/**
	 * Passes the clicked position on unchanged, so list positions map one to one onto the title
	 * array.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			selectItem(position);
		}
	}
	
	/**
	 * Shows a full-screen, non-cancelable dialog filled with the saved mode 5 settings; the
	 * recipient falls back to Apputils.FB_ID when none was saved. On Save, one click handler
	 * validates the fields, saves them, replaces the connection, logs in, scans the roster for
	 * chatId and installs the listener through setConnectionFB. Cancel only dismisses the dialog.
	 */
	protected void fbMethod() {
		final Dialog viewDialog;
		viewDialog = new Dialog(contMain);
		viewDialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.fcbk, null);
		viewDialog.setContentView(dialogView);
		viewDialog.setCancelable(false);
		viewDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		viewDialog.show();

		final EditText fbuserid = (EditText) dialogView.findViewById(R.id.fbuserid);
		final EditText fbpassword = (EditText) dialogView.findViewById(R.id.fbpassword);
		final EditText fbrecipientuserid = (EditText) dialogView.findViewById(R.id.fbrecipientuserid);
		
		Button btnfbsave = (Button) dialogView.findViewById(R.id.btnfbsave);
		Button btnfbcancel = (Button) dialogView.findViewById(R.id.btnfbcancel);

		// user name and password
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
		String usernm = sharedPrefs.getString(Apputils.FB_USERID_PREFERENCE, "");
		String passwo = sharedPrefs.getString(Apputils.FB_PASSWORD_PREFERENCE, "");
		String recusnm = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE, Apputils.FB_ID);
		
		fbuserid.setText(usernm);
		fbpassword.setText(passwo);
		fbrecipientuserid.setText(recusnm);
		
		btnfbcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
		
		btnfbsave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Closes any earlier session, from either chat mode, before a new connection
				// object replaces it.
				if (connection != null) {
					System.out.println("connection not null");
					if (connection.isConnected()) {
						System.out.println("connection is connected");
						connection.disconnect();
					}
				}
				
				String host = "chat.facebook.com";
				String port = "5222";

				final String user = fbuserid.getText().toString().trim();
				final String pass = fbpassword.getText().toString().trim();
				final String recuser = fbrecipientuserid.getText().toString().trim();
				
				// Each field must be longer than two characters after trimming: "ab" is rejected
				// and "abc" accepted. Only the first failing field is reported, and the dialog
				// stays open for a correction.
				if (user.length() <=2) {
					Toast.makeText(contMain, "Please enter valid UserId.", Toast.LENGTH_LONG).show();
				}else if (pass.length() <=2) {
					Toast.makeText(contMain, "Please enter valid Password.", Toast.LENGTH_LONG).show();
				}else if (recuser.length() <=2) {
					Toast.makeText(contMain, "Please enter valid Recipient UserId.", Toast.LENGTH_LONG).show();
				}else {
					
					// The settings are committed before connecting, so they are kept even when the
					// login below fails, and onResume will retry with them.
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
					Editor editor = sharedPrefs.edit();
					editor.putString(Apputils.FB_USERID_PREFERENCE, user); // save shared prefrence
					editor.putString(Apputils.FB_PASSWORD_PREFERENCE, pass);
					editor.putString(Apputils.FB_RECIPIENT_PREFERENCE, recuser);
					editor.commit(); // commit changes
					
						// This configuration gives only host and port, while the mode 3 one also
						// passes a service name.
						ConnectionConfiguration connConfig = new ConnectionConfiguration(
								host, Integer.parseInt(port));

					//Register SASL
					SASLAuthentication.registerSASLMechanism("DIGEST-MD5", CustomSASLDigestMD5Mechanism.class);
					connConfig.setSASLAuthenticationEnabled(true);
					connConfig.setDebuggerEnabled(false);
					
					connection = new XMPPConnection(connConfig);
					// If connect throws, setConnectionFB(null) clears connection, so the login
					// block below is skipped.
					try {
						connection.connect();
					} catch (XMPPException ex) {
						setConnectionFB(null);
					}
					try {
						if (connection != null) {
							connection.login(user, pass);
							fbml = new FBMessageListener(connection);
							Toast.makeText(contMain, "Logged in as "+connection.getUser(), Toast.LENGTH_SHORT).show();

							Roster roster = connection.getRoster();
							// Keys are numbered from 1 in roster order and count only entries
							// whose presence is non-null. The matching entry is stored under the
							// current number and the loop stops there. Example: entries A (with
							// presence), B (null presence) and C (named like the recipient) give
							// "#1"=A and "#2"=C, and chatId becomes C's user address.
							int i = 1;
							for (RosterEntry entry : roster.getEntries()) {
								System.out.println("name="+ entry.getName());
								Presence presence = roster.getPresence(entry.getUser());
								if (presence == null) {
									continue;
								} else {
									friends.put("#" + i, entry);
									// Compares the display name, ignoring case, but stores the
									// entry's user address, because setConnectionFB compares that
									// address with incoming senders.
									if (recuser.equalsIgnoreCase(entry.getName())) {
										chatId = entry.getUser();
										System.out.println("chatId" + chatId);
										break;
									}
									i++;
								}
							}
							
							fbml.setFriends(friends);
							// An available presence goes out after login. setConnectionFB then
							// stores the connection and adds the chat listener.
							Presence presence = new Presence(Presence.Type.available);
							connection.sendPacket(presence);
							setConnectionFB(connection);
						}
					} catch (XMPPException ex) {
						Toast.makeText(contMain, "Failed to log in as "+ user, Toast.LENGTH_SHORT).show();
						connection.disconnect();
						setConnectionFB(null);
					}
					viewDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Stores the given connection, where null clears it, and for a non-null connection adds a
	 * listener for chat-type messages. Every call adds its own listener to the connection it
	 * receives.
	 */
	public void setConnectionFB(XMPPConnection connection1) {
		connection = connection1;
		if (connection != null) {
			// Add a packet listener to get messages sent to us
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// The filter admits only chat-type Message packets, so this cast holds.
					// Packets without a body are ignored.
					Message message = (Message) packet;
					if (message.getBody() != null) {
						// Taking the bare address drops the resource part, so "u@host/res" becomes
						// "u@host" and can be compared with chatId.
						final String fromName = StringUtils.parseBareAddress(message.getFrom());
						final String messages = message.getBody();
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
						// The dialog title shows this saved recipient name, not the sender
						// address.
						final String recusnm = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE, Apputils.FB_ID);
						
						// A message is shown only when it comes from chatId and the activity is
						// not finishing, because the dialog needs a live window.
						if (fromName.equalsIgnoreCase(chatId) && !((Activity)contMain).isFinishing()) {	
							// The listener is called from the connection's packet-processing
							// thread, so the dialog work is posted to the main-thread handler.
							mHandler.post(new Runnable() {
								public void run() {
									
									final Dialog dialog12 = new Dialog(contMain);
									dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog12.setContentView(R.layout.gtalkdialog);
									dialog12.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
									
									TextView texttitle = (TextView) dialog12.findViewById(R.id.textViewtitle1g);
									texttitle.setText(""+recusnm);
									
									final CheckBox checkBox1g = (CheckBox) dialog12.findViewById(R.id.checkBox1g);
									
									TextView textmsg = (TextView) dialog12.findViewById(R.id.textViewmsg1g);
									textmsg.setText(""+messages);
									
									dialog12.setCancelable(false);
											
									Button buttonOK = (Button) dialog12.findViewById(R.id.BTN_OK1g);
									buttonOK.setText("OK");
									buttonOK.setOnClickListener(new View.OnClickListener() {
										public void onClick(View arg0) {
											// The message is copied into the inbox only if the
											// checkbox is ticked when OK is pressed. Any exception
											// is printed and the dialog still closes.
											if (checkBox1g.isChecked()) {
												try {
													// save the message into the sms inbox
													int currentapiVersion = Build.VERSION.SDK_INT;
													System.out.println("android api level-------------"+ currentapiVersion);
													// On API 19 (KITKAT) and later, the insert goes to
													// Telephony.Sms.Inbox.CONTENT_URI, and only when
													// isWriteEnabled is true or the last setWriteEnabled
													// call returned true. Older releases insert into the
													// sms inbox URI directly.
													if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
														if (!SmsWriteOpUtil.isWriteEnabled(getApplicationContext())) {  
														   canWriteSms = SmsWriteOpUtil.setWriteEnabled(getApplicationContext(), true);
														}
														if(canWriteSms){
															ContentValues values = new ContentValues();
															// The new row holds only the sender's bare address
															// and the message body.
															values.put("address", fromName);
															values.put("body", messages);
															getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
															System.out.println("save sms inbox api 19-------------");
														}
													}else{
														ContentValues my_values = new ContentValues();
														my_values.put("address", fromName);
														my_values.put("body", messages);
														getContentResolver().insert(Uri.parse("content://sms/inbox"), my_values);
													    System.out.println("save sms inbox-------------");
													}
												} catch (Exception e) {
													System.out.println("error in sms-----------------");
													e.printStackTrace();
												}
											}
											dialog12.dismiss();
										}
									});
									dialog12.show();
								}
							});
						}
					}
				}
			}, filter);
		}
	}
	
	/**
	 * The mode 3 version of fbMethod: a full-screen, non-cancelable dialog filled with saved
	 * settings, where the recipient falls back to Apputils.GTALK_ID. Save validates the fields,
	 * saves them, reconnects with a service name, shows toasts for connect and login, and passes
	 * the session to setConnection. It does no roster scan and sets no chatId.
	 */
	protected void gtalkMethod() {
		final Dialog viewDialog;
		viewDialog = new Dialog(contMain);
		viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.gtalk, null);
		viewDialog.setContentView(dialogView);
		viewDialog.setCancelable(false);
		viewDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		viewDialog.show();

		final EditText gtalkuserid = (EditText) dialogView.findViewById(R.id.gtalkuserid);
		final EditText gtalkpassword = (EditText) dialogView.findViewById(R.id.gtalkpassword);
		final EditText gtalkrecipientuserid = (EditText) dialogView.findViewById(R.id.gtalkrecipientuserid);
		
		Button btngtalksave = (Button) dialogView.findViewById(R.id.btngtalksave);
		Button btngtalkcancel = (Button) dialogView.findViewById(R.id.btngtalkcancel);

		// user name and password
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
		String usernm = sharedPrefs.getString(Apputils.GTALK_USERID_PREFERENCE, "");
		String passwo = sharedPrefs.getString(Apputils.GTALK_PASSWORD_PREFERENCE, "");
		String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE, Apputils.GTALK_ID);
		
		gtalkuserid.setText(usernm);
		gtalkpassword.setText(passwo);
		gtalkrecipientuserid.setText(recusnm);
		
		btngtalkcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
		
		btngtalksave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (connection != null) {
					if (connection.isConnected()) {
						connection.disconnect();
					}
				}
				
				String host = "talk.google.com";
				String port = "5222";
				String service = "gmail.com";

				final String user = gtalkuserid.getText().toString().trim();
				final String pass = gtalkpassword.getText().toString().trim();
				final String recuser = gtalkrecipientuserid.getText().toString().trim();
				
				if (!(user.length() > 0) || !user.contains("@gmail.com")) {
					Toast.makeText(contMain, "Please enter valid UserId.", Toast.LENGTH_LONG).show();
				}else if (!(pass.length() > 0)) {
					Toast.makeText(contMain, "Please enter valid Password.", Toast.LENGTH_LONG).show();
				}else if (!(recuser.length() > 0) || !recuser.contains("@gmail.com")) {
					Toast.makeText(contMain, "Please enter valid Recipient UserId.", Toast.LENGTH_LONG).show();
				}else {
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
					Editor editor = sharedPrefs.edit();
					editor.putString(Apputils.GTALK_USERID_PREFERENCE, user); // save shared prefrence
					editor.putString(Apputils.GTALK_PASSWORD_PREFERENCE, pass);
					editor.putString(Apputils.GTALK_RECIPIENT_PREFERENCE, recuser);
					editor.commit(); // commit changes
					
					// The third argument is the XMPP service name, given separately from the host.
					ConnectionConfiguration connConfig = new ConnectionConfiguration(
							host, Integer.parseInt(port), service);

					connection = new XMPPConnection(connConfig);
					// A connect failure shows a toast and then clears connection, so the login
					// block is skipped.
					try {
						connection.connect();
						Toast.makeText(contMain, "[SettingsDialog] Connected to "+connection.getHost(),Toast.LENGTH_LONG).show();
					} catch (XMPPException ex) {

						Toast.makeText(contMain,"[SettingsDialog] Failed to connect to "+ connection.getHost(), Toast.LENGTH_LONG).show();
						setConnection(null);
					}

					try {
						if (connection != null) {
							connection.login(user, pass);
							Toast.makeText(contMain,"Logged in as "+connection.getUser(), Toast.LENGTH_LONG).show();

							Presence presence = new Presence(Presence.Type.available);
							connection.sendPacket(presence);
							setConnection(connection);
						}
					} catch (XMPPException ex) {
						Toast.makeText(contMain,"[SettingsDialog] Failed to log in as "+ user, Toast.LENGTH_LONG).show();
						connection.disconnect();
						setConnection(null);
					}
					viewDialog.dismiss();
				}
			}
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state is restored, so the drawer indicator matches whether the drawer is
		// open.
		mDrawerToggle.syncState();
	}
 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes to the toggle so its indicator is updated too.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
 
	/**
	 * Every setTitle call, including the one in selectItem, updates mTitle, and the drawer's
	 * onDrawerOpened applies it again.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}
	
	/**
	 * Runs each time the activity returns to the foreground, including right after onCreate. It
	 * always drops the current connection. In modes 3 and 5, when saved credentials pass the
	 * checks, it builds and logs in a new one without showing any dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (connection != null) {
			if (connection.isConnected()) {
				connection.disconnect();
			}
		}
		
		// user name and password
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
		
		String usernm = sharedPrefs.getString(Apputils.GTALK_USERID_PREFERENCE, "");
		String passwo = sharedPrefs.getString(Apputils.GTALK_PASSWORD_PREFERENCE, "");
		
		String usernmfb = sharedPrefs.getString(Apputils.FB_USERID_PREFERENCE, "");
		String passwofb = sharedPrefs.getString(Apputils.FB_PASSWORD_PREFERENCE, "");
		final String recuserfb = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE, "");
		
		// Here the mode defaults to 3, not 1 as in onCreate and selectItem, so with no saved mode
		// this method tries a mode 3 reconnect.
		int mode = sharedPrefs.getInt(Apputils.MODE_PREFERENCE, 3);
		
		if (mode == 3) {
			if (usernm.length() > 10 && passwo.length() > 2) {
				String host = "talk.google.com";
				String port = "5222";
				String service = "gmail.com";
				try {
					ConnectionConfiguration connConfig = new ConnectionConfiguration(host, Integer.parseInt(port), service);

					connection = new XMPPConnection(connConfig);
					connection.connect();
				} catch (XMPPException ex) {
					setConnection(null);
				}
				try {
					if (connection != null) {
						connection.login(usernm, passwo);
						Presence presence = new Presence(Presence.Type.available);
						connection.sendPacket(presence);
						setConnection(connection);
					}
				} catch (XMPPException ex) {
					connection.disconnect();
					setConnection(null);
				}
			}
		}else if (mode == 5) {
			// User, password and recipient must each be longer than one character. The recipient
			// default here is an empty string, so a recipient that was never saved stops the
			// reconnect.
			if (usernmfb.length() > 1 && passwofb.length() > 1 && recuserfb.length() > 1) {
				
				String host = "chat.facebook.com";
				String port = "5222";
				
				ConnectionConfiguration connConfig = new ConnectionConfiguration(host, Integer.parseInt(port));
				SASLAuthentication.registerSASLMechanism("DIGEST-MD5", CustomSASLDigestMD5Mechanism.class);
				connConfig.setSASLAuthenticationEnabled(true);
				connConfig.setDebuggerEnabled(false);
				
				connection = new XMPPConnection(connConfig);
				try {
					connection.connect();
				} catch (XMPPException ex) {
					setConnectionFB(null);
				}
				try {
					if (connection != null) {
						connection.login(usernmfb, passwofb);
						fbml = new FBMessageListener(connection);
						Toast.makeText(contMain, "Logged in as "+connection.getUser(), Toast.LENGTH_SHORT).show();
						Roster roster = connection.getRoster();
						int i = 1;
						// The same roster scan as in fbMethod, so chatId is computed again from
						// the saved recipient name.
						for (RosterEntry entry : roster.getEntries()) {
							System.out.println("name="+ entry.getName());
							Presence presence = roster.getPresence(entry.getUser());
							if (presence == null) {
								continue;
							} else {
								friends.put("#" + i, entry);
								if (recuserfb.equalsIgnoreCase(entry.getName())) {
									chatId = entry.getUser();
									System.out.println("chatId" + chatId);
									break;
								}
								i++;
							}
						}
						
						fbml.setFriends(friends);
						Presence presence = new Presence(Presence.Type.available);
						connection.sendPacket(presence);
						setConnectionFB(connection);
					}
				} catch (XMPPException ex) {
					Toast.makeText(contMain, "Failed to log in as "+ usernmfb, Toast.LENGTH_SHORT).show();
					connection.disconnect();
					setConnectionFB(null);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// After super, it disconnects the shared connection if it is connected and stops MyService
		// when this instance started it.
		super.onDestroy();
		if (connection != null) {
			if (connection.isConnected()) {
				connection.disconnect();
			}
		}
		try {
			if (intt != null) {
				stopService(intt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The mode 3 listener setup. It works like setConnectionFB but has no chatId or isFinishing
	 * check, so every chat message with a body, from any sender, opens a dialog titled with the
	 * sender's bare address.
	 */
	public void setConnection(XMPPConnection connection1) {
		connection = connection1;
		if (connection != null) {
			// Add a packet listener to get messages sent to us
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Message message = (Message) packet;
					if (message.getBody() != null) {
						final String fromName = StringUtils.parseBareAddress(message.getFrom());
						
						final String messages = message.getBody();
						// The listener runs off the UI thread, so the dialog is built in a
						// Runnable posted to the main-thread handler.
						mHandler.post(new Runnable() {
							public void run() {
								
								final Dialog dialog12 = new Dialog(contMain);
								dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog12.setContentView(R.layout.gtalkdialog);
								dialog12.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
								
								TextView texttitle = (TextView) dialog12.findViewById(R.id.textViewtitle1g);
								texttitle.setText(""+fromName);
								
								final CheckBox checkBox1g = (CheckBox) dialog12.findViewById(R.id.checkBox1g);
								
								TextView textmsg = (TextView) dialog12.findViewById(R.id.textViewmsg1g);
								textmsg.setText(""+messages);
								
								dialog12.setCancelable(false);
										
								Button buttonOK = (Button) dialog12.findViewById(R.id.BTN_OK1g);
								buttonOK.setText("OK");
								buttonOK.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										// The same inbox copy as in setConnectionFB: only when the
										// checkbox is ticked, split at API 19, with errors printed
										// and the dialog dismissed either way.
										if (checkBox1g.isChecked()) {
											try {
												// save the message into the sms inbox
												int currentapiVersion = Build.VERSION.SDK_INT;
												System.out.println("android api level-------------"+ currentapiVersion);
												if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
													if (!SmsWriteOpUtil.isWriteEnabled(getApplicationContext())) {  
													   canWriteSms = SmsWriteOpUtil.setWriteEnabled(getApplicationContext(), true);
													}
													if(canWriteSms){
														ContentValues values = new ContentValues();
														values.put("address", fromName);
														values.put("body", messages);
														getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
														System.out.println("save sms inbox api 19-------------");
													}
												}else{
													ContentValues my_values = new ContentValues();
													my_values.put("address", fromName);
													my_values.put("body", messages);
													getContentResolver().insert(Uri.parse("content://sms/inbox"), my_values);
												    System.out.println("save sms inbox-------------");
												}
											} catch (Exception e) {
												System.out.println("error in sms-----------------");
												e.printStackTrace();
											}
										}
										dialog12.dismiss();
									}
								});
								dialog12.show();
							}
						});
					}
				}
			}, filter);
		}
	}
}
