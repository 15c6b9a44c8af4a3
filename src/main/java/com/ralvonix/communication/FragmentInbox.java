/*
 * Lists stored inbox messages and deletes them after the user confirms. onCreateView opens the
 * shared data source if needed, copies getinb() into inboxList and binds that same list to a
 * TansAdapter. Because the adapter holds a reference, clearing and refilling inboxList and then
 * calling notifyDataSetChanged refreshes the rows. The delete button opens a confirmation that
 * fetches getinbdelete(), deletes each record by id and reloads getinb().
 */
package com.ralvonix.communication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import java.util.LinkedList;
import java.util.List;

public class FragmentInbox extends SherlockFragment{

	private Context contfrginbox ;
	private View rootView;
	private TansAdapter adapter;
	
	/**
	 * The adapter holds this exact list, so it must be changed in place and never reassigned.
	 */
	public LinkedList<InboxMessage> inboxList= new LinkedList<InboxMessage>() ;
	
	
	/**
	 * Static, so one opened source is reused across fragment instances. It is opened only when it
	 * is null and is never closed here.
	 */
	static GcmMessageDataSource gcmMessageDataSource;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmntreports, container, false);
        // The context comes from MainActivity's static field. The dialogs, the data source and the
        // adapter all use it.
        contfrginbox = MainActivity.contMain;
        Apputils.pagepos=8;
        
        
        
        ListView ListView01 = (ListView) rootView.findViewById(R.id.ListView01);
        Button btndelete = (Button) rootView.findViewById(R.id.btndelete);
        
       
        if(gcmMessageDataSource==null)
		{
        gcmMessageDataSource = new GcmMessageDataSource(contfrginbox);
			gcmMessageDataSource.open();
		}
		List<InboxMessage> gMessagesList =gcmMessageDataSource.getinb();
		inboxList.clear();
		inboxList.addAll(gMessagesList);
        
        	adapter = new TansAdapter(contfrginbox, inboxList);
			
			ListView01.setAdapter(adapter);
			
			adapter.notifyDataSetChanged();
			
			
			
			btndelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getInfoDialog();
				}
			});
			
			
        
        return rootView;
    }
	
	
	
	
	/**
	 * Because the dialog is non-cancellable, the back key cannot close it and only its two buttons
	 * can.
	 */
	private void getInfoDialog() {
		  
		final Dialog dialog2 = new Dialog(contfrginbox);
		 dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView title = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		title.setText("Delete?");
		TextView msgg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		msgg.setText("Are you sure want to Delete Records?.");
		msgg.setMovementMethod(new ScrollingMovementMethod());
		// OK Button
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setText("Delete");
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
				
				try{
					
				
				
				 // inboxList is reused as scratch space and briefly holds the to-delete set, which
				 // can differ from the displayed rows, until the reload below.
				 List<InboxMessage> gMessagesListdel =gcmMessageDataSource.getinbdelete();
					
					inboxList.clear();
					inboxList.addAll(gMessagesListdel);
					
				for(int de=0; de<inboxList.size();de++){
					
					InboxMessage ryt = inboxList.get(de);
					
					
					int id1 = ryt.getIdinb();
					
					// A failed delete is caught per id, so the loop moves on to the next record
					// instead of stopping.
					try{
						
						gcmMessageDataSource.deletemsginb(id1);
						
					}catch(Exception e){
						
						e.printStackTrace();
					}
				}
				List<InboxMessage> gMessagesList =gcmMessageDataSource.getinb();
				inboxList.clear();
				inboxList.addAll(gMessagesList);
				
				
				
					adapter.notifyDataSetChanged();
					
				}catch(Exception e){
					
					e.printStackTrace();
					System.out.println("error to delete all records");
					
					
					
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
	
	

	public class TansAdapter extends BaseAdapter {

		private Context context;
		private List<InboxMessage> translst11;
		private LayoutInflater inflater;
		

		public TansAdapter(Context homeScreenActivity,List<InboxMessage> translst) {

			context = homeScreenActivity;
			translst11 = translst;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return translst11.size();
		}

		/**
		 * Returns the position, not the message, so code that needs the InboxMessage must index
		 * inboxList.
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
			
		}

		/**
		 * The holder is stored on the adapter and reassigned on every getView, so it only
		 * describes the row currently being bound.
		 */
		private ViewHolder holder;
		
		
	

		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			

			// A new row is inflated and its four TextViews are looked up once and cached in the
			// tag. Recycled rows reuse them from there.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.inboxrow, parent,false);

				 holder = new ViewHolder();

				holder.row00 = (TextView) convertView.findViewById(R.id.txtrowdate);
				holder.row11 = (TextView) convertView.findViewById(R.id.txtrowmenu);
				holder.row22 = (TextView) convertView.findViewById(R.id.txtrowrequest);
				holder.row33 = (TextView) convertView.findViewById(R.id.txtrowresponse);
				

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			
			
			
			InboxMessage rm = translst11.get(position);

			// The "" + prefix makes a null field show as the text "null" instead of throwing.
			holder.row00.setText("" + rm.getDatetimeinb());	
			holder.row11.setText("" + rm.getMenuinb());	
			holder.row22.setText("" + rm.getReqformateinb());
			holder.row33.setText("" + rm.getResponseinb());

			
			
			
			
			
			
			return convertView;
			
		}

	}
	
}
