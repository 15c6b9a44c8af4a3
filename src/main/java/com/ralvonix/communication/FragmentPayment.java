/*
 * Settings screen for the server number, user id, password and auth number, with a dialog that
 * lists pending messages. The save button validates the four fields in order and writes them to
 * the default SharedPreferences, and onResume reloads the fields from those same keys each time
 * the fragment is shown. The pending button opens a full-screen dialog whose adapter is bound by
 * reference to pendingList, which is filled from getAll(). Deleting there gathers each message's
 * pending value, asks for confirmation, marks those records through updatemsginbdelete, then calls
 * deleteall and empties the list.
 */
package com.ralvonix.communication;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import java.util.LinkedList;
import java.util.List;

public class FragmentPayment extends SherlockFragment{

	private Context contfrgpayment ;
	private EditText setserverno, setuserid, setpassword, setauthno;
	/**
	 * Backs the pending dialog's adapter. It is cleared and refilled in place so the adapter's
	 * reference stays current.
	 */
	public LinkedList<GcmMessage> pendingList= new LinkedList<GcmMessage>() ;
	public LinkedList<InboxMessage> inboxList= new LinkedList<InboxMessage>() ;
	
	/**
	 * Static and shared across instances. It is opened lazily, by the pending button or by the
	 * delete confirmation, whichever finds it null first.
	 */
	static GcmMessageDataSource gcmMessageDataSource;
	private TansAdapter adapter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setttings, container, false);
        contfrgpayment = MainActivity.contMain;
        Apputils.pagepos=4;
        
        
        
         setserverno = (EditText)rootView. findViewById(R.id.setserverno);
		 setuserid = (EditText)rootView. findViewById(R.id.setuserid);
		 setpassword = (EditText)rootView. findViewById(R.id.setpassword);
		 setauthno = (EditText)rootView. findViewById(R.id.setauthno);
		 
		 
		 
		 Button setsave = (Button)rootView. findViewById(R.id.setsave);
		 
		 Button setpending = (Button)rootView. findViewById(R.id.setpending);
		
		 
		 setpending.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Every tap builds a new dialog, adapter and binding, and reloads pendingList
				 // from getAll().
				 Dialog viewDialog = new Dialog(contfrgpayment);
					
					
					// requestWindowFeature must run before setContentView, which is why the title
					// is removed before the inflated view is set.
					viewDialog.getWindow().setFlags(
						      WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
						      WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)	;
					LayoutInflater dialogInflater = (LayoutInflater) contfrgpayment
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogView = dialogInflater.inflate(R.layout.myreportlist, null);
					viewDialog.setContentView(dialogView);
					viewDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
					
					viewDialog.show();
					
					ListView ListView01 = (ListView) dialogView.findViewById(R.id.ListView01);
					
					Button btndelete = (Button) dialogView.findViewById(R.id.btndelete);
					
					if(gcmMessageDataSource==null)
					{
					gcmMessageDataSource = new GcmMessageDataSource(contfrgpayment);
						gcmMessageDataSource.open();
					}
					
					List<GcmMessage> gMessagesList = gcmMessageDataSource.getAll();
					

					    
					    

					    pendingList.clear();
					    
					    pendingList.addAll(gMessagesList);

						adapter = new TansAdapter(contfrgpayment, pendingList);
						
						ListView01.setAdapter(adapter);
						
						adapter.notifyDataSetChanged();
						
						
						
						btndelete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// With no rows, a toast is shown instead, so the confirmation
								// never receives an empty array.
								if(pendingList.size()>=1)
								{
									// Holds one entry per listed message, in list order. Three
									// pending messages give three getPending() values for the
									// confirmation.
									String[] wherecl=new String[pendingList.size()] ;
										for (int j = 0 ; j< pendingList.size();j++) {
											GcmMessage gm = pendingList.get(j);
									
											wherecl[j]=gm.getPending();
													

										}

										getInfoDialogdelete(wherecl);
								}
								
								else
								{
									Toast.makeText(contfrgpayment, "You dont have any data to Delete.", Toast.LENGTH_LONG).show();
								}
								
							}
						});
				
				
				
			}
		});
		 
		 
		 setsave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Values are trimmed first, so surrounding spaces don't count toward the lengths
				// checked below.
				String serno=setserverno.getText().toString().trim();
	    		String usrid=setuserid.getText().toString().trim();
	    		String pass=setpassword.getText().toString().trim();
	    		String authno=setauthno.getText().toString().trim();
	    		
	    		
	    		
	    		// The checks run in order and only the first failure is reported. The server and
	    		// auth numbers must be exactly 10 characters, the user id must contain the literal
	    		// shown, and the password needs at least 2 characters. A 9-character server number
	    		// reports the server error even if every other field is also wrong.
	    		if(serno.length()!=10)
				{
	    			getInfoDialog("Invalid Server Number.");
				}
	    		else if(!usrid.contains("0461"))
	    		{
	    			getInfoDialog("Invalid User Id.");
	    		}
	    		else if(pass.length()<=1)
				{
	    			getInfoDialog("Invalid Password");
				}
	    		else if(authno.length()!=10)
	    		{
	    			getInfoDialog("Invalid Authorised Number.");
	    		}
	    		
	    		else
	    		{
	    			
	    			
	    		
	    		
	    		// Reached only when every check passes. All four values go through one editor, and
	    		// commit writes them synchronously, so the next onResume reads them back.
	    		SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgpayment);
				SharedPreferences.Editor editor = sharedPrefsdd.edit();

	    		editor.putString(Apputils.SERVERNO_PREFERENCE, serno);
				editor.putString(Apputils.USERID_PREFERENCE, usrid);
				editor.putString(Apputils.PASSWORD_PREFERENCE, pass);
				editor.putString(Apputils.AUTHNO_PREFERENCE, authno);
				
				editor.commit();
	    		
	    		getInfoDialog("Your details have been successfully updated.");
	    		
	    	
	    			
				}
				
			}
		});
		 
	       
		
		 
		 
		 
        
        return rootView;
    }

	
	@Override
	public void onResume() {
		super.onResume();
		// The fields are cleared and then refilled from preferences, so unsaved edits are dropped
		// on every resume. A missing key comes back as an empty string.
		setserverno.setText("");
		 setuserid.setText("");
		 setpassword.setText("");
		 setauthno.setText("");
		 
		 SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgpayment);
			
	        String serno = sharedPrefsdd.getString(Apputils.SERVERNO_PREFERENCE, "");
	        String usrid = sharedPrefsdd.getString(Apputils.USERID_PREFERENCE, "");
	        String pass = sharedPrefsdd.getString(Apputils.PASSWORD_PREFERENCE, "");
	        String authno = sharedPrefsdd.getString(Apputils.AUTHNO_PREFERENCE, "");
		 
		 setserverno.setText(serno);
		 setuserid.setText(usrid);
		 setpassword.setText(pass);
		 setauthno.setText(authno);
		
	}
	
	/**
	 * wherecl carries the pending values gathered from the list. The dialog is non-cancellable, so
	 * only its buttons close it.
	 */
	private void getInfoDialogdelete(final String[] wherecl) {
		  
		final Dialog dialog2 = new Dialog(contfrgpayment);
		 dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView title = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		title.setText("Delete?");
		TextView msgg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		msgg.setText("Are you sure want to Delete All Records?.");
		msgg.setMovementMethod(new ScrollingMovementMethod());
		// OK Button
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setText("Delete");
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
				try{
					// Repeats the lazy open so the update below always has an opened source.
					if(gcmMessageDataSource==null)
					{
					gcmMessageDataSource = new GcmMessageDataSource(contfrgpayment);
						gcmMessageDataSource.open();
					}
					
					
					// Marks the selected records with this status text. If it fails, the error is
					// logged and deleteall still runs, because it sits in a separate try.
					gcmMessageDataSource.updatemsginbdelete(wherecl, "Request Deleted.");
					
					
				}catch(Exception e){
					
					e.printStackTrace();
					
				}
					 
					
					
					
				try{	
					// The displayed list is emptied whatever records deleteall removes, so the
					// dialog's rows clear right after confirmation.
					gcmMessageDataSource.deleteall();
					
						 
						 pendingList.clear();
						 
						 adapter.notifyDataSetChanged();
					
					 
				}catch(Exception ee)
				{
					ee.printStackTrace();
					
				}

				}
		});
		// OK Button ends

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setText("Cancel");
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dialog2.dismiss();

			}
		});
		dialog2.show();
		// dialog to display the message
	}
	/**
	 * Info dialog used for validation errors and the save confirmation. Both buttons only dismiss
	 * it.
	 */
	private void getInfoDialog(String message) {
		  
		final Dialog dialog2 = new Dialog(contfrgpayment);
		 dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView title = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		title.setText("Info!!!");
		TextView msgg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		msgg.setText(message);
		msgg.setMovementMethod(new ScrollingMovementMethod());
		// OK Button
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();

			}
		});
		// OK Button ends

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dialog2.dismiss();

			}
		});
		dialog2.show();
		// dialog to display the message
	}
	
	public class TansAdapter extends BaseAdapter {

		private Context context;
		private List<GcmMessage> translst11;
		private LayoutInflater inflater;
		

		public TansAdapter(Context homeScreenActivity,List<GcmMessage> translst) {

			context = homeScreenActivity;
			translst11 = translst;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return translst11.size();
		}

		/**
		 * Returns the position, not the GcmMessage, so item lookups must go through pendingList.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView row00;
			public TextView row11;
			public TextView row22;
			public TextView row33;
			public TextView row44;
			
		}

		private ViewHolder holder;
		
		
	

		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			

			// New rows inflate the layout and cache five TextViews, hiding the fourth and fifth
			// once. Recycled rows keep that hidden state because nothing here makes them visible
			// again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.myreportrow, parent,false);

				 holder = new ViewHolder();

				holder.row00 = (TextView) convertView.findViewById(R.id.txtrow1);
				holder.row11 = (TextView) convertView.findViewById(R.id.txtrow2);
				holder.row22 = (TextView) convertView.findViewById(R.id.txtrow3);
				holder.row33 = (TextView) convertView.findViewById(R.id.txtrow4);
				holder.row44 = (TextView) convertView.findViewById(R.id.txtrow5);
				
				holder.row33.setVisibility(View.GONE);
				holder.row44.setVisibility(View.GONE);
				

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			
			
			
			GcmMessage rm = translst11.get(position);

			// Only date, request format and mode are bound, and the "" + prefix shows a null field
			// as the text "null".
			holder.row00.setText("" + rm.getDateTime());	
			holder.row11.setText("" + rm.getReqformate());	
			holder.row22.setText("" + rm.getMode());	

			
			
			
			
			
			
			
			
			
			return convertView;
			
		}

	}
	
}
