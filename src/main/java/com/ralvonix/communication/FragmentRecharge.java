/*
 * Shows a grid of mobile or DTH operators, collects a number and an amount in a dialog, turns them
 * into a text command, asks for confirmation and then sends the command over the channel picked by
 * the mode preference. Mode 1 sends an SMS, mode 2 makes an HTTP GET and logs the request, and
 * modes 3 to 6 use chat connections or share intents. Control runs from an operator tap through
 * getMobileDialog or getDTHDialog and getMyDialog, then on OK through getCommandString,
 * createConfirmDialog and doRequest. The input fields, radio groups and myDialog are rebuilt for
 * every dialog and stored in fields, so getCommandString always reads the most recently built
 * dialog.
 */
package com.ralvonix.communication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class FragmentRecharge extends SherlockFragment{
	/**
	 * Static so that the static sendMessagefb can show a toast; it holds MainActivity.contMain,
	 * and every dialog, adapter and preference lookup here uses it.
	 */
	private static Context contfrggrech; 
	private View rootView;
	private EditText editText1;
	private EditText editText2;
	private TextView txtlinerecharge,txtlinedth;
	/**
	 * Labels of the grid currently shown. Item clicks index into this array at click time, so it
	 * must stay in step with the adapter set in the same method.
	 */
	static String menuItemsrech[]={};
	/**
	 * Drawable ids for the grid, in the same order as menuItemsrech.
	 */
	static Integer[] mThumbIdsfinalrech={};
	private GridView gridView1;
	private ImageView imgView;
	static GcmMessageDataSource gcmMessageDataSource;
	private RadioGroup radiogrp;
	private RadioGroup radiogrppost;
	/**
	 * The name, short-code and image arrays in each group are parallel. A grid position indexes
	 * all of them, so an entry added to one must be added at the same index in the others.
	 */
	static final String gprsmobileProviderArray[] = {"VODAFONE","AIRTEL","IDEA","BSNL","UNINOR","DOCOMO","RELIANCE","MTS","VIDEOCON","AIRCEL"};
	static final String gprsmobileProviderArrayShortCode[] = {"(VODAFONE)","(AIRTEL)","(IDEA)","(BSNL)","(UNINOR)","(DOCOMO)","(RELIANCEGSM)","(MTS)","(VIDEOCON)","(AIRCEL)"};
	static final Integer[] gprsmobileProviderArrayImages = {R.drawable.vodafone,R.drawable.airtel,R.drawable.idea,R.drawable.bsnl,R.drawable.uninor,R.drawable.docomo,R.drawable.reliance,R.drawable.mts,R.drawable.videocon,R.drawable.aircel};
	static final String gprsdthProviders[] = {"AirtelDth","RelianceBigTv","DishTv","TataSky","VideoconD2h","SunDirect"};
	static final String gprsdthProvidersShortCode[] = {"(AIRTELDTH)","(BIGTV)","(DISHTV)","(TATASKY)","(VIDEOCOND2H)","(SUNDIRECT)"};
	static final Integer[] gprsdthProvidersImages = {R.drawable.airteldth,R.drawable.bigdth,R.drawable.dishdth,R.drawable.tataskydth,R.drawable.videocondth,R.drawable.sundth};
	static final String mobileProviderArray[] = {"VODAFONE","AIRTEL","IDEA","BSNL","UNINOR","DOCOMO","RELIANCE","MTS","VIDEOCON","AIRCEL"};
	/**
	 * Command prefixes used when the mode is not 2. Index 3 is replaced by "RB" for a plain
	 * recharge in getCommandString.
	 */
	static final String mobileProviderArrayShortCode[] = {"RV","RA","RI","TB","RU","RD","RR","RS","RK","RC"};
	static final Integer[] mobileProviderArrayImages = {R.drawable.vodafone,R.drawable.airtel,R.drawable.idea,R.drawable.bsnl,R.drawable.uninor,R.drawable.docomo,R.drawable.reliance,R.drawable.mts,R.drawable.videocon,R.drawable.aircel};
	static final String dthProviders[] = {"AirtelDth","RelianceBigTv","DishTv","TataSky","VideoconD2h","SunDirect"};
	/**
	 * DTH prefixes for modes other than 2, one per entry of dthProviders.
	 */
	static final String dthProvidersShortCode[] = {"RH","DB","DD","DT","DV","DS"};
	static final Integer[] dthProvidersImages = {R.drawable.airteldth,R.drawable.bigdth,R.drawable.dishdth,R.drawable.tataskydth,R.drawable.videocondth,R.drawable.sundth};
	/**
	 * The dialog that is open now. Its OK and Cancel handlers dismiss it through this field, not
	 * through a local reference.
	 */
	private Dialog myDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		rootView = inflater.inflate(R.layout.fragmenthome, container, false);
		// Everything below needs this context, so it must be set before methodRecharge runs.
		contfrggrech=MainActivity.contMain;
		Apputils.pagepos=1;
		LinearLayout linlayhrzrecharge=(LinearLayout)rootView.findViewById(R.id.linlayhrzrecharge);
		LinearLayout linlayhrzdth=(LinearLayout)rootView.findViewById(R.id.linlayhrzdth);
		txtlinerecharge=(TextView)rootView.findViewById(R.id.txtlinerecharge);
		txtlinedth=(TextView)rootView.findViewById(R.id.txtlinedth);
		gridView1=(GridView)rootView.findViewById(R.id.gridView1);
		// The fragment opens on the mobile list. The two tab layouts below switch between the
		// mobile and DTH lists.
		methodRecharge();
		linlayhrzrecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				methodRecharge();
			}
		});
		linlayhrzdth.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						methodDth();
					}
				});
		
		return rootView;
	}
	private void methodRecharge()
	{
			// The visible underline marks the active tab. methodDth swaps the two.
			txtlinerecharge.setVisibility(View.VISIBLE);
			txtlinedth.setVisibility(View.INVISIBLE);
		    SharedPreferences sharedPrefsrechh = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
			// The mode defaults to 1 when it has never been saved. Only 2 selects the
			// parenthesised short-code lists; every other value uses the plain lists.
			int mode = sharedPrefsrechh.getInt(Apputils.MODE_PREFERENCE,1);
			if (mode == 2)
			 {
				  menuItemsrech=gprsmobileProviderArray;
				  mThumbIdsfinalrech=gprsmobileProviderArrayImages;
				  menuItemsrech= Apputils.arrayToString(menuItemsrech).split(",");
			}
			else
			{
				  menuItemsrech=mobileProviderArray;
				  mThumbIdsfinalrech=mobileProviderArrayImages;
				  menuItemsrech= Apputils.arrayToString(menuItemsrech).split(",");
			}
			
			// A new adapter is built on every tab switch, so the grid always shows the arrays
			// assigned just above.
			MenuArrayAdapterRecharge maarech = new MenuArrayAdapterRecharge(contfrggrech,menuItemsrech,mThumbIdsfinalrech);
			gridView1.setAdapter(maarech);
			maarech.notifyDataSetChanged();
			
			gridView1.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					 	// The label is read from the static array at tap time, and position is
					 	// later reused to index the short-code arrays.
					 	String selectedoperatorname=menuItemsrech[position];
						// menuid 1 marks a mobile request for getMyDialog and getCommandString.
						getMobileDialog(selectedoperatorname,1,position);
				}
		 	   });
	}
	/**
	 * Fills the shared dialog layout row by row: title, number with contact picker, amount, then
	 * one or two radio groups depending on the operator. The new views replace the previous
	 * dialog's fields.
	 */
	protected void getMobileDialog(String selectedoperatorname,int menuid,int position) {
		myDialog=getMyDialog(menuid, position);
	        TableRow tableRow1=(TableRow) myDialog.findViewById(R.id.tableRow1);
	        tableRow1.addView(getTextView(selectedoperatorname));
	        
	        editText1=getEditText1();
			editText1.setInputType(InputType.TYPE_CLASS_NUMBER);	
			// Up to 10 characters, which matches the OK check that requires exactly 10.
			editText1.setFilters(new InputFilter[] {new InputFilterMinMaxLength(0, 10)});
			editText1.setHint("Mobile No");
			editText1.setHintTextColor(Color.RED);
			imgView=getImgView();
	        TableRow tableRow2=(TableRow) myDialog.findViewById(R.id.tableRow2);
	        tableRow2.addView(editText1);
	        tableRow2.addView(imgView);
	  	  	// The phone-book icon opens the contact picker, which writes the chosen number back
	  	  	// into editText1.
	  	  	imgView.setOnClickListener(new View.OnClickListener() {
	  	  		@Override
	            public void onClick(View arg0) {
	              FetchFromContact();
	            }
	          });
	    	
		  	editText2=getEditText2();
		  	editText2.setInputType(InputType.TYPE_CLASS_NUMBER);	
		  	// The amount is limited to 8 characters, well under the 10 digits of
		  	// Integer.MAX_VALUE, so it fits an int when parseInt runs later.
		  	editText2.setFilters(new InputFilter[] {new InputFilterMinMaxLength(0, 8)});
			editText2.setHint("Amount");
			editText2.setHintTextColor(Color.RED);
	        TableRow tableRow3=(TableRow) myDialog.findViewById(R.id.tableRow3);
	        tableRow3.addView(editText2);
	       // Four operators get a type group plus a separate postpaid group (ids 11/22 and 33).
	       // All others get a single group holding both Recharge (11) and Postpaid (33).
	       if(selectedoperatorname.equalsIgnoreCase("BSNL"))
			{
			  	 radiogrp=getRadioGrpBSNL();
		    	 TableRow tableRow33=(TableRow) myDialog.findViewById(R.id.tableRow33);
	    		 tableRow33.addView(radiogrp);
			  	 radiogrppost=getRadioGrpPOSTPAID();
				 TableRow tableRow333=(TableRow) myDialog.findViewById(R.id.tableRow333);
				 tableRow333.addView(radiogrppost);
			}
			else if(selectedoperatorname.equalsIgnoreCase("VIDEOCON")||selectedoperatorname.equalsIgnoreCase("UNINOR")||selectedoperatorname.equalsIgnoreCase("DOCOMO"))
			{
				 	radiogrp=getRadioGrp();
					TableRow tableRow33=(TableRow) myDialog.findViewById(R.id.tableRow33);
					tableRow33.addView(radiogrp);
				  	radiogrppost=getRadioGrpPOSTPAID();
					TableRow tableRow333=(TableRow) myDialog.findViewById(R.id.tableRow333);
					tableRow333.addView(radiogrppost);
			}
			else
			{
				 radiogrp=getRadioGrpother();
				 // this dialog has no separate postpaid group; drop the one left from an earlier dialog
				 radiogrppost=null;
				 TableRow tableRow33=(TableRow) myDialog.findViewById(R.id.tableRow33);
		    	 tableRow33.addView(radiogrp);
			}
	        myDialog.show();
	}
	/**
	 * Mirrors methodRecharge for the DTH list and sends menuid 2 on tap.
	 */
	protected void methodDth() {
		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.VISIBLE);
		SharedPreferences sharedPrefsDTHH = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
		int mode = sharedPrefsDTHH.getInt(Apputils.MODE_PREFERENCE,1);
		if (mode == 2)
		 {
			  menuItemsrech=gprsdthProviders;
			  mThumbIdsfinalrech=gprsdthProvidersImages;
			  menuItemsrech= Apputils.arrayToString(menuItemsrech).split(",");
		}
		else
		{
			  menuItemsrech=dthProviders;
			  mThumbIdsfinalrech=dthProvidersImages;
			  menuItemsrech= Apputils.arrayToString(menuItemsrech).split(",");
		}
		
		MenuArrayAdapterRecharge maarech = new MenuArrayAdapterRecharge(contfrggrech,menuItemsrech,mThumbIdsfinalrech);
		gridView1.setAdapter(maarech);
		maarech.notifyDataSetChanged();
		
		gridView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedoperatorname=menuItemsrech[position];
				getDTHDialog(selectedoperatorname,2,position);
		}
 	   });
	
	}
	/**
	 * The DTH dialog has no contact picker and no radio groups. Its account field allows up to 16
	 * characters, and OK requires more than 4.
	 */
	protected void getDTHDialog(String selectedoperatorname, int menuid,int position) {
		myDialog=getMyDialog(menuid, position);
	        TableRow tableRow1=(TableRow) myDialog.findViewById(R.id.tableRow1);
	        tableRow1.addView(getTextView(selectedoperatorname));
	        
	        editText1=getEditText1();
			editText1.setInputType(InputType.TYPE_CLASS_NUMBER);	
			editText1.setFilters(new InputFilter[] {new InputFilterMinMaxLength(0, 16)});
			editText1.setHint("Account No");
			editText1.setHintTextColor(Color.RED);
	        TableRow tableRow2=(TableRow) myDialog.findViewById(R.id.tableRow2);
	        tableRow2.addView(editText1);
	  
		  	editText2=getEditText2();
		  	editText2.setInputType(InputType.TYPE_CLASS_NUMBER);	
		  	editText2.setFilters(new InputFilter[] {new InputFilterMinMaxLength(0, 8)});
			editText2.setHint("Amount");
			editText2.setHintTextColor(Color.RED);
	        TableRow tableRow3=(TableRow) myDialog.findViewById(R.id.tableRow3);
	        tableRow3.addView(editText2);
	        
	        myDialog.show();
	        
	}
	/**
	 * A message dialog that can only be closed by one of its two buttons, because it is not
	 * cancelable. Both buttons just dismiss it.
	 */
	private void getInfoDialog(String message) {
		    final Dialog dialog = new Dialog(contfrggrech); 
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customdialog);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TextView text = (TextView) dialog.findViewById(R.id.textViewtitle1);
			text.setText("Info");
			final TextView textmsg = (TextView) dialog.findViewById(R.id.textViewmsg1);
			textmsg.setText(message);
			// Lets long server replies scroll inside the message view.
			textmsg.setMovementMethod(new ScrollingMovementMethod());
			dialog.setCancelable(false);
			Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
			buttonOK.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   dialog.dismiss();
				}
			});
			Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
			buttonCancel.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   dialog.dismiss();
				}
			});
			dialog.show(); 
	}
	/**
	 * Builds the command as prefix + operator code + number + "A" + amount, then "#" + number +
	 * "-" + amount for the confirm step. For example, mode 1, position 0, Recharge checked, number
	 * 1234567890 and amount 50 give "RV1234567890A50#1234567890-50".
	 */
	private String getCommandString(int menuid,int position) {
		String command="";
		String shmenu="";
		String opshort="";
		String value1="";
		String value2="";
		int value4 = 0;
		// Get the text.
		if(editText1!=null)
			value1=editText1.getText().toString();
		if(editText2!=null)
			value2=editText2.getText().toString();
		// The checked id is 11, 22 or 33 from the radio builders, or -1 (View.NO_ID) when nothing
		// is checked. It stays 0 when no group exists.
		if(radiogrp!=null)
		   value4 = radiogrp.getCheckedRadioButtonId();
		// A checked Postpaid button in the separate group takes precedence over the type group.
		if(radiogrppost!=null)
		{
			if(radiogrppost.getCheckedRadioButtonId()!=View.NO_ID)
			value4 = radiogrppost.getCheckedRadioButtonId();
		}
		SharedPreferences sharedPrefsrr = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
		int mode = sharedPrefsrr.getInt(Apputils.MODE_PREFERENCE,1);
		if(menuid==1)
		{
			if (mode == 2)
			{
				opshort=gprsmobileProviderArrayShortCode[position];
				// In mode 2, id 22 gives prefix "T" and id 33 gives "P", and anything else gives
				// "R". Position 3 swaps "T" and "R", because its group labels id 11 as Topup/STV
				// and id 22 as Recharge.
				if (value4 ==22)
				{
					 shmenu="T";
					 if(position==3)
					  {
						 	shmenu="R";
					  }
				}
				else if (value4 ==33)
				{
					 shmenu="P";
				}
				else
				{
					 shmenu="R";
					 if(position==3)
					  {
						 shmenu="T";
					  }
				}
			}
			else
			{
				shmenu="";
				// In the other modes, id 22 picks a topup code. Positions 4, 5 and 8 have their
				// own codes, and the rest, including position 3 ("TB"), use the plain code.
				if (value4 ==22)
				{
					if(position==3)
					{
						opshort=mobileProviderArrayShortCode[position];
					}
					else if(position==5)
					{
						opshort="TD";
					}
					else if(position==4)
					{
						opshort="TU";
					}
					else if(position==8)
					{
						opshort="TK";
					}
					else
					{
						opshort=mobileProviderArrayShortCode[position];
					}
				}
				else if (value4 ==33)
				{
					 // Postpaid uses the parenthesised code with a "P" prefix in every mode.
					 shmenu="P";
					 opshort=gprsmobileProviderArrayShortCode[position];
				}
				else
				{
					opshort=mobileProviderArrayShortCode[position];
					if(position==3)
					{
				    	opshort="RB";
					}
				}
			}
			// The part before "#" is what gets sent. The part after it lets createConfirmDialog
			// recover the number and amount.
			command=shmenu+opshort+value1+"A"+value2+"#"+value1+"-"+value2;
		}
		else if(menuid==2)
		{
			if (mode == 2)
			{
				shmenu="R";
				opshort=gprsdthProvidersShortCode[position];
			}
			else
			{
				shmenu="";
				opshort=dthProvidersShortCode[position];
			}
			// For DTH the radio state is ignored, and mode 2 only adds an "R" prefix to the
			// parenthesised code.
			command=shmenu+opshort+value1+"A"+value2+"#"+value1+"-"+value2;
		}
		// The inputs are cleared only after the values are read. The confirm dialog therefore
		// shows the command, while the form is empty.
		reset();
		return command;
	}
	private void reset() {
		if(editText1!=null)
			editText1.setText("");
		if(editText2!=null)
			editText2.setText("");
	}
	/**
	 * Requires a "#" and a "-" after it, as getCommandString always produces.
	 * "RV1234567890A50#1234567890-50" splits into the command "RV1234567890A50", the number
	 * "1234567890" and the amount "50".
	 */
	private void createConfirmDialog(String message) {
		//primary  #secondary
		String parti=message.substring(0,message.indexOf("#"));
		String parti22=message.substring(message.indexOf("#")+1,message.length());
		final String mobb=parti22.substring(0,parti22.indexOf("-"));
		final String amntt=parti22.substring(parti22.indexOf("-")+1,parti22.length());
		// An empty string when unset. In mode 1 it becomes the SMS destination.
		final String serno = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString(Apputils.SERVERNO_PREFERENCE, "");
		
		 final Dialog dialog = new Dialog(contfrggrech); 
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customdialog);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TextView text = (TextView) dialog.findViewById(R.id.textViewtitle1);
			text.setText("Confirm Details");
			TextView textmsg = (TextView) dialog.findViewById(R.id.textViewmsg1);
			textmsg.setText(parti);
			dialog.setCancelable(false);
			Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
			buttonOK.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   try {
					// Any exception thrown while the request is set up ends in a toast. The dialog
					// is dismissed either way.
					doRequest(serno,parti,mobb,amntt);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(contfrggrech, "Error in sending request.", Toast.LENGTH_LONG).show();
					}
				   dialog.dismiss();
				}
			});
			Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
			buttonCancel.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   dialog.dismiss();
				}
			});
			dialog.show(); 
	}
	
	/**
	 * Shows a progress dialog, waits briefly on a worker thread, then dispatches on the mode in
	 * the handler. Every mode branch dismisses the progress dialog; a mode outside 1 to 6 leaves
	 * it showing.
	 */
	private void doRequest(String mobileNumber,final String message,final String mobb,final String amntt) throws Exception {
		final ProgressDialog progressDialog = new ProgressDialog(contfrggrech,R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		new Thread(){
			// The handler is created in the instance initializer, which runs on the thread that
			// calls doRequest. handleMessage therefore runs on that thread's looper, which is
			// where the dialogs and toasts below are shown.
			private Handler messageHandler;
			{
				messageHandler = new Handler(){
					@Override
					public void handleMessage(Message mxg) {
						super.handleMessage(mxg);
						switch (mxg.what) {
						// 2 is the only message the worker thread sends.
						case 2:
							
							SharedPreferences sharedPrefsrr = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
							int mode = sharedPrefsrr.getInt(Apputils.MODE_PREFERENCE, 1);
							if (mode == 1) {
								sendSMS(mobileNumber, message);
								progressDialog.dismiss();
							} else if (mode == 2) {
								SharedPreferences sharedPrefsdd = PreferenceManager
										.getDefaultSharedPreferences(contfrggrech);
								String usrid = sharedPrefsdd.getString(Apputils.USERID_PREFERENCE, "");
								String pass = sharedPrefsdd.getString(Apputils.PASSWORD_PREFERENCE, "");
								String authno = sharedPrefsdd.getString(Apputils.AUTHNO_PREFERENCE, "");
								// The reference is generated once per request and goes into both
								// URLs and both database rows, so they can be matched later.
								String srcRef = genSrcRef();
								String urlparameter = "http://rechargeserver.example/requestform.aspx?";
								String parameter = Apputils.PASS_PARAMETERS;
								// Uri.encode escapes '$' and '\', so replaceAll's replacement
								// syntax cannot alter the encoded values. srcRef is digits only.
								parameter = parameter.replaceAll("<msg>", Uri.encode(message));
								parameter = parameter.replaceAll("<uid>", Uri.encode(usrid));
								parameter = parameter.replaceAll("<pass>", Uri.encode(pass));
								parameter = parameter.replaceAll("<auth>", Uri.encode(authno));
								parameter = parameter.replaceAll("<sref>", srcRef);
								String res = "";
								try {
									res = CustomHttpClient.executeHttpGet(urlparameter
											+ parameter);
								} catch (Exception e) {
									// A failed request is turned into a reply string, so the user
									// sees it through the else branch below.
									res = "Server Connection Error.";
									e.printStackTrace();
								}
								// The reply is stripped of HTML markup before the substring test.
								res = Html.fromHtml(res).toString();
								if (res.contains("REQUEST OK")) {
									// This second URL is only built and stored with the record. It
									// carries "1" in place of the message and the same reference.
									String urlparameter2 = "http://rechargeserver.example/responseform.aspx?";
									String parameter2 = Apputils.PASS_PARAMETERS;
									parameter2 = parameter2.replaceAll("<msg>", "1");
									parameter2 = parameter2.replaceAll("<uid>", Uri.encode(usrid));
									parameter2 = parameter2.replaceAll("<pass>", Uri.encode(pass));
									parameter2 = parameter2
											.replaceAll("<auth>", Uri.encode(authno));
									parameter2 = parameter2
											.replaceAll("<sref>", srcRef);
									String finalurl = urlparameter2 + parameter2;
									// save in db
									SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
											"dd-MM-yyyy HH:mm:ss");
									String dateTime = simpleDateFormat
											.format(new Date());
									// Opened lazily once and kept in a static field, so later
									// requests reuse the same open source.
									if (gcmMessageDataSource == null) {
										gcmMessageDataSource = new GcmMessageDataSource(
												MainActivity.contMain);
										gcmMessageDataSource.open();
									}
									gcmMessageDataSource.save(dateTime, finalurl,
											message, mobb, amntt, "Recharge", srcRef);
									// A second record is written with status "Pending" under the
									// same reference.
									gcmMessageDataSource.saveinb(dateTime, message,
											"Recharge", srcRef, "Pending");
									getInfoDialog("Your Request Submitted Successfully.");
								} else {
									getInfoDialog("" + res);
								}
								progressDialog.dismiss();
							} else if (mode == 3) {
								
								SharedPreferences sharedPrefs = PreferenceManager
										.getDefaultSharedPreferences(contfrggrech);
								String recusnm = sharedPrefs.getString(
										Apputils.GTALK_RECIPIENT_PREFERENCE, Apputils.GTALK_ID);
								// Recipient ids of 10 characters or fewer are rejected before any
								// send is attempted.
								if (recusnm.length() > 10) {
									if (MainActivity.connection != null) {
										org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
												recusnm,
												org.jivesoftware.smack.packet.Message.Type.chat);
										msg.setBody(message);
										try {
											MainActivity.connection
													.sendPacket(msg);
										} catch (Exception e) {
											e.printStackTrace();
											getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
										}
									} else {
										getInfoDialog("You are not Login in GTalk.");
									}
								} else {
									getInfoDialog("Please enter valid Recipient UserId.");
								}
								progressDialog.dismiss();
							} else if (mode == 4) {
								sendWhatsapp(contfrggrech, message);
								progressDialog.dismiss();
							} else if (mode == 6) {
								sendHangoutsapp(contfrggrech, message);
								progressDialog.dismiss();
							} else if (mode == 5) {
								SharedPreferences sharedPrefs = PreferenceManager
										.getDefaultSharedPreferences(contfrggrech);
								String recuid = sharedPrefs.getString(
										Apputils.FB_RECIPIENT_PREFERENCE, Apputils.FB_ID);
								// The recipient, user name and password must each be longer than 2
								// characters, or the matching error is shown.
								if (recuid.length() > 2) {
									String usernm = sharedPrefs.getString(Apputils.FB_USERID_PREFERENCE,
											"");
									String passwo = sharedPrefs.getString(Apputils.FB_PASSWORD_PREFERENCE,
											"");
									if (usernm.length() > 2 && passwo.length() > 2) {
										if (MainActivity.connection != null) {
											try {
												// If the connection exists but is not connected,
												// nothing is sent and no message appears. The
												// progress dialog is still dismissed below.
												if (MainActivity.connection != null
														&& MainActivity.connection
																.isConnected()) {
													Roster roster1 = MainActivity.connection
															.getRoster();
													System.out.println("----roster1----"
															+ roster1.getEntry(MainActivity.chatId));
													RosterEntry entry1 = roster1
															.getEntry(MainActivity.chatId);
													try {
														// The roster entry is stored under the key "#" and
														// the map is handed to MainActivity.fbml before the
														// message is sent.
														MainActivity.friends.put("#",
																entry1);
														MainActivity.fbml
																.setFriends(MainActivity.friends);
														sendMessagefb(entry1, message);
														System.out
																.println("message sent");
													} catch (Exception e) {
														System.out
																.println("Unable to send message");
														getInfoDialog("Please enter valid Recipient UserId.");
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												getInfoDialog("Please enter valid UserName or Password.");
											}
										} else {
											getInfoDialog("You are not Login in Facebook.");
										}
									} else {
										getInfoDialog("Please enter valid UserName or Password.");
									}
								} else {
									getInfoDialog("Please enter valid Recipient UserId.");
								}

								progressDialog.dismiss();
							}
							
							break;
						default:
							break;
						}
					}
				};
			}
			@Override
			public void run() {
				// Sleeps in 100 ms steps until 300 ms have passed. An interrupt stops the wait
				// early, and the message is still sent.
				int fakeloadingtime = 0;
		         while (true) {
		             try {
		                 sleep(100);
		                 fakeloadingtime += 100;
		             } catch (InterruptedException e) {
		                 e.printStackTrace();
		                 break;
		             }
		             /**
		              * Short delay before the request is handled
		              */
		             if (fakeloadingtime >= 300) {
		                 break;
		             }
		         }
				Message grpresp=Message.obtain();
		         grpresp.what = 2;
		         Bundle b = new Bundle();
	             b.putString("text", "done");
	             grpresp.setData(b);
		         // The message reaches the handler's looper, where the mode dispatch runs.
		         messageHandler.sendMessage(grpresp);
			}
		}.start();
	}
	   /**
	    * Sends only when the shared connection exists and is connected. Otherwise it returns
	    * silently, with no toast.
	    */
	   public static void sendMessagefb(RosterEntry friend, String text)
       throws XMPPException {
	       if (MainActivity.connection != null  && MainActivity.connection.isConnected()) {
	           ChatManager chatManager = MainActivity.connection.getChatManager();
	           // A new chat is created for each message with MainActivity.fbml as its listener.
	           Chat chat = chatManager.createChat(friend.getUser(),  MainActivity.fbml);
	           chat.sendMessage(text);                                                                         
	           Toast.makeText(contfrggrech,"Request successfully sent to "+ friend.getName(),Toast.LENGTH_SHORT).show();
	           System.out.println("Your message has been sent to Facebook "+ friend.getName());
	       }
	   }
	/**
	 * The share intent is restricted to one package. resolveActivity returns null when no activity
	 * there handles plain text, and a toast is shown instead.
	 */
	public static void sendHangoutsapp(Context ctx, String message){
		Intent hangouts = new Intent(Intent.ACTION_SEND);
		hangouts.setPackage("com.google.android.talk");
		hangouts.setType("text/plain");
		if(hangouts.resolveActivity(ctx.getPackageManager())!=null)
		{
			hangouts.putExtra(Intent.EXTRA_TEXT, message);
			ctx.startActivity(Intent.createChooser(hangouts, "Send Message."));
		}else{
			Toast.makeText(ctx, "Hangouts not Installed", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same pattern as sendHangoutsapp, with a different target package.
	 */
	public static void sendWhatsapp(Context ctx, String message){
		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setType("text/plain");
		waIntent.setPackage("com.whatsapp");
		if(waIntent.resolveActivity(ctx.getPackageManager())!=null)
		{
			waIntent.putExtra(Intent.EXTRA_TEXT, message);
			ctx.startActivity(Intent.createChooser(waIntent, "Send Message."));
		}else{
			Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * No sent or delivery intents are passed, so nothing reports whether the SMS went out.
	 */
	private void sendSMS(String mobileNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);
	}
	/**
	 * Contact data kept for the picker. nameListc holds the "name\nphone" strings that the list
	 * shows and filters.
	 */
	private List<ContactBean> listc = new ArrayList<ContactBean>();
	private List<String> nameListc = new ArrayList<String>();
	ArrayAdapter<String> adapterc;
	/**
	 * Holds the picked number while it is normalised, then is reset to "".
	 */
	String fetchednumberc="";
	String cnumberc="";
	/**
	 * Opens a searchable full-screen contact list. The number arrives later through the item
	 * click, which writes it into editText1. The returned cnumberc is the field's value when the
	 * dialog opens, not the pick.
	 */
	public String FetchFromContact() {
		final Dialog viewDialog = new Dialog(contfrggrech);
		viewDialog.getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
        viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       	LayoutInflater inflater = (LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      	View dialogView = inflater.inflate(R.layout.contactsearch, null);		
		viewDialog.setContentView(dialogView);
		viewDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewDialog.show();
		final ListView listViewC = (ListView) dialogView.findViewById(R.id.ListView01);
		// Both lists are cleared so repeated openings do not pile up entries.
		listc.clear();
		nameListc.clear();
		// Get Contact list from Phone
		Cursor cursor = contfrggrech.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
			String phone = cursor.getString(cursor.getColumnIndex(Phone.DATA1));
			ContactBean contact = new ContactBean();
			contact.setName(name);
			contact.setPhoneNo(phone);
			listc.add(contact);
			nameListc.add(name+"\n"+phone);
		}
		cursor.close();
		// Set the adapter
		adapterc = new ArrayAdapter<String>(contfrggrech,R.layout.contactrow, nameListc);
		listViewC.setAdapter(adapterc);
		listViewC.setTextFilterEnabled(true);
		listViewC.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					cnumberc = ((TextView) view).getText().toString();
					// Keeps everything from the line break on, which drops the name. trim then
					// removes the break.
					cnumberc=cnumberc.substring(cnumberc.indexOf("\n"));
			            	fetchednumberc=cnumberc;
			            	fetchednumberc=fetchednumberc.trim();
		    	        	fetchednumberc=SplRemoverInt(fetchednumberc);
		    	        	viewDialog.dismiss();
		    	        	
		    	        	// Only the last 10 digits are kept. For example, "+1 (234) 567-8901"
		    	        	// becomes "12345678901" and then "2345678901", which fits the
		    	        	// exactly-10 rule.
		    	        	if(fetchednumberc.length()>10)
					   		{
					   			fetchednumberc=fetchednumberc.substring((fetchednumberc.length())-10);
					   			
					   		}
		    	        	editText1.setText(fetchednumberc, TextView.BufferType.EDITABLE);
		    	        	fetchednumberc="";
		         }
				});
		EditText inputSearch = (EditText) dialogView.findViewById(R.id.EditText01);
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The adapter's built-in filter narrows the shown rows as the search text changes.
				adapterc.getFilter().filter(s);
			}
		});

		
			
			//Sort The List alphabetically
		if (listc != null && listc.size() != 0) {
			// listc is sorted by name on its own. The list shows nameListc, which is sorted
			// separately below, so the two need not line up row for row.
			Collections.sort(listc, new Comparator<ContactBean>() {
				public int compare(ContactBean lhs, ContactBean rhs) {
					return lhs.getName().compareTo(rhs.getName());
					
				}
			});
			// Sorting the display strings orders rows by name, then phone. The adapter is
			// refreshed to show the new order.
			Collections.sort(nameListc);
			adapterc.notifyDataSetChanged();
		}
		
		return cnumberc;
	}
	public String SplRemoverInt(String input)
	{
				// Removes every character that is not a digit, including spaces, '+' and brackets.
				return input.replaceAll("[^\\d]","");
	}
	
  	/**
  	 * Also assigns the field, so callers and getCommandString see the same new view.
  	 */
  	private EditText getEditText1() { 
	    this.editText1 = new EditText(contfrggrech);
	    this.editText1.setMaxLines(1);
		this.editText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		this.editText1.setTextColor(Color.BLACK);
		return this.editText1;
	  }
  	  private EditText getEditText2() { 
  	    this.editText2 = new EditText(contfrggrech);
  	    this.editText2.setMaxLines(1);
  		this.editText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
  		this.editText2.setTextColor(Color.BLACK);
  		return this.editText2;
  	  }
	/**
	 * Keeps the two groups exclusive: tapping Postpaid (33) clears the type group, and tapping any
	 * other button clears the postpaid group. It is attached only in dialogs where radiogrppost
	 * exists.
	 */
	public void onRadioButtonClick(View v) {
		RadioButton  brother = (RadioButton) v;
		if(brother.getId()==33)
		{
			radiogrp.clearCheck();	
		}else
		{
			radiogrppost.clearCheck();
		}
	}
	View.OnClickListener radio_listener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        // Perform action on clicks
	        onRadioButtonClick(v);
	    }
	
	};
	private RadioGroup getRadioGrp()
	{
		// Type group with Recharge as id 11 and Topup/STV as id 22. These are the ids
		// getCommandString tests.
		radiogrp = new RadioGroup(contfrggrech);
		radiogrp.setOrientation(RadioGroup.HORIZONTAL);
		
		RadioButton btn1 = new RadioButton(contfrggrech);
		btn1.setText("Recharge");
		btn1.setId(11); 
		btn1.setOnClickListener(radio_listener);
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btn1.setTextColor(Color.BLACK);
		btn1.setChecked(true);
		radiogrp.addView(btn1);

		RadioButton btn2 = new RadioButton(contfrggrech);
		btn2.setText("Topup/STV");
		btn2.setId(22);
		btn2.setOnClickListener(radio_listener);
		btn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btn2.setTextColor(Color.BLACK);
		btn2.setChecked(false);
		radiogrp.addView(btn2);

		radiogrp.check(11);
    	return radiogrp;
	}
	private RadioGroup getRadioGrpPOSTPAID()
	{
		
		// A single Postpaid button (id 33), left unchecked, so getCommandString ignores this group
		// until it is tapped.
		radiogrppost = new RadioGroup(contfrggrech);
		radiogrppost.setOrientation(RadioGroup.HORIZONTAL);


		RadioButton btn3 = new RadioButton(contfrggrech);
		btn3.setText("Postpaid");
		btn3.setId(33);
		btn3.setOnClickListener(radio_listener);
		btn3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btn3.setTextColor(Color.BLACK);
		btn3.setChecked(false);
		radiogrppost.addView(btn3);

		radiogrppost.clearCheck();
    	return radiogrppost;

	}
	/**
	 * Both choices share one group here, so the RadioGroup itself keeps them exclusive and no
	 * click listener is needed.
	 */
	private RadioGroup getRadioGrpother()
	{
		radiogrp = new RadioGroup(contfrggrech);
		radiogrp.setOrientation(RadioGroup.HORIZONTAL);
		
		RadioButton btn1 = new RadioButton(contfrggrech);
		btn1.setText("Recharge");
		btn1.setId(11); 
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btn1.setTextColor(Color.BLACK);
		btn1.setChecked(true);
		radiogrp.addView(btn1);

		RadioButton btn3 = new RadioButton(contfrggrech);
		btn3.setText("Postpaid");
		btn3.setId(33);
		btn3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btn3.setTextColor(Color.BLACK);
		btn3.setChecked(false);
		radiogrp.addView(btn3);

		radiogrp.check(11);
    	return radiogrp;
	}
	/**
	 * Uses the same ids as getRadioGrp with the labels swapped: id 11 is Topup/STV and id 22 is
	 * Recharge. getCommandString compensates for this at position 3.
	 */
	private RadioGroup getRadioGrpBSNL()
	{
		
		radiogrp = new RadioGroup(contfrggrech);
		radiogrp.setOrientation(RadioGroup.HORIZONTAL);
		
		RadioButton btn1 = new RadioButton(contfrggrech);
		btn1.setText("Topup/STV");
		btn1.setId(11); 
		btn1.setOnClickListener(radio_listener);
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btn1.setTextColor(Color.BLACK);
		btn1.setChecked(true);
		radiogrp.addView(btn1);

		RadioButton btn2 = new RadioButton(contfrggrech);
		btn2.setText("Recharge");
		btn2.setId(22); 
		btn2.setOnClickListener(radio_listener);
		btn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btn2.setTextColor(Color.BLACK);
		btn2.setChecked(false);
		radiogrp.addView(btn2);

		radiogrp.check(11);
    	return radiogrp;
	}
    private TextView getTextView(String data) { 
	    TextView txt = new TextView(contfrggrech); 
	    txt.setText(data);
	    txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	    txt.setTypeface(Typeface.DEFAULT_BOLD);
        txt.setTextColor(Color.BLACK);
	    return txt;
	  }
    private ImageView getImgView() { 
	    this.imgView = new ImageView(contfrggrech);
	    this.imgView.setImageResource(R.drawable.phbook);
    	return this.imgView;
    }
    /**
     * Builds the shared dialog frame. Its OK handler validates the current fields and then hands
     * the built command to the confirm dialog.
     */
    private Dialog getMyDialog(final int menuid,final int position) {
	    final Dialog dialog = new Dialog(contfrggrech); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mydialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle);
		if(menuid==1)
		{
			text.setText("Mobile");
		}
		else if(menuid==2)
		{
			text.setText("DTH");
		}
		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   if(menuid==1)
					{
					   String mobn=editText1.getText().toString().trim();
					   String amtn=editText2.getText().toString().trim();
					   // The mobile number must be exactly 10 characters. The amount must be
					   // non-empty and parse to a value above 0, so "0" and "00" are rejected.
					   if(!(mobn.length()==10))
					   {
						   editText1.setError("Invalid Mobile No.");
						   return;
					   }else if(amtn.length()>0)
					   {
						   int am=Integer.parseInt(amtn);
						   if(!(am>0))
						   {
							   editText2.setError("Invalid Amount.");
							   return;
						   }
					   }
					   else
					   {
						   editText2.setError("Invalid Amount.");
						   return;
					   }
					}else if(menuid==2)
					{
						 String mobn=editText1.getText().toString().trim();
						   String amtn=editText2.getText().toString().trim();
						   // A DTH account number must be longer than 4 characters, with the same
						   // amount rule.
						   if(!(mobn.length()>4))
						   {
							   editText1.setError("Invalid Account No.");
							   return;
						   }
						   else if(amtn.length()>0)
						   {
							   int am=Integer.parseInt(amtn);
							   if(!(am>0))
							   {
								   editText2.setError("Invalid Amount.");
								   return;
							   }
						   }
						   else
						   {
							   editText2.setError("Invalid Amount.");
							   return;
						   }
					}
					   

					// The command is built, and the fields cleared, before this dialog closes.
					// Each failed check above returns early and leaves the dialog open.
					createConfirmDialog(getCommandString(menuid,position));
					myDialog.dismiss();
				}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // Closes through the field, which refers to the dialog built by the same
				   // getMobileDialog or getDTHDialog call.
				   myDialog.dismiss();
				}
		});
			return dialog;
			
	 }

    /**
     * nextInt(9999999) gives 0 to 9999998, so the result ranges from 10000000 to 19999998 and
     * always has 8 digits.
     */
    public static String genSrcRef(){
		int val=10000000+ new Random().nextInt(9999999);
		return String.valueOf(val);
    }
}
