/*
 * First-run setup screen that collects a server number, user id, password and authorised number.
 * It saves them to the default shared preferences and then opens SelectMode. onResume skips
 * straight to SelectMode when the saved values already meet its length checks, so the form only
 * appears until valid settings exist. Cancel and Back both finish the screen and move the task to
 * the background.
 */
package com.ralvonix.communication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class LoginActivity extends Activity {
	
	private EditText edtusrid;
	private EditText edtpassword;
	private EditText edtservno;
	private EditText edtauthno;
	private Button btnsetup;
	private Button btncancel;

	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentsetting);
		
        edtusrid=(EditText) findViewById(R.id.setuserid);
    	edtpassword=(EditText) findViewById(R.id.setpassword);
    	edtservno=(EditText) findViewById(R.id.setserverno);
    	edtauthno=(EditText) findViewById(R.id.setauthno);
    	btnsetup=(Button)findViewById(R.id.setsave);
    	btncancel=(Button)findViewById(R.id.setcancel);
    	
       
        btnsetup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every field is trimmed before the checks, so surrounding spaces never count
					// toward a length. For example, " 1234567890 " passes as 10 digits.
					String sn=edtservno.getText().toString().trim();
					String ui=edtusrid.getText().toString().trim();
					String pw=edtpassword.getText().toString().trim();
					String an=edtauthno.getText().toString().trim();
					// The checks run in order and only the first failure is shown. The server
					// number must be exactly 10 characters, the user id must contain "0461", the
					// password must be longer than one character, and the authorised number must
					// be exactly 10 characters.
					if(sn.length()!=10){
						getInfoDialog("Invalid Server Number.");
					}
					else if(!(ui.contains("0461"))){
						getInfoDialog("Invalid User Id.");
					}
					else if(pw.length()<=1){
						getInfoDialog("Invalid Password");
					}
					else if(an.length()!=10){
						getInfoDialog("Invalid Authorised Number.");
					}
					else{
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				        SharedPreferences.Editor editor = sharedPrefs.edit();
						  editor.putString(Apputils.SERVERNO_PREFERENCE, sn);
						  editor.putString(Apputils.USERID_PREFERENCE, ui);
						  editor.putString(Apputils.PASSWORD_PREFERENCE, pw);
						  editor.putString(Apputils.AUTHNO_PREFERENCE, an);
						  // Written synchronously before leaving, so SelectMode and the onResume
						  // check read the new values.
						  editor.commit();
						  finish();
						   	Intent homeScreenIntent = new Intent(LoginActivity.this, SelectMode.class);
				        	startActivity(homeScreenIntent);
					}
			}
			});
        
        btncancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Sends the whole task to the background as well as closing this screen.
				moveTaskToBack(true);
			}
			});
        
	}
	
	/**
	 * Shows the message in a custom dialog whose text can scroll. Both of its buttons only dismiss
	 * it, and it cannot be cancelled any other way.
	 */
	private void getInfoDialog(String message) {
		final Dialog dialog = new Dialog(LoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		TextView textviewtitle = (TextView) dialog
				.findViewById(R.id.textViewtitle1);
		textviewtitle.setText("Info!!!");

		TextView textmsg = (TextView) dialog
				.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());

		dialog.setCancelable(false);

		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button buttonCancel = (Button) dialog
				.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		 String serno=sharedPrefs.getString(Apputils.SERVERNO_PREFERENCE,"");
		 String usrid=sharedPrefs.getString(Apputils.USERID_PREFERENCE,"");
		 String pass=sharedPrefs.getString(Apputils.PASSWORD_PREFERENCE,"");
		 String authno=sharedPrefs.getString(Apputils.AUTHNO_PREFERENCE,"");
			// This check tests lengths only: the user id and password need more than one
			// character, while both numbers need exactly 10. Missing values read as "", which
			// fails the check, so the form stays.
			if(serno.length()==10 && usrid.length()>1 && pass.length()>1 && authno.length()==10){
				finish();
				Intent intent=new Intent(LoginActivity.this, SelectMode.class);
				startActivity(intent);
			 }
		}
		
	
	@Override
 public void onBackPressed() {
		
		super.onBackPressed();
		finish();
		moveTaskToBack(true);
         }
}
