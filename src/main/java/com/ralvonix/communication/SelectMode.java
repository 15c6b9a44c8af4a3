/*
 * Lets the user pick one of six communication modes with radio buttons, stores the choice as an
 * integer from 1 to 6 in the default shared preferences, and then replaces this screen with
 * MainActivity. Modes 2, 3, 5 and 6 are accepted only while a network is active or connecting;
 * otherwise an error dialog is shown and the screen stays. On resume, a mode already stored skips
 * the choice and goes straight to MainActivity under the same network rule, so the screen is seen
 * only when no mode is saved or the network is missing.
 */
package com.ralvonix.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class SelectMode extends Activity
{
	/**
	 * Activity reference used as the dialog and preferences context inside listeners, where this
	 * would mean the listener.
	 */
	private Context cont;
	private RadioButton smsRadioButton,gprsRadioButton,gtalkRadioButton,
	whatsappRadioButton,fbRadioButton,hngRadioButton;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The start layout must provide the Next button; if it is missing, findViewById returns
		// null and setting its listener throws.
		setContentView(R.layout.start);
		cont = this;
		Button nextButton = (Button) findViewById(R.id.btn_next);
		smsRadioButton = (RadioButton)findViewById(R.id.radioButtonSMS);
		gprsRadioButton = (RadioButton)findViewById(R.id.radioButtonGPRS);
		gtalkRadioButton = (RadioButton)findViewById(R.id.radioButtonGTALK);
		whatsappRadioButton = (RadioButton)findViewById(R.id.radioButtonWHATS);
		fbRadioButton = (RadioButton)findViewById(R.id.radioButtonFBK);
		hngRadioButton = (RadioButton)findViewById(R.id.radioButtonHNG);
		
		nextButton.setOnClickListener(new View.OnClickListener() 
		{		
			public void onClick(View arg0)
			{
				// Connectivity is read on each click, so the check reflects the network at that
				// moment; getActiveNetworkInfo returns null when no network is active.
				final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
				final ConnectivityManager  cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo netInfo = cm.getActiveNetworkInfo();
				// The branches are tested in this order and the first checked button wins; with no
				// button checked, nothing is stored and the screen stays.
				if(smsRadioButton.isChecked())
				{
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putInt(Apputils.MODE_PREFERENCE, 1);
					// commit writes synchronously, so the mode is saved before MainActivity starts
					// and reads it.
					editor.commit();
					// finish only marks the activity to close after this handler returns, so
					// starting MainActivity afterwards still works.
					finish();
					Intent homeScreenIntent = new Intent(SelectMode.this, MainActivity.class);
					startActivity(homeScreenIntent);
				}
				else if(gprsRadioButton.isChecked())
				{
					// A network that is still connecting also counts, so the mode can be accepted
					// before the connection is fully up.
					if (netInfo != null && netInfo.isConnectedOrConnecting())
					{
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putInt(Apputils.MODE_PREFERENCE, 2);
						editor.commit();
						finish();
						Intent homeScreenIntent = new Intent(SelectMode.this, MainActivity.class);
						startActivity(homeScreenIntent);
					}
					else
					{
						// The dialog only informs and stores nothing, so the user can press Next
						// again after connecting.
						AlertDialog internet = new AlertDialog.Builder(cont).create();
						internet.setTitle("Error!");
						internet.setMessage("Intenet connection is not available.");
						internet.setButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) {
								internet.dismiss();
							}});
						internet.show();
					}
				}else if(gtalkRadioButton.isChecked()){
					if (netInfo != null && netInfo.isConnectedOrConnecting())
					{
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putInt(Apputils.MODE_PREFERENCE, 3);
						editor.commit();
						finish();
						Intent homeScreenIntent = new Intent(SelectMode.this, MainActivity.class);
						startActivity(homeScreenIntent);
					}
					else
					{
						AlertDialog internet = new AlertDialog.Builder(cont).create();
						internet.setTitle("Error!");
						internet.setMessage("Intenet connection is not available.");
						internet.setButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) {
								internet.dismiss();
							}});
						internet.show();
					}
				}else if(whatsappRadioButton.isChecked()){
					// Mode 4 is stored without a network check, like mode 1.
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putInt(Apputils.MODE_PREFERENCE, 4);
					editor.commit();
					finish();
					Intent homeScreenIntent = new Intent(SelectMode.this, MainActivity.class);
					startActivity(homeScreenIntent);
				}else if(fbRadioButton.isChecked()){
					if (netInfo != null && netInfo.isConnectedOrConnecting())
					{
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putInt(Apputils.MODE_PREFERENCE, 5);
						editor.commit();
						finish();
						Intent homeScreenIntent = new Intent(SelectMode.this, MainActivity.class);
						startActivity(homeScreenIntent);
					}
					else
					{
						AlertDialog internet = new AlertDialog.Builder(cont).create();
						internet.setTitle("Error!");
						internet.setMessage("Intenet connection is not available.");
						internet.setButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) {
								internet.dismiss();
							}});
						internet.show();
					}
				}else if(hngRadioButton.isChecked()){
					if (netInfo != null && netInfo.isConnectedOrConnecting())
					{
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putInt(Apputils.MODE_PREFERENCE, 6);
						editor.commit();
						finish();
						Intent homeScreenIntent = new Intent(SelectMode.this, MainActivity.class);
						startActivity(homeScreenIntent);
					}
					else
					{
						AlertDialog internet = new AlertDialog.Builder(cont).create();
						internet.setTitle("Error!");
						internet.setMessage("Intenet connection is not available.");
						internet.setButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) {
								internet.dismiss();
							}});
						internet.show();
					}
					
				}
			}});
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// 0 is the default when no mode is stored; it and any value outside 1 to 6 leave the
		// selection screen showing.
		int modecomdd = sharedPrefs.getInt(Apputils.MODE_PREFERENCE, 0);
		// onResume also runs right after onCreate, so a stored mode skips this screen on every
		// launch.
		if(modecomdd == 1 || modecomdd == 4){
			finish();
			Intent homeScreenIntent = new Intent(SelectMode.this, MainActivity.class);
			startActivity(homeScreenIntent);
		}else if(modecomdd == 2 || modecomdd == 3
				|| modecomdd == 5 || modecomdd == 6){
			// On resume, the modes that the click handler checks require a network; 4 does not.
			final ConnectivityManager  cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting())
			{
				finish();
				Intent homeScreenIntent = new Intent(SelectMode.this, MainActivity.class);
				startActivity(homeScreenIntent);
			}
			else
			{
				// cont was set in onCreate, which runs before onResume, so the dialog has a
				// context here.
				AlertDialog internet = new AlertDialog.Builder(cont).create();
				internet.setTitle("Error!");
				internet.setMessage("Intenet connection is not available.");
				internet.setButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						internet.dismiss();
					}});
				internet.show();
			}
		}
	}	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
		// Besides the default back handling, the whole task is sent to the background.
		moveTaskToBack(true);
	}	
}
