/*
 * Downloads files over HTTP into a local directory while a progress dialog shows the name, size,
 * speed, time left and percent. Each start method resets the shared flags and posts to the handler
 * to build and show the dialog. From there it starts a worker thread that calls downloadInternal
 * once per item, dismisses the dialog and reports through the DownloadComplete callback.
 * downloadInternal reads the Content-Length, resumes from any existing .tmp file and fetches the
 * rest in ranged chunks, renaming the .tmp file once the byte count matches. Progress, counters
 * and the cancel flag are fields shared by the worker and the handler's thread. The view fields
 * are set only when the dialog is built, so the worker starts only after the dialog is shown.
 */
package com.belrero.main.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Downloader {
	public static final String tag = "ActivityDownload";

	/**
	 * Set by cancelDownload or by the Yes button of the back-key prompt, and cleared by every
	 * start method; the read loops check it between reads and between chunks.
	 */
	private boolean downloadCancelled = false;
	/**
	 * True from a start call until the worker finishes, or until the user confirms the cancel
	 * prompt, even while the worker is still finishing a read.
	 */
	private boolean isDownloading = false;

	/**
	 * totalBytes counts bytes in the current .tmp file, including bytes resumed from an earlier
	 * run; fileSize is the Content-Length of the current item, -1 when the header is absent.
	 */
	private long totalBytes = 0, fileSize = 0;
	private long rangeStart = 0, rangeEnd = 0;
	/**
	 * Upper bound of one ranged request, 131072 bytes; a 413 reply halves the working chunk, and
	 * each successful chunk grows it back by 1024.
	 */
	private static final long MAX_CHUNK_SIZE = 128 * 1024;
	/**
	 * Minimum milliseconds between two progress refreshes.
	 */
	private static final int MAX_UPDATE_INTERVAL = 250;
	private Date m_lastUpdate;
	private String mFileTitle = "";
	
	/**
	 * List mode: the dialog title shows "(downloadCounter/downloadItemsSize)", and a failure on
	 * the last server does not set downloadCancelled, so the list moves on to the next item.
	 */
	private boolean isDownloadAllClicked = false;
	private int downloadCounter = 0;
	private int downloadItemsSize = 0;
	
	/**
	 * Dialog creation and every view update are posted here, so it must run on a thread allowed to
	 * show dialogs and touch these views.
	 */
	final Handler mHandler;
	private SpeedAverager m_averager;

	/**
	 * Holds the most recently built dialog; updateView and the cancel prompt buttons act on this
	 * field, not on the local copy the worker dismisses.
	 */
	private Dialog dialog;
	private Context context;
	DownloadComplete callback;
	
	/**
	 * Assigned only in getDownloadStatusDialog; resetView and updateView dereference them, so they
	 * must not run before a dialog has been built.
	 */
	private ProgressBar downloadProgressCircle, downloadProgress;
	private TextView tvFileName, tvFileSize, tvAvgSpeed, tvRemaining, tvPercent;
	
	public Downloader(Context context, Handler handler, DownloadComplete callback) {
		this.context = context;
		this.callback = callback;
		this.mHandler = handler;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void cancelDownload() {
		// Only raises the flag; the worker notices it after its current read, dismisses the dialog
		// and skips the result callback.
		downloadCancelled = true;
	}
	
	public class DownloadableItem{
		/**
		 * localPath is the target directory and is treated as "" when null; serverPath is relative
		 * to the base URL used by startDownloadingList.
		 */
		String localFile, localPath, serverPath, id;		
		public DownloadableItem( String localFileIn, String localPathIn, String serverPathIn, String idIn) {
			this.localFile = localFileIn;
			this.localPath = localPathIn;
			this.serverPath = serverPathIn;
			this.id = idIn;
		}
	}
	
	/**
	 * Downloads the items one at a time in list order on a single worker, under one dialog whose
	 * title counts through the list.
	 */
	public void startDownloadingList(String resolution,final ArrayList<DownloadableItem> list) {
		String[] tempServerUrls;
		isDownloadAllClicked=true;
		
		downloadItemsSize=list.size();
		
		// One-based, so the first title reads "(1/n)".
		downloadCounter = 1;
		downloadCancelled=false;
		isDownloading = true;
		
		String idCsvList="";
		for(DownloadableItem item:list){
			idCsvList+=item.id;
		}

		// Every item in the list is fetched relative to this one base URL.
		tempServerUrls = new String[]{"http://www.media-server.example"};
		
		final String[] serverUrls = tempServerUrls;

		(new Thread(new Runnable() {
			// This thread only posts to the handler; the dialog is created and shown on the
			// handler's thread, which then starts a second worker so the downloads do not block
			// it.
			public void run() {
				try {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.v("Action Download ALL", "Process starting.");
						final Dialog dialog_ = getDownloadStatusDialog();
						dialog_.show();
						(new Thread(new Runnable() {
							public void run() {
								for(DownloadableItem item:list){
									mFileTitle = item.localFile;
									String localPath = (item.localPath == null ? "" : item.localPath);
									resetView();
									boolean completed = downloadInternal(serverUrls, item.serverPath, item.localFile, localPath);
									// Success needs the byte count to equal a positive size; for
									// example, with no Content-Length the size is -1, the chunk
									// loop is skipped, and the item is reported as "Corrupt".
									if (completed && totalBytes == fileSize && fileSize!=-1 && fileSize!=0){
										callback.callback(true, "Downloaded", item.localFile, item.localPath);
									} else if(completed && !downloadCancelled) {
										callback.callback(false, "Corrupt", item.localFile, item.localPath);
									}
									// The last item ends the loop here, so the title never counts past n, e.g. "(4/3)".
									if(downloadCancelled || downloadCounter == downloadItemsSize) break;
									// Advance before updateView so the posted title shows the next
									// index; fileSize 0 and rate 0.0 give 0/0.0, which is NaN,
									// cast to 0, so the time left shows "00:00:00".
									downloadCounter++;
									updateView("",0, 0.0, 0.0);
								}
								dialog_.dismiss();
								isDownloading = false;
								Log.v(Downloader.tag, "Process ended.");
							}
						})).start();
					}
				});
				} catch (Exception e) {
				}
			}
		})).start();
	}
	
	
	/**
	 * Offline, the network error goes to the callback on the caller's thread and nothing starts.
	 */
	public void startDownloadingVideo(final String localFile, final String localPathIn, String resolution, final String serverPath) {
		
		String[] tempServerUrls;
		if(! isOnline()){
			callback.callback(false, AppState.AppResources.getString(R.string.MSG_ERROR_NETWORK), localFile, localPathIn);
			return;
		}else{
			tempServerUrls = new String[]{"http://www.media-server.example"};
		}
		final String[] serverUrls = tempServerUrls;
		isDownloadAllClicked=false;
		downloadCancelled=false;
		isDownloading = true;
		mFileTitle=localFile;
		
		(new Thread(new Runnable() {
			public void run() {
				try {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Log.v("Action Download", "Process starting.");
							final Dialog dialog_ = getDownloadStatusDialog();
							dialog_.show();
							Log.v("Action Download", "Dialog SHOWN");
							(new Thread(new Runnable() {
								public void run() {
									String localPath = (localPathIn == null ? "" : localPathIn);
									resetView();
									// The callback is invoked on this worker thread, not on the
									// handler's thread.
									boolean completed = downloadInternal(serverUrls, serverPath, localFile, localPath);

									dialog_.dismiss();
									isDownloading = false;
									if (!downloadCancelled && completed && totalBytes == fileSize && fileSize!=-1 && fileSize!=0)
										callback.callback(true, "Downloaded",localFile,localPath);
									else if(completed && !downloadCancelled)
										callback.callback(false, "Corrupt", localFile, localPath);
									Log.v(Downloader.tag, "Process ended.");
								}
							})).start();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})).start();

	}
	
	public void startDownloadingFile(final String localFile, final String localPathIn, final String serverPath) {
		if(! isOnline()){
			callback.callback(false, AppState.AppResources.getString(R.string.MSG_ERROR_NETWORK), localFile, localPathIn);
			return;
		}
		final String[] serverUrls = {serverPath.substring(0, serverPath.lastIndexOf("/"))};
		isDownloadAllClicked=false;
		downloadCancelled=false;
		isDownloading = true;
		mFileTitle=localFile;
		
		(new Thread(new Runnable() {
			public void run() {
				try {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Log.v("Action Download", "Process starting.");
							final Dialog dialog_ = getDownloadStatusDialog();
							dialog_.show();
							(new Thread(new Runnable() {
								public void run() {
									String localPath = (localPathIn == null ? "" : localPathIn);
									resetView();
									boolean completed = downloadInternal(serverUrls, serverPath.substring(serverPath.lastIndexOf("/") + 1), localFile, localPath);

									dialog_.dismiss();
									isDownloading = false;
									if (!downloadCancelled && completed && totalBytes == fileSize && fileSize!=-1 && fileSize!=0)
										callback.callback(true, "Downloaded",localFile,localPath);
									else if(completed && !downloadCancelled)
										callback.callback(false, "Corrupt", localFile, localPath);
									Log.v(Downloader.tag, "Process ended.");
								}
							})).start();
						}
					});
				} catch (Exception e) {
				}
			}
		})).start();

	}
	
	
	/**
	 * Builds a new dialog on each call, rebinding the view fields to it and storing it in the
	 * dialog field.
	 */
	private Dialog getDownloadStatusDialog(){ 																			//The dialog
		dialog = new Dialog(context);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.downloaddialog, null); 									//the downloaddialog layout file
		if (dialogView != null) {
			Log.v("getDownLoadStatus:", "view1 != Null"); 															//Log a Successful finding of the resource file
			//View dialogView, assume view is already bound to the downloaddialog layout, now assign layout components
			downloadProgressCircle = (ProgressBar) dialogView.findViewById(R.id.ProgressBar01);
			downloadProgress = (ProgressBar) dialogView.findViewById(R.id.progressbar);
			tvFileName = (TextView) dialogView.findViewById(R.id.tvVideos);
			tvFileSize = (TextView) dialogView.findViewById(R.id.tvSize);
			tvAvgSpeed = (TextView) dialogView.findViewById(R.id.tvSpeed);
			tvRemaining = (TextView) dialogView.findViewById(R.id.tvRemaining);
			tvPercent = (TextView) dialogView.findViewById(R.id.tvPercent);
		}
		dialog.setContentView(dialogView); 																						//set view within the dialog
		
		if(isDownloadAllClicked)
			dialog.setTitle( (context.getResources().getText(R.string.LBL_DOWNLOADSCR_DOWNLOADING)) + "\t(" + downloadCounter + "/" + downloadItemsSize + ")");
		else
			dialog.setTitle( (context.getResources().getText(R.string.LBL_DOWNLOADSCR_DOWNLOADING)) );
		
		// onKey returns false, so the back key's default handling still cancels this dialog while
		// the confirmation prompt is posted.
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog_local, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN prompts, so one back press asks once.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							final AlertDialog alert = builder.create();
							alert.setMessage(context.getResources().getText(R.string.MSG_DOWNLOADSCR_CANCEL_Q));
							alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getText(R.string.BTN_YES), new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog_local, int which) {
									// The worker sees the flag after its current read, stops, and
									// skips the result callback.
									downloadCancelled = true;
									isDownloading = false;
									dialog.dismiss();
								}
							});
							alert.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(R.string.BTN_NO), new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog_local, int which) {
									// The back press already closed the download dialog, so No
									// brings it back; cancelling the prompt does the same.
									dialog.show();
								}
							});
							alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									dialog.show();
								}
							});
							alert.show();
						}
					});
				}
				return false;
			}
		});
		Log.v("getDownloaderStatus():","RETURNING DIALOG VIEW")	;																//Log the return of the view
		return dialog; 																							//return the dialog view
	}

	/**
	 * Returns true when one server gets through without an exception, even if the user cancelled
	 * or fewer bytes arrived than expected. Returns false only when the last server fails with a
	 * malformed URL or another non-IO exception, which the callback then reports. The target is
	 * localPath + localFile, so localPath must be empty or end with a separator.
	 */
	boolean downloadInternal(String[] servers, String remoteFile, String localFile, String localPath) {
		// Local, so each call starts again at the full chunk size.
		long m_maxChunkSize = MAX_CHUNK_SIZE;

		HttpURLConnection connection = null;
		InputStream input = null;
		byte data[] = new byte[512];
		int count;

		FileOutputStream output = null;
		File filenametmp = null;
		// mkdirs creates every missing parent of the target directory.
		new File(localPath).mkdirs();

		Log.d(Downloader.tag, "Attempting to download:" + localFile);
		Log.d(Downloader.tag, "Downloading from: " + remoteFile);

		int numServers = servers.length;
		int counter = 0;
		Log.d(Downloader.tag, "Servers list: " + servers.toString());

		// Servers are tried in order; the first one that gets through the chunk loop without an
		// exception ends the method, and each caught exception moves on to the next.
		for (String server : servers) {
			Log.v(Downloader.tag, "Trying server: " + server);
			counter += 1;

			try {
				// Makes sure exactly one "/" joins the base URL and the remote name.
				if (!server.endsWith("/"))
					server = server + "/";
				URL m_url = new URL(server + remoteFile);
				Log.d("ActivityDownload:","m_url = " + m_url.toString());
				connection = (HttpURLConnection) m_url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.setConnectTimeout(5000);
				connection.connect();
				// This first request only learns the size; a 404 here surfaces as
				// FileNotFoundException, handled below as remote content not found.
				input = connection.getInputStream();
				// getContentLength returns an int and gives -1 when the length is unknown or above
				// Integer.MAX_VALUE.
				fileSize = connection.getContentLength();
				String contLength = connection.getHeaderField("content-length");
				Log.d(Downloader.tag,"Size from header:  "+ contLength);
				Log.d(Downloader.tag,"Total File Size from Get content length method:" + String.valueOf(fileSize)) ;

				connection.getResponseCode();
				m_averager = new SpeedAverager(10);
				new File(localPath).mkdir();

				// Resume: with 300000 bytes already in the .tmp file and fileSize 500000, the
				// first range asked for is bytes=300000-431072.
				filenametmp = new File(localPath + localFile + ".tmp");
				long previousBytes = filenametmp.length();
				totalBytes = previousBytes;
				Log.v(Downloader.tag,"Downloaded File Size:" + String.valueOf(totalBytes));
				connection.disconnect();
				// A size below 1 only logs; the chunk loop then never runs, so the method returns
				// true without a rename.
				if(fileSize < 1){
					Log.d(Downloader.tag, "Error, video file does not exist.");
				}
				// If there has been a previous (failed download) append to it
				// otherwise create a new one.
				output = new FileOutputStream(filenametmp, true);
				// Speed is measured from here and excludes previousBytes, so it reflects only this
				// session.
				Date startTime = Calendar.getInstance().getTime();
				m_lastUpdate=Calendar.getInstance().getTime();
				while (!downloadCancelled && totalBytes < fileSize && !downloadCancelled) {

					// The web server may return a 'too large' error. The call
					// to getResponseCode
					// triggers the error so it must be made before InputStream
					// read executes.
					connection = (HttpURLConnection) m_url.openConnection();
					// Range ends are inclusive: with fileSize 200000, the first request is
					// bytes=0-131072 (131073 bytes), the next bytes=131073-200000, which a server
					// clamps to 68927 bytes, totalling 200000.
					rangeStart = totalBytes;
					rangeEnd = Math.min(fileSize, rangeStart + m_maxChunkSize);
					Log.v(Downloader.tag, "Range:  start:" + String.valueOf(rangeStart) + ",end:"+ String.valueOf(rangeEnd));
					connection.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
					connection.setDoInput(true);
					connection.setDoOutput(false);
					connection.setRequestMethod("GET");
					connection.connect();
					int errorCode = connection.getResponseCode();

					if (errorCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
						Log.v(Downloader.tag,"Chunk was too large, attempting a smaller chunk.");
						// totalBytes is unchanged, so the next pass retries the same start with
						// half the chunk, for example 131072 to 65536.
						m_maxChunkSize /= 2;
					} else {
						// A server that ignores Range sends the whole file (200), so the file starts over.
						if (errorCode == HttpURLConnection.HTTP_OK && totalBytes > 0) {
							output.getChannel().truncate(0);
							totalBytes = 0;
						}
						input = connection.getInputStream();

						// The cancel flag is checked after each read, so data read after a cancel
						// is dropped before it is written.
						while ((count = input.read(data)) != -1 && !downloadCancelled) {
							totalBytes += count;
							output.write(data, 0, count);
							updateProgress(localFile, startTime, totalBytes,previousBytes, fileSize);
						}
						// After one halving to 65536, sixty-four successful chunks restore the
						// full 131072.
						if (m_maxChunkSize < MAX_CHUNK_SIZE)
							m_maxChunkSize += 1024;
						input.close();
						output.flush();
					}
					connection.disconnect();
				}
			} catch (MalformedURLException exception) {
				// Only the last server reports to the callback; earlier failures are just logged.
				// Outside list mode the cancel flag is also set, so the caller skips its own
				// result callback.
				if (counter >= numServers) {
					if(!isDownloadAllClicked)
						downloadCancelled = true;
					callback.callback(false, context.getResources().getText(R.string.MSG_ERROR_REMOTECONTENTNOTFOUND).toString(),localFile,localPath);
					return false;
				}
				Log.e(Downloader.tag, "MalformedURLException Error:" + exception.getMessage());
				exception.printStackTrace();
				continue;
			} catch (FileNotFoundException exception) {
				// On the last server, continue leaves the loop, so the method still returns false
				// at the end.
				if (counter >= numServers) {
					if(!isDownloadAllClicked)
						downloadCancelled = true;
					callback.callback(false, context.getResources().getText(R.string.MSG_ERROR_REMOTECONTENTNOTFOUND).toString(),localFile,localPath);
				}
				Log.e(Downloader.tag, "FileNotFoundException Error:" + exception.getMessage());
				exception.printStackTrace();
				continue;
			} catch (IOException exception) {
				if (counter >= numServers) {
					if(!isDownloadAllClicked)
						downloadCancelled = true;
					callback.callback(false, context.getResources().getText(R.string.MSG_ERROR_NETWORK).toString(),localFile,localPath);
				}
				Log.e(Downloader.tag, "IOException Error:" + exception.getMessage());
				exception.printStackTrace();
				continue;
			} catch (Exception exception) {
				if (counter >= numServers) {
					if(!isDownloadAllClicked)
						downloadCancelled = true;
					callback.callback(false, context.getResources().getText(R.string.MSG_ERROR_DOWNLOADING_SHORT).toString(),localFile,localPath);
					return false;
				}
				Log.e(Downloader.tag, "Exception Error:" + exception.getMessage());
				exception.printStackTrace();
				continue;
			} finally {
				// Runs on return, continue and normal exit alike, so the .tmp stream is closed
				// before the rename below.
				if (input != null)
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (output != null)
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (connection != null)
					connection.disconnect();
			}
			// Only reached when the download loop finished without an exception.
			if (totalBytes == fileSize && !downloadCancelled && filenametmp != null) {
				File newFile = new File(localPath + localFile);
				// Otherwise the .tmp file stays on disk and a later call resumes from its length.
				filenametmp.renameTo(newFile);
				Log.d(Downloader.tag,"Download complete, moving tmp file to permanent: "+ newFile.getAbsolutePath());
			}
			// True even when the count does not match or the user cancelled; callers compare
			// totalBytes and fileSize themselves.
			return true;
		}

		// Reached only when every server threw.
		return false;
	}

	private void updateProgress(final String localFile, final Date startTime,
			final long bytesDone, final long bytesDonePreviously,
			final long fileSize) {

		Date currentDate = Calendar.getInstance().getTime();
		// Skips updates less than 250 ms apart, so per-read calls post to the handler at most
		// about four times a second.
		if (currentDate.getTime() - m_lastUpdate.getTime() < MAX_UPDATE_INTERVAL)
			return;
		m_lastUpdate = currentDate;

		double speed = 0;
		Date curTime = Calendar.getInstance().getTime();
		// Whole seconds only: 300000 bytes over 4.9 s gives 4 s and 75000 b/s; within the first
		// second the speed shows 0.
		long seconds = ((curTime.getTime() - startTime.getTime()) / 1000);
		if (seconds == 0)
			speed = 0;
		else
			speed = (double) (bytesDone - bytesDonePreviously) / seconds;
		m_averager.putLatest(speed);

		double percent = 0;
		if (fileSize == 0)
			percent = 0;
		else
			percent = (double) bytesDone / fileSize;

		updateView(mFileTitle, fileSize, speed, percent);
	}

	/**
	 * Builds the string from the lowest field up: 3725 gives "05", then 62 gives "02:05", then 1
	 * gives "01:02:05". Zero or negative input skips the loop and yields "00:00:00".
	 */
	public String secondsToTime(int seconds) {
		String rv = "";
		// From 60 hours on, the hours field would carry into a fourth field ("01:00:00:00").
		if (seconds >= 60 * 60 * 60) {
			rv = "??:??:??";
		} else {
			while (seconds > 0) {
				int mod = seconds % 60;
				if (rv.length() > 0)
					rv = ":" + rv;
				rv = mod + rv;
				if (mod < 10)
					rv = "0" + rv;
				seconds /= 60;
			}
			if (rv.length() == 0)
				rv = "00:00:00";
			else if (rv.length() == 2)
				rv = "00:00:" + rv;
			else if (rv.length() == 5)
				rv = "00:" + rv;
		}
		return rv;
	}

	/**
	 * Divides by 1024 while above 1024 and truncates to one decimal: 1536000 becomes 1500, then
	 * 1.46, shown as "1.4 mb". Exactly 1024 stays "1024.0 b".
	 */
	public String numToSize(double bytes, boolean addPerSecond) {
		String[] identifiers = { "b", "kb", "mb", "gb", "tb", "pb" };
		int iden = 0;
		if (Double.isInfinite(bytes) || Double.isNaN(bytes))
			bytes = 0;
		while (bytes > 1024) {
			++iden;
			bytes /= 1024;
		}
		String byteStr = identifiers[iden];
		if (addPerSecond)
			byteStr += "/s";
		bytes = (int) (bytes * 10) / 10.0;
		String rv = "" + bytes;
		if (rv.indexOf('.') == -1)
			rv += ".0";
		return rv + " " + byteStr;
	}

	private void updateView(final String localFile, final long fileSize, final double rate,final double percentDone) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Remaining bytes over rate: fileSize 1000000, rate 50000 and 25% done give 15 s.
				// A rate of 0 with a positive size gives Infinity, cast to Integer.MAX_VALUE,
				// which shows "??:??:??".
				int seconds = (int) (fileSize / rate * (1 - percentDone));
				
				// Refreshing the title here is how the list counter reaches the dialog after each
				// item.
				if(isDownloadAllClicked)
					dialog.setTitle( context.getResources().getText(R.string.LBL_DOWNLOADSCR_DOWNLOADING)+ "\t(" + downloadCounter + "/" + downloadItemsSize + ")");
					
				tvFileName.setText(localFile);
				tvFileSize.setText(numToSize(fileSize, false));
				tvAvgSpeed.setText(numToSize(rate, true));
				tvRemaining.setText(secondsToTime(seconds));
				tvPercent.setText(String.valueOf( (int) (percentDone*100) )+"%");
				downloadProgress.setProgress( (int) (percentDone*100));

			}
		});

	}

	private void resetView() {
		// Posted before each item's download, so it runs on the handler's thread after the dialog
		// that set the view fields is shown.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				tvFileName.setText("");
				tvFileSize.setText("0");
				tvAvgSpeed.setText("0kb/s");
				tvRemaining.setText("00:00");
				tvPercent.setText("0%");
				downloadProgress.setProgress(0);
			}
		});
	}
	
	private boolean isOnline() { 
		ConnectivityManager cm =
		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; with no active network the info is
		// null and the result is false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		return true;	 
		}
		return false;
	}
}
