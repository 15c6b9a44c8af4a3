/*
 * Lets the user add, edit and delete the list of server numbers, which is kept as one
 * comma-separated string in the default shared preferences. onCreateView loads the list into a
 * single-choice ListView and wires the Add, Update and Remove buttons. Each change goes through
 * the same steps: build the new string, save it with updateGatewayNumbersPreferences, then call
 * resetListView, which reloads the array from storage and rebuilds the adapter. The selected row
 * is kept in a static index, so it is shared by every instance and can be read through
 * getSelectedIndex.
 */
package com.ralvonix.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

public class Fragmentgateway extends SherlockFragment {

	private ArrayAdapter<String> gatwayAdapter;
	private Context contfrggateway;
	private ListView lvgatway;
	/**
	 * Rows currently shown, in the order they are stored. Update and Remove overwrite an entry
	 * here by position before re-saving, so it must always match the adapter's contents.
	 */
	private String[] gatewayNos = {};
	private SharedPreferences gatewayPreferences;
	/**
	 * Position of the tapped row, or -1 when nothing is selected. Update and Remove refuse to act
	 * while it is negative.
	 */
	private static int selectedItemIndex = -1;
	private EditText gtNumberEditText;
	private Dialog myDialog;
	private View rootView;
	
	Integer[] mThumbIdsfinal2 = {};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.gatwaysettings, container, false);

		// The main activity's static context backs every adapter and dialog built in this class.
		contfrggateway = MainActivity.contMain;

		Apputils.pagepos = 6;

		lvgatway = (ListView) rootView.findViewById(R.id.lvgatway);	

		Button btngsadd = (Button) rootView.findViewById(R.id.btngsadd);		
		Button btngsupdate = (Button) rootView.findViewById(R.id.btngsupdate);
		Button btngsremove = (Button) rootView.findViewById(R.id.btngsremove);
		
		// Cleared on each view creation so a row chosen in an earlier view is not applied to a
		// freshly loaded list.
		selectedItemIndex = -1;

		gatewayPreferences = PreferenceManager.getDefaultSharedPreferences(contfrggateway);

		// adding customize elements and getting values for ListView.
		gatewayNos = getAllGatewayNumbers();
		gatwayAdapter = new ArrayAdapter<String>(contfrggateway, R.layout.gatwayrow, gatewayNos);
		lvgatway.setAdapter(gatwayAdapter);
		gatwayAdapter.notifyDataSetChanged();

		lvgatway.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Checking selected item of MyListView.
		lvgatway.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// Only records the position; the buttons read it later.
				selectedItemIndex = position;
			}
		});
		
		// Implementing Add button.
		btngsadd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new field is built on every click and added to a new dialog, so input from an
				// earlier dialog never carries over.
				gtNumberEditText  = new EditText(contfrggateway);
				gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				gtNumberEditText.setTextColor(Color.BLACK);
				InputFilter[] FilterArray = new InputFilter[1];				
				FilterArray[0] = new InputFilterMinMaxLength(0, 10);
				gtNumberEditText.setFilters(FilterArray);

				myDialog = new Dialog(contfrggateway);
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setContentView(R.layout.mydialog);
				myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Not cancelable, so only OK or Cancel can close the dialog.
				myDialog.setCancelable(false);

				TextView textviewtitle = (TextView) myDialog.findViewById(R.id.textViewtitle);
				textviewtitle.setText("Add Server Number");

				TableRow.LayoutParams fieldparams = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
				gtNumberEditText.setLayoutParams(fieldparams);
				TableRow tableRow = (TableRow) myDialog.findViewById(R.id.tableRow1);
				tableRow.addView(gtNumberEditText);

				Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
				buttonOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String newNumber = gtNumberEditText.getText().toString();
						
						// A blank entry is rejected and the dialog stays open for another try.
						if(newNumber.equals("")) {
							createDialog("Number field is blank.");
						}
						else {
							String gtNumbers = Apputils.arrayToString(gatewayNos);

							// When the joined existing list is empty, the new number becomes the
							// whole list; otherwise it is appended after a comma, which keeps the
							// stored value splittable by getAllGatewayNumbers.
							if(gtNumbers.equals("")) {
								gtNumbers = newNumber;									
							}
							else {
								gtNumbers = gtNumbers + "," + newNumber;
							}

							updateGatewayNumbersPreferences(gtNumbers);
							resetListView();
							myDialog.dismiss();
							Toast.makeText(contfrggateway, "Record added.", Toast.LENGTH_LONG).show();
						}						
					}
				});

				Button buttonCancel = (Button) myDialog.findViewById(R.id.BTN_CANCEL);
				buttonCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						myDialog.dismiss();
					}
				});
				myDialog.show();	
			}

		});

		
		// Implementing Update button.
		btngsupdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(selectedItemIndex < 0) {
					createDialog("Please select item.");
				}
				else {
					gtNumberEditText  = new EditText(contfrggateway);
					// Read from the adapter at the selected position so the field starts with the
					// current value.
					final String gtNumberText = gatwayAdapter.getItem(selectedItemIndex);
					gtNumberEditText.setText(gtNumberText);
					gtNumberEditText.setTextColor(Color.BLACK);
					gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

					InputFilter[] FilterArray = new InputFilter[1];				
					FilterArray[0] = new InputFilterMinMaxLength(0, 10);
					gtNumberEditText.setFilters(FilterArray);

					myDialog = new Dialog(contfrggateway);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.mydialog);
					myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					myDialog.setCancelable(false);

					TextView textviewtitle = (TextView) myDialog.findViewById(R.id.textViewtitle);
					textviewtitle.setText("Update Server Number");

					TableRow.LayoutParams fieldparams = new TableRow.LayoutParams(
							TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
					gtNumberEditText.setLayoutParams(fieldparams);
					TableRow tableRow = (TableRow) myDialog.findViewById(R.id.tableRow1);
					tableRow.addView(gtNumberEditText);

					Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
					buttonOK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String newNumber = gtNumberEditText.getText().toString();
							
							if(newNumber.equals("")) {
								createDialog("Number field is blank.");
								// A blank entry puts the original text back instead of saving.
								gtNumberEditText.setText(gtNumberText);
							}
							else {
								// Changes the backing array in place, then saves the whole array
								// and reloads it, so the list and storage agree again.
								gatewayNos[selectedItemIndex] = newNumber;
								String gtNumbers = Apputils.arrayToString(gatewayNos);						
								
								updateGatewayNumbersPreferences(gtNumbers);
								resetListView();
								myDialog.dismiss();
								Toast.makeText(contfrggateway, "Record updated.", Toast.LENGTH_LONG).show();
							}						
						}
					});

					Button buttonCancel = (Button) myDialog.findViewById(R.id.BTN_CANCEL);
					buttonCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {							
							myDialog.dismiss();
						}
					});
					myDialog.show();
				}
			}
		});


		// Implementing Remove button.
		btngsremove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectedItemIndex < 0) {
					createDialog("Please select item.");
				}
				else {
					createConfirmDialog();
				}

			}
		});

		return rootView;
	}

	/**
	 * Exposes the shared static selection to other classes; it returns -1 when no row is selected.
	 */
	public static int getSelectedIndex() {
		return selectedItemIndex;
	}


	/**
	 * Shows a simple message with one OK button that only dismisses it; back cannot close it.
	 */
	private void createDialog(String message) {
		AlertDialog ad = new AlertDialog.Builder(contfrggateway).create();  
		ad.setCancelable(false); // This blocks the 'BACK' button  
		ad.setMessage(message);  
		ad.setButton("OK", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();                      
			}  
		});  
		ad.show();  
	}
	
	/**
	 * Asks for confirmation before a delete. "Yes" blanks the selected entry, saves the joined
	 * array and reloads the list, while "No" just closes the dialog.
	 */
	private void createConfirmDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(contfrggateway);

		builder.setMessage("Are you sure?")
		.setCancelable(false)
		.setTitle("Confirm Delete...")
		.setIcon(android.R.drawable.ic_delete)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){
				
				gatewayNos[selectedItemIndex] = "";
				String gtNumbers = Apputils.arrayToString(gatewayNos);
				
				updateGatewayNumbersPreferences(gtNumbers);
				resetListView();
				dialog.dismiss();
				Toast.makeText(contfrggateway, "Record deleted.", Toast.LENGTH_LONG).show();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		final AlertDialog ad = builder.create();						
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.show();
	}
	
	/**
	 * Rebuilds the adapter from stored data rather than editing the old one, then clears the
	 * selection because positions may have moved.
	 */
	private void resetListView() {
		gatewayNos = getAllGatewayNumbers();

		gatwayAdapter = new ArrayAdapter<String>(contfrggateway, R.layout.gatwayrow, gatewayNos);
		lvgatway.setAdapter(gatwayAdapter);

		gatwayAdapter.notifyDataSetChanged();
		
		selectedItemIndex = -1;
	}

	/**
	 * Returns the stored numbers split on commas, or an empty array when nothing is stored. While
	 * the status flag is still false, the stored list is read with Apputils.SERVER_NO as its
	 * default. That value is written back and the flag is set, so the default is added only once.
	 * After that, an empty list stays empty. Example: a stored "111,222" gives two rows.
	 */
	private String[] getAllGatewayNumbers() {
		boolean gatst = gatewayPreferences.getBoolean(Apputils.GATEWAY_Status_PREFERENCE, false);
		if(gatst) {
			String val = gatewayPreferences.getString(Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE, "");
			if(val != null && !val.equals("")) {
				return val.split(",");
			}
		}
		else {
			String val = gatewayPreferences.getString(Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE, Apputils.SERVER_NO);
			if(val != null && !val.equals("")) {
				updateGatewayNumbersPreferences(val);
				Editor editor = gatewayPreferences.edit();
		        editor.putBoolean(Apputils.GATEWAY_Status_PREFERENCE, true);
		        editor.commit();				

				return val.split(",");
			}			
		}

		return new String[]{};
	}

	/**
	 * Replaces the whole stored list with the given string; commit writes it before returning, so
	 * a following read sees the new value.
	 */
	private void updateGatewayNumbersPreferences(String data) {
		Editor editor = gatewayPreferences.edit();
		editor.putString(Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE, data);
		editor.commit();
	}
}
