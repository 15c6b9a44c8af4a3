/*
 * Runs a background thread that, every five seconds, takes each pending request row from the local
 * database, sends its URL as an HTTP GET and files the reply. A usable reply is written into the
 * inbox rows that share the request's reference. Depending on the request's mode and keywords, it
 * is then saved as a new response row or used to settle existing ones, and the pending row is
 * deleted with a sound and a dialog on the UI thread. Rows that get no usable reply are deleted
 * and marked timed out once they are five minutes old. The service is started, not bound: onStart
 * launches the thread once and onDestroy interrupts it.
 */
package com.ralvonix.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyService extends Service {
	/**
	 * Guards onStart so the single thread object is started only once, and keeps the worker loop
	 * alive while it is true.
	 */
	public boolean isRunning = false;
	private MyThread mythread;
	/**
	 * Opened lazily on the worker thread with the activity's static context, and closed only when
	 * the thread's sleep is interrupted.
	 */
	public GcmMessageDataSource gcmMessageDataSource;
	/**
	 * Working lists reused on every pass: each is cleared and refilled from a database query just
	 * before it is read, so it holds only the latest query's rows.
	 */
	public LinkedList<GcmMessage> pendingList = new LinkedList<GcmMessage>();
	public LinkedList<ResponseMessage> responseList = new LinkedList<ResponseMessage>();
	public LinkedList<InboxMessage> inboxList = new LinkedList<InboxMessage>();

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service runs only through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The thread object is created once per service instance but started only in onStart.
		mythread = new MyThread();
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		// Only a thread that was started is interrupted; the worker's catch around its sleep
		// handles the stop.
		if (isRunning) {
			try {
				mythread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Repeated start requests arrive here while the thread runs; the flag keeps Thread.start
		// from being called a second time on the same object, which would throw.
		if (!isRunning) {
			isRunning = true;
			mythread.start();
		}
	}

	class MyThread extends Thread {
		static final long DELAY = 5000; // tempo e 5 segundo

		@Override
		public void run() {

			while (isRunning) {

				try {
					// The data source is created on the first pass rather than in onCreate, using
					// MainActivity.contMain, which must already be set when the thread runs.
					if (gcmMessageDataSource == null) {
						gcmMessageDataSource = new GcmMessageDataSource(
								MainActivity.contMain);
						gcmMessageDataSource.open();
					}
					List<GcmMessage> gMessagesList = gcmMessageDataSource
							.getAll();

					pendingList.clear();
					pendingList.addAll(gMessagesList);

					for (int j = 0; j < pendingList.size(); j++) {
						GcmMessage gm = pendingList.get(j);
						final int pendingId = gm.getId();
						String newUrl = gm.getUrl();
						String msg;
						String s = newUrl.trim();
						try {

							msg = CustomHttpClient.executeHttpGet(s);
							// a null response throws here and is treated as "Error"
							msg.equalsIgnoreCase("");
						} catch (Exception e) {
							msg = "Error";
							e.printStackTrace();

						}

						// Markup and entities in the reply are reduced to plain text and trimmed
						// before any keyword test, so the tests see only the visible text.
						msg = Html.fromHtml(msg).toString().trim();
						// The full cleaned reply is captured here for the dialog, so shortening
						// msg later in the SUSPENSE branch does not change what the user sees.
						final String responseMsg = msg;

						// A NO MATCHING DATA reply, like a connection error, leaves the pending
						// row in place, so it is requested again on the next pass until it
						// expires.
						if (msg.contains("NO MATCHING DATA")) {
							// Nothing to do.
						} else {
							// saving valid responses.

							if (msg.equalsIgnoreCase("Error")) {
								((Activity) MainActivity.contMain)
										.runOnUiThread(new Runnable() {
											// Toasts must be shown from the UI thread, so the
											// message is posted through the activity.
											public void run() {
												// A server reply whose whole text is error, in any
												// case, is treated the same as a failed request.
												Toast.makeText(
														MainActivity.contMain,
														"Server Connection Error.",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							} else {
								if (gcmMessageDataSource == null) {
									gcmMessageDataSource = new GcmMessageDataSource(
											MainActivity.contMain);
									gcmMessageDataSource.open();
								}
								// Inbox rows are linked to the request by its pending reference in
								// the refinb column, and each one gets the full reply text.
								String refid = gm.getPending();
								String whereClause = "refinb = ?";
								String[] whereArgs = new String[] { refid };
								List<InboxMessage> inboxMessages = gcmMessageDataSource
										.getinbfilter(whereClause, whereArgs);
								inboxList.clear();
								inboxList.addAll(inboxMessages);
								// An empty result only skips the update; a request with no inbox
								// rows is still filed and deleted.
								if (inboxList.size() >= 1) {
									for (int i = 0; i < inboxList
											.size(); i++) {
										InboxMessage im = inboxList
												.get(i);
										final int gtid = im.getIdinb();
										try {
											gcmMessageDataSource
													.updatemsginb(gtid, msg);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}

								// A mobile of NA skips all response bookkeeping; the inbox update
								// above and the deletion below still happen.
								if (!gm.getMobile().equalsIgnoreCase("NA")) {

									// TRANSFER requests are saved with TRANSFER as their status,
									// whatever the reply says.
									if (gm.getMode().equalsIgnoreCase(
											"TRANSFER")) {
										gcmMessageDataSource
												.save1(gm.getDateTime(),
														gm.getReqformate(),
														gm.getMobile(),
														gm.getAmount(),
														"TRANSFER", msg);
									} else if (gm.getMode().equalsIgnoreCase(
											"SUSPENSE")) {

										// Only the text before the first semicolon is kept for
										// matching and storing. For example, ok CONF;ref 12
										// becomes ok CONF, and a reply that is just ; splits into
										// an empty array, which the length check guards against.
										if (msg.contains(";")) {
											String[] pt;
											pt = msg.split(";");
											if (pt.length >= 1) {
												msg = pt[0];
											}
										}

										final String pendingMode = gm.getMode();
										final String pendingMobile = gm.getMobile();
										final String pendingAmount = gm.getAmount();

										// CONF is contained in CONFIRM, so any reply containing
										// CONF counts as a confirmation; it is tested before
										// failure, so a reply with both words marks rows SUCCESS.
										if (msg.toUpperCase().contains(
												"CONFIRM")
												|| msg.toUpperCase().contains(
														"CONF")) {
											// Every saved response whose mode, mobile and amount
											// all match is marked SUCCESS, not just one. In this
											// branch pendingMode is always "SUSPENSE".
											List<ResponseMessage> responseMessages = gcmMessageDataSource
													.get1();

											responseList.clear();
											responseList
													.addAll(responseMessages);

											for (int i = 0; i < responseList
													.size(); i++) {
												ResponseMessage rm = responseList
														.get(i);
												String md = rm.getMode1();
												String mo = rm.getMobile1();
												String am = rm.getAmount1();
												if (pendingMode
														.equalsIgnoreCase(md)
														&& pendingMobile.equalsIgnoreCase(mo)
														&& pendingAmount.equalsIgnoreCase(am)) {
													int getid = rm.getId1();
													try {
														gcmMessageDataSource
																.updatemsg1(
																		getid,
																		"SUCCESS",
																		msg);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}

										} else if (msg.toUpperCase().contains(
												"FAILURE")
												|| msg.toUpperCase().contains(
														"FAIL")
												|| msg.toUpperCase().contains(
														"FAILED")) {
											// FAIL also covers FAILURE and FAILED, so any reply
											// containing FAIL marks matching rows FAILED; a reply
											// with neither word leaves them unchanged.
											List<ResponseMessage> responseMessages = gcmMessageDataSource
													.get1();

											responseList.clear();
											responseList
													.addAll(responseMessages);

											for (int i = 0; i < responseList
													.size(); i++) {
												ResponseMessage rm = responseList
														.get(i);
												String md = rm.getMode1();
												String mo = rm.getMobile1();
												String am = rm.getAmount1();
												if (pendingMode
														.equalsIgnoreCase(md)
														&& pendingMobile.equalsIgnoreCase(mo)
														&& pendingAmount.equalsIgnoreCase(am)) {
													int getid = rm.getId1();
													try {
														gcmMessageDataSource
																.updatemsg1(
																		getid,
																		"FAILED",
																		msg);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}

										}

									} else {
										// normal
										// messages
										if (msg.toUpperCase().contains(
												"CONFIRM")) {
											// In normal mode only CONFIRM counts as success, and
											// the tests run in order, so a reply containing both
											// CONFIRM and FAIL is saved as SUCCESS.
											gcmMessageDataSource.save1(
													gm.getDateTime(),
													gm.getReqformate(),
													gm.getMobile(),
													gm.getAmount(), "SUCCESS",
													msg);
										} else if (msg.toUpperCase().contains(
												"FAILURE")
												|| msg.toUpperCase().contains("FAIL")
												|| msg.toUpperCase().contains("FAILED")) {
											gcmMessageDataSource.save1(
													gm.getDateTime(),
													gm.getReqformate(),
													gm.getMobile(),
													gm.getAmount(), "FAILED",
													msg);
										} else if (msg.toUpperCase().contains(
												"NOT ACCEPTED")) {
											gcmMessageDataSource.save1(
													gm.getDateTime(),
													gm.getReqformate(),
													gm.getMobile(),
													gm.getAmount(), "FAILED",
													msg);
										} else if (msg.toUpperCase().contains(
												"NOT ALLOWED")) {
											gcmMessageDataSource.save1(
													gm.getDateTime(),
													gm.getReqformate(),
													gm.getMobile(),
													gm.getAmount(), "FAILED",
													msg);
										} else if (msg.toUpperCase().contains(
												"WRONG")) {
											gcmMessageDataSource.save1(
													gm.getDateTime(),
													gm.getReqformate(),
													gm.getMobile(),
													gm.getAmount(), "FAILED",
													msg);
										} else if (msg.toUpperCase().contains(
												"UNABLE")) {
											gcmMessageDataSource.save1(
													gm.getDateTime(),
													gm.getReqformate(),
													gm.getMobile(),
													gm.getAmount(), "FAILED",
													msg);
										} else if (msg.toUpperCase().contains(
												"ERROR")) {
											// Exact error replies were handled earlier, so this
											// catches only longer replies that mention ERROR.
											gcmMessageDataSource.save1(
													gm.getDateTime(),
													gm.getReqformate(),
													gm.getMobile(),
													gm.getAmount(), "FAILED",
													msg);
										} else {
											// A reply matching none of the keywords above is saved
											// with SUSPENSE status.
											gcmMessageDataSource.save1(
													gm.getDateTime(),
													gm.getReqformate(),
													gm.getMobile(),
													gm.getAmount(), "SUSPENSE",
													msg);
										}
									}
								}
								try {
									// The pending row is deleted only after its reply is filed; a
									// failed delete is only logged, so the row would be fetched
									// and requested again on the next pass.
									gcmMessageDataSource.deletemsg(pendingId);
								} catch (Exception e) {
									e.printStackTrace();
								}
								((Activity) MainActivity.contMain)
										.runOnUiThread(new Runnable() {
											public void run() {
												try {
													// The notification sound is optional: any failure
													// getting or playing it is ignored, so the dialog
													// still appears.
													Ringtone r = RingtoneManager
															.getRingtone(
																	MainActivity.contMain,
																	Settings.System.DEFAULT_NOTIFICATION_URI);
													r.play();
												} catch (Exception e) {
													// do nothing
												}
												getInfoDialog(responseMsg);
											}
										});
								// An answered row is settled: the expiry below must not overwrite its
								// inbox rows.
								continue;
							}
						}
						// The expiry check runs for every row still unanswered on this pass.
						try {

							String dt = gm.getDateTime();

							// The current time is formatted and parsed back with the stored
							// pattern, so both values drop milliseconds and use the same time zone
							// before subtracting.
							SimpleDateFormat format = new SimpleDateFormat(
									"dd-MM-yyyy HH:mm:ss");
							String dateTime = format.format(new Date());
							Date dateOne = format.parse(dateTime);
							// A stamp not in dd-MM-yyyy HH:mm:ss form throws here; the outer catch
							// logs it, and the row is neither expired nor deleted.
							Date dateTwo = format.parse(dt);
							// abs makes the age positive even for a stamp in the future. Example:
							// a row stamped 10:00:00 and checked at 10:04:59 the same day gives
							// 299000 ms, which truncates to 4 minutes, so the row is kept; at
							// 10:05:00 it gives 5 and expires.
							long timeDiff = Math.abs(dateOne.getTime()
									- dateTwo.getTime());

							long minutes = TimeUnit.MILLISECONDS
									.toMinutes(timeDiff);

							String refid = gm.getPending();
							String whereClause = "refinb = ?";
							String[] whereArgs = new String[] { refid };
							List<InboxMessage> inboxMessages = gcmMessageDataSource
									.getinbfilter(whereClause, whereArgs);
							inboxList.clear();
							inboxList.addAll(inboxMessages);

							// At five minutes the row is removed and its inbox rows are
							// overwritten with the timeout text.
							if (minutes >= 5) {
								try {
									// The row is deleted before its inbox rows are rewritten; if
									// the delete throws, the rewrite is skipped on this pass.
									gcmMessageDataSource.deletemsg(pendingId);

									if (inboxList.size() >= 1) {
										for (int i = 0; i < inboxList
												.size(); i++) {
											InboxMessage im = inboxList
													.get(i);
											final int gtid = im.getIdinb();
											try {
												gcmMessageDataSource
														.updatemsginb(gtid,
																"Expired. Time Out.");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					// The pause comes after the whole batch, so a slow batch pushes the next pass
					// back further.
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					// Clearing the flag makes the while test fail, so the thread exits and
					// releases its database.
					isRunning = false;
					gcmMessageDataSource.close();
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Builds a one-button dialog showing the reply. It touches UI objects, so callers post it to
	 * the UI thread, and the system-alert window type lets it show on top of application windows.
	 */
	private void getInfoDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				MainActivity.contMain);
		dialog.setTitle("Response.");
		dialog.setMessage(msg);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = dialog.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}
}
