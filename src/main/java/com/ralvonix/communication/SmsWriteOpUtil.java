/*
 * Both methods go through AppOpsManager with the app's own uid and package name; the setter writes
 * the mode, then reads it back through the checker to report the outcome.
 */
package com.ralvonix.communication;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * Reads and sets the WRITE_SMS app-op, which on API 19+ decides whether a non-default SMS app may
 * write into the SMS inbox.
 */
public class SmsWriteOpUtil {

	private static final String OP_WRITE_SMS = "android:write_sms";

	public static boolean isWriteEnabled(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// checkOpNoThrow returns a mode instead of throwing; anything but MODE_ALLOWED, such as
		// MODE_IGNORED or MODE_DEFAULT, reads as false.
		return appOps.checkOpNoThrow(OP_WRITE_SMS, context.getApplicationInfo().uid,
				context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * Returns whether the op now stands as asked; false where the system refuses the change.
	 */
	public static boolean setWriteEnabled(Context context, boolean enabled) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		try {
			appOps.setMode(OP_WRITE_SMS, context.getApplicationInfo().uid, context.getPackageName(),
					enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
		} catch (SecurityException e) {
			// Refused, so the mode stays as it was.
			return false;
		}
		return isWriteEnabled(context) == enabled;
	}
}
