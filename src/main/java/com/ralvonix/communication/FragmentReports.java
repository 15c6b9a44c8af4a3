/*
 * Shows stored transaction reports in a list, lets the user delete them, and re-sends a status
 * request for a pending transaction over HTTP. onCreateView opens the shared static data source
 * once, copies its rows into responseList and binds that list to TansAdapter. Later reloads refill
 * the same list and call notifyDataSetChanged. Rows whose mode is SUSPENSE show a button that
 * calls doRequest, which waits briefly on a worker thread and then, on the handler's thread,
 * builds and sends the request and records the result. Every outcome is reported through a dialog.
 */
package com.ralvonix.communication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class FragmentReports extends SherlockFragment{	
	/**
	 * The adapter holds this same list object, so it is always refilled in place and never
	 * replaced; that keeps the adapter's reference valid across reloads.
	 */
	public LinkedList<ResponseMessage> responseList = new LinkedList<ResponseMessage>();
    private TansAdapter adapter;
    private View rootView;
    private Context contfrgreport;
    /**
     * Static, so all fragment instances share one open data source; whichever path first finds it
     * null creates and opens it.
     */
    static GcmMessageDataSource gcmMessageDataSource;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        this.rootView = inflater.inflate(R.layout.frgmntreports, container, false);    
        contfrgreport=MainActivity.contMain;
        Apputils.pagepos=3;
        final ListView ListView01 = (ListView) rootView.findViewById(R.id.ListView01);
        Button btndelete = (Button) rootView.findViewById(R.id.btndelete);
    	if(gcmMessageDataSource==null){
    		gcmMessageDataSource = new GcmMessageDataSource(contfrgreport);
    		gcmMessageDataSource.open();
    	}
        // get1 supplies the rows for display; clearing before addAll keeps a re-created view from
        // listing rows twice.
        List<ResponseMessage> gMessagesList = gcmMessageDataSource.get1();
        responseList.clear();
        responseList.addAll(gMessagesList);
        adapter = new TansAdapter(contfrgreport, responseList);
        ListView01.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        btndelete.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				getInfoDialog();					
			}
		});
        return rootView;
     
    } private void getInfoDialog() {
    	// Confirmation dialog for bulk deletion; Cancel only dismisses it, so nothing is removed
    	// unless Delete is pressed.
    	final Dialog dialog2 = new Dialog(contfrgreport);
        final Window window = dialog2.getWindow();
        // requestFeature has to run before setContentView, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.customdialog);
        dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView textW = (TextView) dialog2.findViewById(R.id.textViewtitle1);
        textW.setText("Delete?");
        TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
        textmsg.setText("Are you sure want to Delete Records?.");
        textmsg.setMovementMethod(new ScrollingMovementMethod());
        // Not cancelable, so only the two buttons can close it.
        dialog2.setCancelable(false);
        Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
        buttonOK.setText("Delete");
        buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { dialog2.dismiss();
				
				try{
					// get1delete supplies the rows to remove, each is deleted by its id1, and get1
					// then reloads what remains so the list matches the database afterwards.
					List<ResponseMessage> gMessagesList = gcmMessageDataSource.get1delete();
            		responseList.clear();
            		responseList.addAll(gMessagesList);
					for(int i=0;i<responseList.size();i++){   							
					ResponseMessage ryt = responseList.get(i);
					int id1 = ryt.getId1();
							// The per-row try lets one failed delete be logged without stopping
							// the remaining deletions.
							try{						
								gcmMessageDataSource.deletemsg1(id1);
							}catch (Exception e) { e.printStackTrace();
							}
					}
					List<ResponseMessage> gMessagesList1 = gcmMessageDataSource.get1();
            		responseList.clear();
            		responseList.addAll(gMessagesList1);
            		adapter.notifyDataSetChanged();
				}catch(Exception e){							
					e.printStackTrace();
				}		
			}
		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setText("Cancel");
		buttonCancel.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(View v) { dialog2.dismiss(); }
		});
		dialog2.show();
	}
    /**
     * Shows a progress dialog and starts a thread that posts back to the handler, so the request
     * itself runs in handleMessage after a short delay.
     */
    private void doRequest(final String message, final String mobile, final String amount) throws Exception{
  	  final ProgressDialog progressDialog = new ProgressDialog(contfrgreport, R.style.MyTheme);
  	  progressDialog.setMessage("Please Wait...");
  	  progressDialog.show();
  	  Thread thread = new Thread() {
  	  // As a field initialiser of the anonymous Thread, this Handler is built on the thread that
  	  // calls doRequest and binds to that thread's Looper, so handleMessage runs there rather than
  	  // on the worker.
  	  private Handler grpmessageHandler2 = new Handler() {
  		  	@Override public void handleMessage(Message grpmsg2) { super.handleMessage(grpmsg2);
  			switch(grpmsg2.what){
  			case 2:
  				SharedPreferences sharedPrefsrr = 
						PreferenceManager.getDefaultSharedPreferences(contfrgreport);
  				// Mode defaults to 1 when unset, which refuses the request with an info dialog;
  				// only mode 2 sends anything, and modes 1, 3, 4 and 5 just show a message and
  				// dismiss the progress dialog.
  				int mode = sharedPrefsrr.getInt(Apputils.MODE_PREFERENCE, 1);					
					if(mode==1){
						getInfoDialog("You can not get Status from SMS Mode.");
						progressDialog.dismiss();
					}else if(mode==2){
						SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgreport);
						String usrid = sharedPrefsdd.getString(Apputils.USERID_PREFERENCE, "");
						String pass = sharedPrefsdd.getString(Apputils.PASSWORD_PREFERENCE, "");
						String authno = sharedPrefsdd.getString(Apputils.AUTHNO_PREFERENCE, "");						
						// One srcRef is used in both URLs and both saved records, which ties them
						// together.
						final String srcRef = genSrcRef();
						String urlparameter = Apputils.REQUEST_URL_PARAMETERS;
						String parameter = Apputils.PASS_PARAMETERS;								
						// User-supplied values are escaped with Uri.encode; srcRef goes in as-is
						// because genSrcRef only produces digits.
						parameter = parameter.replace("<msg>", Uri.encode(message));
						parameter = parameter.replace("<uid>", Uri.encode(usrid))
									.replace("<pass>", Uri.encode(pass))
									.replace("<auth>", Uri.encode(authno))
									.replace("<sref>", srcRef);
						String res = "";
						try{								  
							res = CustomHttpClient.executeHttpGet(urlparameter + parameter);
						}catch (Exception e) { res = "Server Connection Error.";		  
						e.printStackTrace();	
						}
						// Strips HTML markup and decodes entities so the contains check sees plain
						// text.
						res = Html.fromHtml(res).toString();
						if(res.contains("REQUEST OK")){
							String urlparameter2 = Apputils.RESPONSE_URL_PARAMETERS;
							String parameter2 = Apputils.PASS_PARAMETERS;
							// The response URL puts a literal "1" in the message placeholder and
							// fills the others exactly as the request URL does.
							parameter2 = parameter2.replaceAll("<msg>", "1");	
							parameter2 = parameter2.replace("<uid>", Uri.encode(usrid))
									.replace("<pass>", Uri.encode(pass))
									.replace("<auth>", Uri.encode(authno))
									.replace("<sref>", srcRef);
							final String finalurl = urlparameter2 + parameter2;
							// Get Date and Time
					  	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					  	    String dateTime = simpleDateFormat.format(new Date());									
							// Repeats the lazy open in case this runs before onCreateView has
							// created the shared source.
							if(gcmMessageDataSource==null){
								gcmMessageDataSource = new GcmMessageDataSource(MainActivity.contMain);
				        		gcmMessageDataSource.open();
					     	}
							// Stored as SUSPENSE, so this record will show the status button again
							// once the list is next loaded.
							gcmMessageDataSource.save(dateTime, finalurl, message, mobile, amount, "SUSPENSE", srcRef);
							gcmMessageDataSource.saveinb(dateTime,message, "Status", srcRef, "Pending");
							getInfoDialog("Your Request Submitted Successfully.");
						}else{
							getInfoDialog("" + res);								  
						}
						progressDialog.dismiss();
					}else if(mode==3){						
						getInfoDialog("You can not get Status from GTalk Mode.");
						progressDialog.dismiss();
					}else if(mode==4){						
						getInfoDialog("You can not get Status from WhatsApp Mode.");
						progressDialog.dismiss();
					}else if(mode==5){						
						getInfoDialog("You can not get Status from Facebook Mode.");
						progressDialog.dismiss();
					}
					break;
				default:break;}				
	    		}
	         }; 
             public void run () {
  			  // Sleeps 100 ms three times, about 300 ms in all; an interrupt ends the wait early,
  			  // but the message is still sent.
  			  int time_waited = 0;
  			  while (300 > time_waited) {
  				  try { sleep(100); time_waited += 100;}catch (InterruptedException e) { e.printStackTrace(); break; }
  			  } Message grpresp=Message.obtain();	                 		
  			  // what = 2 is the only case handleMessage acts on; the "text" entry in the bundle is
  			  // never read there.
  			  grpresp.what = 2;
  			  Bundle b = new Bundle();
  			  b.putString("text", "done");
  			  grpresp.setData(b);
  			  grpmessageHandler2.sendMessage(grpresp);
			  }};thread.start();
		}
    /**
     * Plain info dialog with the same layout as the delete confirmation; both of its buttons only
     * dismiss it.
     */
    private void getInfoDialog(String message) {
    	final Dialog dialog2 = new Dialog(contfrgreport);
        final Window window = dialog2.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.customdialog);
        dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView textW = (TextView) dialog2.findViewById(R.id.textViewtitle1);
        textW.setText("Info");
        TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
        textmsg.setText(message);
        textmsg.setMovementMethod(new ScrollingMovementMethod());
        dialog2.setCancelable(false);
        Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
        buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { dialog2.dismiss();		
			}
		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(View v) { dialog2.dismiss(); }
		});
		dialog2.show();
	}
    /**
     * nextInt(9999999) yields 0 to 9999998, so the result is 10000000 to 19999998 and always eight
     * digits; for example, a draw of 1234567 gives "11234567". Values are random, not unique.
     */
    public static String genSrcRef() {
    	Random rand = new Random(); 
  	  	int value = 10000000+rand.nextInt(9999999);  
  	  	return String.valueOf(value);
	}
    /**
     * Binds the fragment's responseList to myreportrow rows.
     */
    public class TansAdapter extends BaseAdapter{    	
    	private Context context;
	    private List<ResponseMessage> translst11;
	    private LayoutInflater inflater;	        
        public TansAdapter(Context homeScreenActivity, List<ResponseMessage> translst){
            context=homeScreenActivity;
            translst11 = translst;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Reads the shared list live, so the fragment's refills show up after
         * notifyDataSetChanged.
         */
        @Override public int getCount() { return translst11.size(); }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }        
        public class ViewHolder{
            public TextView row00,row11, row22, row33, row44;
            public Button btnstatus;
        }
        private ViewHolder holder; 
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v=convertView;
            // A null convertView means no recycled row is available, so one is inflated and its
            // views are cached in a tag; otherwise the cached holder is reused.
            if(v==null){
                v=inflater.inflate( R.layout.myreportrow, parent, false);	     	   	
                holder=new ViewHolder();
                holder.row00 = (TextView)v.findViewById(R.id.txtrow1);
                holder.row11 = (TextView)v.findViewById(R.id.txtrow2);
                holder.row22 = (TextView)v.findViewById(R.id.txtrow3);
                holder.row33 = (TextView)v.findViewById(R.id.txtrow4);
                holder.row44 = (TextView)v.findViewById(R.id.txtrow5);               
                holder.btnstatus = (Button) v.findViewById(R.id.btnstatus);              
                v.setTag(holder);
            }else{
                holder=(ViewHolder)v.getTag();}
            // Data is read by position each bind because a recycled row may have shown another
            // record.
            final ResponseMessage rm = translst11.get(position);
            holder.row00.setText(rm.getDateTime1() + "");
            holder.row11.setText(rm.getMobile1() + "");
            holder.row22.setText(rm.getAmount1() + "");
            holder.row33.setText(rm.getMode1() + "");
            holder.row44.setText(rm.getResponse1() + "");
            // The mode is matched case-insensitively; unmatched modes get a transparent
            // background, which also clears any colour left over from a recycled row.
            if(rm.getMode1().equalsIgnoreCase("SUSPENSE")){
        		holder.row33.setBackgroundColor(Color.parseColor("#FFD966"));
        	}else if(rm.getMode1().equalsIgnoreCase("SUCCESS")){
        		holder.row33.setBackgroundColor(Color.parseColor("#00FF00"));
        	}else if(rm.getMode1().equalsIgnoreCase("FAILED")){
        		holder.row33.setBackgroundColor(Color.parseColor("#EA9999"));
        	}else if(rm.getMode1().equalsIgnoreCase("TRANSFER")){
        		holder.row33.setBackgroundColor(Color.parseColor("#00FFFF"));
        	}else{
        		holder.row33.setBackgroundColor(Color.TRANSPARENT);
        	}
            // Only SUSPENSE rows offer a status request, and the button is hidden again when a
            // recycled row is reused for another mode.
            if(rm.getMode1().equalsIgnoreCase("SUSPENSE")){
            	holder.btnstatus.setVisibility(View.VISIBLE);
            }else{
            	holder.btnstatus.setVisibility(View.GONE);
            }
            // Watch for button clicks.
            holder.btnstatus.setOnClickListener(new OnClickListener() {
        		public void onClick(View v) {
        			// The listener is replaced on every bind so it captures this row's rm; the
        			// request text is "CR" followed by the row's mobile value.
        			String me = "CR"+rm.getMobile1();
        			try{
        				doRequest(me,rm.getMobile1(),rm.getAmount1());
        			}catch(Exception e){
        				e.printStackTrace();
        				// This only covers exceptions thrown while doRequest is being set up; the
        				// outcome of the request itself is reported through dialogs.
        				Toast.makeText(contfrgreport, "Error in sending request." , Toast.LENGTH_LONG).show();
        			}
                    
                }
        	});		
            return(v);
        }    	
    }	
}
