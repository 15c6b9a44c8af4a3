/*
 * Defines the preference keys, gateway URL templates and mutable globals that the fragments share,
 * plus a comma-joining helper. The settings screen writes and reads the server, user, password and
 * auth keys, and each fragment sets pagepos when its view is created.
 */
package com.ralvonix.communication;

public class Apputils {
	
	
	
	public static final String MODE_PREFERENCE = "modevalue";
	public static final String SERVERNO_PREFERENCE = "serverno";
	public static final String USERID_PREFERENCE = "userid";
	public static final String PASSWORD_PREFERENCE = "password";
	public static final String AUTHNO_PREFERENCE = "authno";
	public static final String GATEWAY_NUMBER_PREFERENCE = "gatewaynumber";
	public static final String GATEWAY_NUMBERS_LIST_PREFERENCE = "all_gatewaynumbers";
	public static final String GTALK_USERID_PREFERENCE = "gtalkuser";
	public static final String GTALK_PASSWORD_PREFERENCE = "gtalkpass";
	
	

	public static final String FB_USERID_PREFERENCE = "fbuser";
	public static final String FB_PASSWORD_PREFERENCE = "fbpass";
	public static final String FB_RECIPIENT_PREFERENCE = "fbrecipient";
	
	public static final String GTALK_RECIPIENT_PREFERENCE = "gtalkrecipient";
	
	public static String GTALK_ID = "chat.user@mail.example";
	public static String FB_ID = "Sample Chat";
	
	/**
	 * This global is overwritten in each fragment's onCreateView (8 for the inbox, 4 for
	 * settings), so it holds the value for the screen created last.
	 */
	public static int pagepos = 0;
	
	public static String SERVER_NO = "5550100000";
	
	/**
	 * The angle-bracket tokens are literal slots, and nothing in this class fills them in.
	 */
	public static final String PASS_PARAMETERS = "userid=<uid>&password=<pass>&authno=<auth>&reqcommand=<msg>&sourceref=<sref>";
	public static final String REQUEST_URL_PARAMETERS = "http://gateway.example/requestform.aspx?";
	public static final String RESPONSE_URL_PARAMETERS = "http://gateway.example/responseform.aspx?";
	
	 public static final String REMEMBERME_PREFERENCE = "rememberme";
	 public static String GATEWAY_Status_PREFERENCE = "gatewayststusnumber";
	 
		/**
		 * Keeps only non-null, non-empty entries. {"a", "", null, "b"} yields "a,b" and an empty
		 * array yields "". A null array throws.
		 */
		public static String arrayToString(String[] numbers)
		{
			StringBuilder builder = new StringBuilder();
			for(int i=0; i<numbers.length; i++)
			{ 
				if(i==0){
					
					if(numbers[i]!=null && !numbers[i].equals("")){
					builder.append(numbers[i]);
					
				}
				}else{
					if(numbers[i]!=null && !numbers[i].equals("")){
					// Whether to add a comma depends on what the builder already holds, not on i,
					// so a blank first entry never produces a leading comma.
					builder.append((builder.length()>0 ? "," : "")+numbers[i]);
				}
					
				}
			}
			
			return builder.toString();
		}
		
}
