/*
 * Fragment screen with five request tiles that turn user input into short command strings, ask the
 * user to confirm them, and send them over the channel chosen by the mode preference. A tile click
 * checks the chat recipient for modes 3 and 5 and sets selectedMenu. It then either goes straight
 * to a confirm dialog or first opens an input dialog from getMyDialog, whose OK button turns the
 * typed fields into a command through getCommandString. Confirming calls doRequest, which shows a
 * progress dialog, waits on a background thread, and then sends on a UI-thread handler by SMS,
 * HTTP GET, XMPP chat or a share intent. The fields editText1-3, selectedMenu, mobile and amount
 * carry state between these steps, and the HTTP path stores pending records through
 * GcmMessageDataSource.
 */
package com.ralvonix.communication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;

public class FragmentInquiry extends SherlockFragment {

	/**
	 * Context for every dialog, toast and preference lookup here. It is copied from
	 * MainActivity.contMain on each onCreateView and is static so the static sendMessagefb can
	 * toast with it.
	 */
	private static Context contfrginquiry;
	/**
	 * Shared by all instances. It is created and opened the first time an HTTP request is
	 * accepted, then reused for later requests.
	 */
	static GcmMessageDataSource gcmMessageDataSource;
	private View rootView;
	/**
	 * Point at the inputs of the most recently built dialog, because each getEditText method
	 * replaces its field. getCommandString reads them and reset clears them.
	 */
	private EditText editText1, editText2, editText3;
	private Dialog myDialog;
	private ImageView imgView;
	/**
	 * Name/number pairs loaded for the contact picker; cleared and refilled on every
	 * FetchFromContact.
	 */
	private List<ContactBean> listc = new ArrayList<ContactBean>();
	ArrayAdapter<String> adapterc;
	/**
	 * Row texts of the form "name\nnumber" backing adapterc; the click handler parses the number
	 * back out of this text.
	 */
	private List<String> nameListc = new ArrayList<String>();
	String fetchednumberc = "";
	String cnumberc = "";
	/**
	 * Set by getCommandString: the account and amount for a transfer, "NA" for every other menu.
	 * Both are saved with the pending HTTP record.
	 */
	private String mobile="NA", amount="NA";
	/**
	 * Menu 1-5 of the last tile chosen. doRequest reads it to decide pin masking and the inbox
	 * label.
	 */
	private int selectedMenu=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.frgmntinquiry, container, false);
			contfrginquiry = MainActivity.contMain;
			Apputils.pagepos=2;			
			
         ImageView imagebalanceinq = (ImageView) rootView
				.findViewById(R.id.imagebalanceinq);
         ImageView imagepaytrfr = (ImageView) rootView
 				.findViewById(R.id.imagepaytrfr);
         ImageView imagesearchmob = (ImageView) rootView
  				.findViewById(R.id.imagesearchmob);
         ImageView imagesearchacc = (ImageView) rootView
   				.findViewById(R.id.imagesearchacc);
         ImageView imagelasttrans = (ImageView) rootView
      				.findViewById(R.id.imagelasttrans);
		
         SharedPreferences prefs = PreferenceManager
 				.getDefaultSharedPreferences(contfrginquiry);
 		// Read once when the view is built, and the tile checks use this captured value. doRequest
 		// rereads the preference when it actually sends.
 		final int mode = prefs.getInt(Apputils.MODE_PREFERENCE, 1);		
		
		// Balance tile: it needs no input, so it goes straight to confirmation.
		imagebalanceinq.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				// Chat modes need a stored recipient: mode 3 requires more than 10 characters in
				// GTALK_RECIPIENT_PREFERENCE, and mode 5 more than 2 in FB_RECIPIENT_PREFERENCE.
				// Other modes skip the check. Every tile starts with this same guard.
				if(mode==3){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE,Apputils.GTALK_ID);
					if(recusnm.length()<=10){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}else if(mode==5){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE,Apputils.FB_ID);
					if(recusnm.length()<=2){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}				
				
				// Set before confirming because doRequest reads it later, when the request is
				// sent.
				selectedMenu=1;
				createConfirmDialog(getCommandString(1));
			}
		});
		
		// Transfer tile: opens the three-field dialog; the command is built only when that
		// dialog's OK is pressed.
		imagepaytrfr.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				if(mode==3){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE,Apputils.GTALK_ID);
					if(recusnm.length()<=10){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}else if(mode==5){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE,Apputils.FB_ID);
					if(recusnm.length()<=2){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}				
				
				selectedMenu=2;
				getPaymentDialog(2);
			}
		});
		
		// Mobile search tile: one numeric field plus a contact picker icon.
		imagesearchmob.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				if(mode==3){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE,Apputils.GTALK_ID);
					if(recusnm.length()<=10){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}else if(mode==5){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE,Apputils.FB_ID);
					if(recusnm.length()<=2){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}				
				
				selectedMenu=3;
				getMobsearchDialog(3);
			}
		});
		
		// Account search tile: one numeric field, no picker.
		imagesearchacc.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				if(mode==3){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE,Apputils.GTALK_ID);
					if(recusnm.length()<=10){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}else if(mode==5){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE,Apputils.FB_ID);
					if(recusnm.length()<=2){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}				
				
				selectedMenu=4;
				getAccsearchDialog(4);
			}
		});
		
		// Last transactions tile: like balance, it needs no input and confirms directly.
		imagelasttrans.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				if(mode==3){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE,Apputils.GTALK_ID);
					if(recusnm.length()<=10){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}else if(mode==5){
					SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
					String recusnm = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE,Apputils.FB_ID);
					if(recusnm.length()<=2){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}				
				
				selectedMenu=5;
				createConfirmDialog(getCommandString(5));
			}
		});
				
		return rootView;
	}


/**
 * Builds a fresh number field and adds it to tableRow1 of the shared dialog layout, so editText1
 * always refers to the field just shown. myDialog must be assigned here because getMyDialog's
 * buttons dismiss myDialog, not the dialog they were built on.
 */
protected void getAccsearchDialog(int menuid) {
		
		myDialog = getMyDialog(menuid);		
		
        editText1=getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setHint("Account Number");
		editText1.setHintTextColor(Color.RED);
			
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(editText1);		
		
		myDialog.show();
		
	}


/**
 * Same as the account search dialog, plus a phone-book icon beside the field. Tapping the icon
 * opens the contact picker, which writes the chosen number into editText1.
 */
protected void getMobsearchDialog(int menuid) {
	
	myDialog = getMyDialog(menuid);		
	
    editText1=getEditText1();
	editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
	editText1.setHint("Mobile Number");
	editText1.setHintTextColor(Color.RED);
		
	imgView=getImgView();	
	
	TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
	tableRow1.addView(editText1);
	tableRow1.addView(imgView);
	
	imgView.setOnClickListener(
			new OnClickListener()
			{

				@Override
				public void onClick(View arg0) {					
					FetchFromContact();			
				}					
			});
	
	myDialog.show();
	
}

/**
 * Shows a message in a non-cancelable dialog whose two buttons both just dismiss it. Every
 * validation and result message goes through here.
 */
private void getInfoDialog(String message) {
	
	final Dialog dialogmy = new Dialog(contfrginquiry);
	dialogmy.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialogmy.setContentView(R.layout.customdialog);
	dialogmy.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		TextView text = (TextView) dialogmy.findViewById(R.id.textViewtitle1);
		text.setText("Info");
		TextView textmsg = (TextView) dialogmy.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		// Lets long server responses scroll inside the text view.
		textmsg.setMovementMethod(new ScrollingMovementMethod());
        dialogmy.setCancelable(false);   
		
		Button buttonOK = (Button) dialogmy.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogmy.dismiss();
			}
		});
		
		Button buttonCancel = (Button) dialogmy.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogmy.dismiss();
			}
		});
		dialogmy.show();
	}
	
    /**
     * Builds the input dialog shell with the title for menuid and OK/Cancel buttons. Callers add
     * their fields to its table rows and must store the result in myDialog before showing it,
     * since both buttons dismiss myDialog.
     */
    private Dialog getMyDialog(final int menuid) {
		
		Dialog dialog1 = new Dialog(contfrginquiry);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.mydialog);
		
		dialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	
			TextView text = (TextView) dialog1.findViewById(R.id.textViewtitle);
			// Also records the menu in selectedMenu; an id outside 1-5 leaves both the title and
			// selectedMenu unchanged.
			if(menuid==1){
				selectedMenu=1;
				text.setText("Balance Check");
			}else if(menuid==2){
				selectedMenu=2;
				text.setText("Payment Transfer");
			}else if(menuid==3){
				selectedMenu=3;
				text.setText("Mobile Search");
			}else if(menuid==4){
				selectedMenu=4;
				text.setText("Account Search");
			}else if(menuid==5){
				selectedMenu=5;
				text.setText("Last Transactions");
			}
	        dialog1.setCancelable(false);
     			
			Button buttonOK = (Button) dialog1.findViewById(R.id.BTN_OK);
			buttonOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The command is built from the fields while they still hold the typed text;
					// getCommandString clears them afterwards.
					createConfirmDialog(getCommandString(menuid));
					
					myDialog.dismiss();
				}
			});
			
			Button buttonCancel = (Button) dialog1.findViewById(R.id.BTN_CANCEL);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			
	       return dialog1;
	}

/**
 * Reads the current field texts, treating a field that was never created as "". Menu 1 gives "CB";
 * 2 gives "ST"+account+"A"+amount+"P"+pin; 3 gives "CR"+mobile; 4 gives "SB"+account; 5 gives
 * "CR"; any other id gives "". For example, account 12345, amount 500 and pin 9876 yield
 * "ST12345A500P9876".
 */
private String getCommandString(final int menuid) {
	String command = "";
	String value1="",value2="",value3="";
	
	if(editText1 !=null)
	 value1=editText1.getText().toString();
	if(editText2 !=null)
	 value2=editText2.getText().toString();
	if(editText3 !=null)
	 value3=editText3.getText().toString();
	
	if (menuid == 1) {
		selectedMenu=1;
		mobile="NA";
		amount="NA";
		command = "CB";	
	} else if (menuid == 2) {
		selectedMenu=2;
		// Only a transfer records account and amount; every other menu resets them to "NA", so
		// values from an earlier transfer do not carry into later records.
		mobile=value1;
		amount=value2;
		command = "ST" + value1 + "A" + value2 + "P" + value3;			
	} else if (menuid == 3) {
		selectedMenu=3;
		mobile="NA";
		amount="NA";
		command = "CR" + value1;	
	} else if (menuid == 4) {
		selectedMenu=4;
		mobile="NA";
		amount="NA";
	    command = "SB" + value1;		
	} else if (menuid == 5) {
		selectedMenu=5;
		mobile="NA";
		amount="NA";
		command = "CR";				
	}
	
	// Fields are cleared only after being read. A later balance or transactions click, which skips
	// the input dialog, therefore reads empty fields.
	reset();
	return command;
  }

/**
 * Builds three fresh numeric fields for account, amount and pin in rows 1-3, and stores the dialog
 * in myDialog for getMyDialog's buttons.
 */
private void getPaymentDialog(int menuid) {
	
	myDialog = getMyDialog(menuid);
	
	editText1=getEditText1();
	editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
	editText1.setHint("Account Number");
	editText1.setHintTextColor(Color.RED);
	
    TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);    
	tableRow1.addView(editText1);
	
	editText2=getEditText2();
	editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
	editText2.setHint("Amount");
	editText2.setHintTextColor(Color.RED);
	
    TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);    
	tableRow2.addView(editText2);
	
	editText3=getEditText3();
	editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
	editText3.setHint("Pin");
	editText3.setHintTextColor(Color.RED);
	
    TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);    
	tableRow3.addView(editText3);
			
	myDialog.show();
}

	/**
	 * Shows the command for confirmation. OK passes it to doRequest with SERVERNO_PREFERENCE (""
	 * when unset), which is used only as the SMS destination. The try covers only doRequest's
	 * synchronous setup; failures in the delayed send happen later on the handler, outside this
	 * catch.
	 */
	private void createConfirmDialog(final String message) {
		
		          SharedPreferences sharedPrefsde = PreferenceManager
		            		              .getDefaultSharedPreferences(contfrginquiry);
		          final String serno = sharedPrefsde.getString(Apputils.SERVERNO_PREFERENCE,"");
		          
			        final Dialog dialogma = new Dialog(contfrginquiry);
					dialogma.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogma.setContentView(R.layout.customdialog);
					dialogma.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						
						TextView text = (TextView) dialogma.findViewById(R.id.textViewtitle1);
						text.setText("Confirm Details");
						TextView textmsg = (TextView) dialogma.findViewById(R.id.textViewmsg1);
						
							textmsg.setText(message);
							
					       dialogma.setCancelable(false);   
							
							Button buttonOK = (Button) dialogma.findViewById(R.id.BTN_OK1);
							buttonOK.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										doRequest(serno,message);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(contfrginquiry,"Error in sending request.", Toast.LENGTH_LONG).show();
									}
									dialogma.dismiss();
								}
							});
							
							Button buttonCancel = (Button) dialogma.findViewById(R.id.BTN_CANCEL1);
							buttonCancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialogma.dismiss();
								}
							});
							dialogma.show();
			}
	
	             /**
	              * Clears whichever input fields exist; fields from older dialogs stay referenced
	              * until the next dialog replaces them.
	              */
	             private void reset() {
		
		              if(editText1 !=null)
		                editText1.setText("");
		              if(editText2 !=null)
			            editText2.setText("");
		              if(editText3 !=null)
			            editText3.setText("");
	                 }

/**
 * Each call creates a new single-line, 18sp, black EditText and also stores it in editText1, so
 * the field and the return value are the same object.
 */
private EditText getEditText1() {
			           editText1 = new EditText(contfrginquiry);
                       editText1.setMaxLines(1);
					   editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					   editText1.setTextColor(Color.BLACK);					  
					
	        return editText1;
	
           }


/**
 * Same as getEditText1, but for editText2 (the transfer amount).
 */
private EditText getEditText2() {
	
	         editText2 = new EditText(contfrginquiry);
                 editText2.setMaxLines(1);
				   editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				   editText2.setTextColor(Color.BLACK);				  
	        return editText2;

     }

/**
 * Creates a new phone-book icon on each call and stores it in imgView.
 */
private ImageView getImgView() {
	
	          imgView = new ImageView(contfrginquiry);
		      imgView.setImageResource(R.drawable.phbook);
              return imgView;
          }

/**
 * Same as getEditText1, but for editText3 (the transfer pin).
 */
private EditText getEditText3() {
	
	     editText3 = new EditText(contfrginquiry);
         editText3.setMaxLines(1);
		   editText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		   editText3.setTextColor(Color.BLACK);
	
           return editText3;
        }

	/**
	 * Shows a progress dialog, then starts a thread that sleeps in 100 ms steps while i goes 0,
	 * 100, 200, 300 (about 300 ms). It then posts message 2 to grpmessageHandler2. An interrupt
	 * ends the wait early, but the message is still posted. All sending happens in the handler,
	 * and every branch dismisses the progress dialog.
	 */
	private void doRequest(final String mobileNumber, final String message) throws Exception {
		
		final ProgressDialog progressDialog = new ProgressDialog(
				contfrginquiry, R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		
		// Waits briefly, then hands the request over to the UI thread handler.
		final Thread timer = new Thread() {
			public void run() {
				int i = 0;
				while (i < 300) {
					try {
						sleep(100);
						i = i + 100;					
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				
				Message grpresp = Message.obtain();
				grpresp.what = 2;				
				Bundle b = new Bundle();
				b.putString("text", "done");
				grpresp.setData(b);
				grpmessageHandler2.sendMessage(grpresp);

			}
			
			// Created when the Thread object is constructed, which happens on the thread calling
			// doRequest, so the Handler binds to that thread's looper. That is what lets
			// handleMessage show dialogs and toasts. Constructing it on a thread without a looper
			// would throw.
			private Handler grpmessageHandler2 = new Handler() {
				@Override
				public void handleMessage(Message grpmsg2) {
					super.handleMessage(grpmsg2);

					switch (grpmsg2.what) {
					case 2:
						
						SharedPreferences sharedPrefsrr = PreferenceManager
	    	            		              .getDefaultSharedPreferences(contfrginquiry);
						// Reread at send time: 1 sends SMS, 2 sends an HTTP request, 3 and 5 use
						// XMPP chat, and 4 and 6 use a share intent to a fixed package.
						final int mode = sharedPrefsrr.getInt(Apputils.MODE_PREFERENCE,1);
																		
						if(mode == 1){					
							// The SMS goes to the server number passed in from
							// createConfirmDialog.
							sendSMS(mobileNumber,message);
							progressDialog.dismiss();
						}else if(mode == 2){		
														 
							        SharedPreferences sharedPrefsdd = PreferenceManager
		    		            		              .getDefaultSharedPreferences(contfrginquiry);
									String usrid = sharedPrefsdd.getString(Apputils.USERID_PREFERENCE,""); 
									String pass = sharedPrefsdd.getString(Apputils.PASSWORD_PREFERENCE,""); 
									String authno = sharedPrefsdd.getString(Apputils.AUTHNO_PREFERENCE,""); 
							        
							                // A fresh 8-digit reference links the request URL, the
							                // later response URL and both stored rows.
							                String srcRef = genSrcRef();
											String urlparameter = "http://requests.example/requestform.aspx?";
											String parameter = Apputils.PASS_PARAMETERS;
											// Each value is URI-encoded before substitution.
											// Uri.encode also encodes "$" and "\", which keeps
											// them out of the replaceAll replacement text, where
											// they would be read as group references or escapes.
											parameter = parameter.replaceAll("<msg>", Uri.encode(message));
											parameter = parameter.replaceAll("<uid>", Uri.encode(usrid));
											parameter = parameter.replaceAll("<pass>", Uri.encode(pass));
											parameter = parameter.replaceAll("<auth>", Uri.encode(authno));
											parameter = parameter.replaceAll("<sref>", srcRef);
											
											String res="";
											try {
												res = CustomHttpClient
														.executeHttpGet(urlparameter
																+ parameter);
											} catch (Exception e) {
												res="Server Connection Error.";
												e.printStackTrace();
											}

											// Markup is stripped before matching. When the GET
											// throws, res already holds the error text, which is
											// then shown.
											res = Html.fromHtml(res).toString();
											
											// Only a reply containing "REQUEST OK" stores records;
											// any other reply text is shown to the user as is.
											if (res.contains("REQUEST OK")) {
												
														// Builds the response URL from the same template,
														// with msg "1" and the same srcRef. It is only
														// stored with the pending record, not requested
														// here.
														String urlparameter2 = "http://requests.example/responseform.aspx?";
																String parameter2 = Apputils.PASS_PARAMETERS;
																parameter2 = parameter2.replaceAll("<msg>", "1"); // Message
																parameter2 = parameter2.replaceAll("<uid>", Uri.encode(usrid)); // User
																parameter2 = parameter2.replaceAll("<pass>",Uri.encode(pass)); // Password
																parameter2 = parameter2.replaceAll("<auth>",Uri.encode(authno)); // Authorisation
																parameter2 = parameter2.replaceAll("<sref>",srcRef); // Source Reference.
																
																String finalurl = urlparameter2 + parameter2;
																
														SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
														String dateTime = sdf.format(new Date());
												
																// Opened once and kept in the static field for all
																// later requests.
																if(gcmMessageDataSource==null){
																	gcmMessageDataSource=new GcmMessageDataSource(MainActivity.contMain);
										 			    	        	gcmMessageDataSource.open();		
															         	  }															
																
														// Hide the pin that follows the "P" marker, in the pending row and the inbox.
														String maskedMessage = selectedMenu==2 ? message.substring(0, message.indexOf("P")+1) + "*****" : message;
														// For "ST12345A500P9876", the first "P" is at index
														// 11, so the stored text is "ST12345A500P*****". The
														// commands contain no other "P" before the pin
														// marker. The pending row always uses type
														// "TRANSFER", whatever the menu.
														gcmMessageDataSource.save(dateTime,finalurl,maskedMessage,mobile,amount,"TRANSFER",srcRef);
														
														// The inbox label comes from selectedMenu and the
														// status starts as "Pending". Only a transfer
														// carries a pin, so only it stores the masked text.
														if(selectedMenu==1){
														 gcmMessageDataSource.saveinb(dateTime,message,"Balance",srcRef,"Pending");
														}else if(selectedMenu==2){
												          gcmMessageDataSource.saveinb(dateTime,maskedMessage,"TRANSFER",srcRef,"Pending");
														}else if(selectedMenu==3){
														  gcmMessageDataSource.saveinb(dateTime,message,"MobSearch",srcRef,"Pending");
													    }else if(selectedMenu==4){
													      gcmMessageDataSource.saveinb(dateTime,message,"AccSearch",srcRef,"Pending");		
														}else if(selectedMenu==5){
														  gcmMessageDataSource.saveinb(dateTime,message,"Transactions",srcRef,"Pending");		
														}															
														getInfoDialog("Your Request Submitted Successfully.");													
											}else{
												getInfoDialog(""+res);
											}							
						
						   progressDialog.dismiss();
						   
						}else if(mode == 3){
							
							SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
							
		    	        final String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE,Apputils.GTALK_ID);
						// The recipient is checked again and the message goes to it as a chat
						// packet over MainActivity.connection. A failed send shows a hint about
						// the recipient or credentials.
						if(recusnm.length()>10){
						  if(MainActivity.connection != null){
						    org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(recusnm, org.jivesoftware.smack.packet.Message.Type.chat);
						    msg.setBody(message);
						    try {
								    MainActivity.connection.sendPacket(msg);				
							 } catch (Exception e) {
								    e.printStackTrace();
								    getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
							    }
						}else{
							getInfoDialog("You are not Login in GTalk.");
						}						
						}else{
							getInfoDialog("Please enter valid Recipient UserId.");
						 }				
						
						  progressDialog.dismiss();						
						  
						 }else if(mode == 4){
															
							// The user finishes sending in the other app, so the progress dialog
							// closes as soon as the chooser starts.
							sendWhatsapp(contfrginquiry,message);
							progressDialog.dismiss();
						}else if (mode == 6) {							
							sendHangoutsapp(contfrginquiry,message);
							progressDialog.dismiss();
						}else if (mode == 5) {					
							
							SharedPreferences sharedPrefs = PreferenceManager
		    				.getDefaultSharedPreferences(contfrginquiry);
							
		    	        final String recusnm = sharedPrefs.getString(Apputils.FB_RECIPIENT_PREFERENCE,Apputils.FB_ID);
						// Requires a recipient of more than 2 characters and a stored username and
						// password of more than 2 characters each.
						if(recusnm.length()>2){
							final String usernm = sharedPrefs.getString(Apputils.FB_USERID_PREFERENCE,"");		    	        	
				    	    final String passwo = sharedPrefs.getString(Apputils.FB_PASSWORD_PREFERENCE,"");
				    	    
				    	    if(usernm.length()>2 && passwo.length()>2){
								
				    	    	if(MainActivity.connection != null){
				    	    		
				    	    try {
								    // When the connection exists but is not connected, nothing is
								    // sent and no message is shown; only the progress dialog
								    // closes.
								    if (MainActivity.connection != null && MainActivity.connection.isConnected()) {
								    	
								        Roster roster1 = MainActivity.connection.getRoster();
								        
								        System.out.println("----roster1----" + roster1.getEntry(MainActivity.chatId));
					
								        // The entry is looked up by MainActivity.chatId, not by
								        // recusnm, which only gates this branch. It is then stored
								        // under key "#" in MainActivity.friends before sending.
								        RosterEntry entry1 = roster1.getEntry(MainActivity.chatId);
	
								        try {
								        	MainActivity.friends.put("#",entry1);
								                         MainActivity.fbml.setFriends(MainActivity.friends);
								                         sendMessagefb(entry1, message);
								                         System.out.println("message sent");
								                         } catch (Exception e) {
								                              System.out.println("Unable to send message");
								                              getInfoDialog("Please enter valid Recipient UserId.");
								                         }
								            
								      }				    	    	
				    	        } catch (Exception e) {
									    	e.printStackTrace();
									    	getInfoDialog("Please enter valid UserName or Password.");
								}
				    	    }else{
				    	    	getInfoDialog("You are not Login in Facebook.");
					    	     }
						}else{
							getInfoDialog("Please enter valid UserName or Password.");
						 }
		   }else{
			   getInfoDialog("Please enter valid Recipient UserId.");
		 }
		   // This single dismiss covers every mode 5 outcome.
		   progressDialog.dismiss();
		} 
					break;
					
					default:
						break;
					}
				}
			};
		
		};
		
		timer.start();		
	}
	
/**
 * Sends the text to the roster entry's user through a new Chat on each call, with
 * MainActivity.fbml as its listener, then toasts success. It returns silently when the connection
 * is missing or not connected. A null friend throws from getUser, which the caller reports as an
 * invalid recipient.
 */
public static void sendMessagefb(RosterEntry friend, String text) throws XMPPException {
       	
	if (MainActivity.connection != null && MainActivity.connection.isConnected()) {
		ChatManager chatManager = MainActivity.connection.getChatManager();
		Chat chat = chatManager.createChat(friend.getUser(), MainActivity.fbml);
		chat.sendMessage(text);
		Toast.makeText(contfrginquiry, "Request successfully sent to " + friend.getName(), Toast.LENGTH_SHORT).show();
		System.out.println("Your message has been sent to Facebook "+ friend.getName());
    }
}	
		
	/**
	 * Limits ACTION_SEND to the package set below. If resolveActivity returns null, no activity
	 * there accepts plain text, so a toast is shown instead of starting the chooser.
	 */
	public static void sendHangoutsapp(Context ctx, String message) {
		Intent hangouts = new Intent(android.content.Intent.ACTION_SEND);  
		hangouts.setPackage("com.google.android.talk");  
		hangouts.setType("text/plain");  
		if (hangouts.resolveActivity(ctx.getPackageManager()) != null) {
			hangouts.putExtra(Intent.EXTRA_TEXT, message);
			ctx.startActivity(Intent.createChooser(hangouts, "Send Message."));
		}else{
          	Toast.makeText(ctx, "Hangouts not Installed",Toast.LENGTH_SHORT).show();
           }		
	}
	
	/**
	 * Same pattern as sendHangoutsapp, but with a different target package.
	 */
	public static void sendWhatsapp(Context ctx, String message) {
		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setType("text/plain");
		waIntent.setPackage("com.whatsapp");
		if (waIntent.resolveActivity(ctx.getPackageManager()) != null) {
			waIntent.putExtra(Intent.EXTRA_TEXT, message);
			ctx.startActivity(Intent.createChooser(waIntent, "Send Message."));
		} else {
			Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Sends a single text with no sent or delivery intents, so no outcome is reported back to this
	 * screen.
	 */
	private void sendSMS(String mobileNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);
  }

/**
 * Opens a full-screen picker listing every phone row from the contacts provider, filterable from
 * the search box. Tapping a row writes at most the last 10 digits of its number into editText1.
 * The method returns cnumberc at once, so it holds the previous pick, not the one about to be
 * made.
 */
public String FetchFromContact() {

	            final Dialog viewDialog = new Dialog(contfrginquiry);
                viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater dialogInflater = (LayoutInflater) contfrginquiry
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View dialogView = dialogInflater.inflate(R.layout.contactsearch, null);
                viewDialog.setContentView(dialogView);
                viewDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                viewDialog.show();

                ListView listView = (ListView)dialogView.findViewById(R.id.ListView01);

                // Cleared first so repeated opens do not duplicate rows.
                listc.clear();
                nameListc.clear();
             Cursor localCursor = contfrginquiry
                                .getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, null, null, null);
                // One entry per phone-number row, so a contact with two numbers appears twice.
                while (localCursor.moveToNext()) {
                                String name = localCursor
                                                                .getString(localCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String phone = localCursor
                                                                .getString(localCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                ContactBean localContactBean = new ContactBean();
                                localContactBean.setName(name);
                                localContactBean.setPhoneNo(phone);

                                listc.add(localContactBean);
                                
                                nameListc.add(name + "\n" + phone );
                }
                localCursor.close();

                adapterc = new ArrayAdapter<String>(contfrginquiry,
                                                R.layout.contactrow, nameListc);
                listView.setAdapter(adapterc);
                listView.setTextFilterEnabled(true);
                listView.setOnItemClickListener(new OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                                
                                                // The number is read from the tapped row's text, so
                                                // it stays right after filtering or sorting. For
                                                // "Name\n+1 234-567-8900", substring from the
                                                // newline and trim give "+1 234-567-8900", digits
                                                // only give "12345678900" (11 digits), and the last
                                                // 10 are "2345678900". Numbers of 10 or fewer digits
                                                // are kept whole.
                                                cnumberc = ((TextView) view).getText().toString();
                                                cnumberc = cnumberc.substring(cnumberc.indexOf("\n"));
                                                fetchednumberc = cnumberc;
                                                fetchednumberc = fetchednumberc.trim();
                                                fetchednumberc = SplRemoverInt(fetchednumberc);
                                                viewDialog.dismiss();
                                                if(fetchednumberc.length()>10){
                                                  fetchednumberc = fetchednumberc.substring((fetchednumberc.length()-10));
                                                }
                                                
                                                editText1.setText(fetchednumberc, TextView.BufferType.EDITABLE);
                                                // Cleared after use; cnumberc keeps the raw row text
                                                // for the return value.
                                                fetchednumberc = ""; 
                                }
                });

                EditText inputSearch = (EditText) dialogView.findViewById(R.id.EditText01);
                inputSearch.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void afterTextChanged(Editable s) {
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                                int count, int after) {       
                                	
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before,
                                                                int count) {
                                                
                                	                // Refilters the adapter on every keystroke of the
                                	                // search box.
                                	                adapterc.getFilter().filter(s);
                                }
                });

               // Sorting runs after setAdapter, so nameListc is reordered in place and
               // notifyDataSetChanged redraws it. nameListc is sorted by its full row text, which
               // begins with the name.
               if(listc != null && listc.size()!=0)
              {
                Collections.sort(listc, new Comparator<ContactBean>() {  
                     @Override  
                        public int compare(ContactBean lhs, ContactBean rhs) {   
                         return lhs.getName().compareTo(rhs.getName());
                       }  
                     });	
                 Collections.sort(nameListc);
                 adapterc.notifyDataSetChanged();
                  }
		       return cnumberc;
						
                }

        /**
         * Drops every character other than 0-9; for example, "+1 (234)" becomes "1234".
         */
        public String SplRemoverInt(String number) {
        	return number.replaceAll("[^\\d]", "");
         }
        
    	/**
    	 * nextInt(9999999) returns 0 to 9999998, so adding 10000000 gives 10000000 to 19999998:
    	 * always 8 digits, starting with 1. A new Random is made per call, and values are not
    	 * checked for uniqueness.
    	 */
    	public static String genSrcRef() {
    	       Random rand = new Random();
    	       int n =rand.nextInt(9999999);
    	       n += 10000000;
    	       return String.valueOf(n);
    	}
	
}
