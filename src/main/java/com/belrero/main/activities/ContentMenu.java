/*
 * Shows a drill-down list of content items for the selected language and opens each leaf item as a
 * video or an HTML page, downloading the file first when it is not on storage yet. Tapping a menu
 * row pushes it onto previousContentMenu and swaps the adapter's data, and the back key pops it
 * again. Downloader and Updater report back through callbacks that post dialogs and toasts through
 * uiThreadCallback. An available update runs through an ordered chain: offer dialog, licence key,
 * licence extension, APK download, then the system installer. Child screens are started with their
 * class hashCode as request code, and onActivityResult tells their results apart by that code.
 */
package com.belrero.main.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.main.R;
import com.belrero.main.framework.AppModule;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.ContentItem;
import com.belrero.main.utilities.DownloadComplete;
import com.belrero.main.utilities.Downloader;
import com.belrero.main.utilities.OnLicenseExtenderResult;
import com.belrero.main.utilities.OnUpdateExists;
import com.belrero.main.utilities.ResolutionFinder;
import com.belrero.main.utilities.Updater;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Single screen activity; every piece of state lives in the instance except the static handler,
 * list view, adapter and resolution, which each onCreate replaces.
 */
public class ContentMenu extends Activity
{
	/**
	 * Created in onCreate and handed to the Downloader so that it can post work back to this
	 * screen.
	 */
	private static Handler mHandler;

	/**
	 * Built while the activity is constructed, so it posts to the main thread; every dialog, toast
	 * and button change made from a callback goes through it.
	 */
	final Handler uiThreadCallback = new Handler();
	Downloader downloader;
	Updater updater;

	/**
	 * Progress dialog shown by extendLicense; installUpdate reads it as well, so it must be
	 * created before installUpdate runs.
	 */
	private ProgressDialog dlgProg;
    /**
     * Video-or-text picker built by promptDisplayType; its button listeners dismiss it before
     * opening the content.
     */
    private Dialog dlgContentChoice;

	/**
	 * Resolution string from ResolutionFinder; it becomes part of video server paths and is passed
	 * to the downloader.
	 */
	private static String resolution;
	/**
	 * Worked out once when the instance is built, from the language ID in lower case, so a
	 * language ID "EN" gives DirectoryPath + "en/videos/"; changing the language later does not
	 * change these paths for this instance.
	 */
	String localVideosDirectory = AppModule.DirectoryPath + AppState.AppModule.SelectedLanguage.BelreRoLanguageID.toLowerCase() + "/videos/";
	String localHtmlDirectory = AppModule.DirectoryPath + AppState.AppModule.SelectedLanguage.BelreRoLanguageID.toLowerCase() + "/html/";
	/**
	 * Target folder for the update APK; it does not depend on the language.
	 */
	String localApkDirectory = AppModule.DirectoryPath + "apks/";

	private Button btnAbout;
	private Button btnQuiz;
	private Button btnUpdate;
	private static ListView listview= null;
	private static myAdapter bAdapter;
	/**
	 * Stack of the MENU items the user has opened, with the last element being the menu now on
	 * screen; empty means the top level is showing.
	 */
	private ArrayList<ContentItem> previousContentMenu = new ArrayList<ContentItem>();

    /**
     * True only when both screen dimensions exceed 640 pixels; it decides whether the update is
     * offered through btnUpdate or through the options-menu item.
     */
    private boolean bLargeScreenMode = false;
    private MenuItem miDownloadUpdate;

    /**
     * Set when the key dialog or the progress dialog is cancelled.
     */
    private boolean bUpdateCancelled = false;
    private Dialog dlgEnterKey;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The locale is applied before setContentView, so that the layout and the strings read
		// through AppState.AppResources come out in the selected language.
		super.onCreate(savedInstanceState);

		Log.d("BelreRo Activity", "--- Content Menu ---");

		//Create UI Thread callback handler
		mHandler = new Handler();

		//Applies the selected language's locale to the app resources
		updateDeviceConfig();

		//Gets the screen Resolution
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		// The larger screen dimension is always passed first, so an 800x480 screen asks
		// getOptimalResolution(800, 480) whether it is held upright or sideways.
		ResolutionFinder rFinder = new ResolutionFinder();
		
		if (dm.heightPixels > dm.widthPixels) {
			resolution = rFinder.getOptimalResolution(dm.heightPixels, dm.widthPixels);
			Log.v("ContentMenu.onCreate()", "Resolution requested: " + dm.heightPixels + "x" + dm.widthPixels);
		} else {
			resolution = rFinder.getOptimalResolution(dm.widthPixels, dm.heightPixels);
			Log.v("ContentMenu.onCreate()", "Resolution requested: " + dm.widthPixels + "x" + dm.heightPixels);
		}
		Log.v("ContentMenu.onCreate()", "getOptimalResolution() result: " + resolution);

		Log.d("ContentMenu.onCreate()", "Setting up Activity layout...");

		// The title bar has to be turned off before setContentView; doing it afterwards is not
		// allowed by the framework.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listing);
		listview = (ListView) findViewById(R.id.lvContent);
		// The list starts at the top level, the children of MainContentItem, and the same adapter
		// instance is reused for every submenu.
		bAdapter = new myAdapter(this, AppState.AppModule.MainContentItem.getChildren());
		listview.setAdapter(bAdapter);
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);

		updater = new Updater();
        // The quiz button stays hidden unless the language enables quizzes and a quiz resource
        // exists; otherwise btnQuiz stays null, and SetActivityEventHandlers checks for that.
        if(AppState.AppModule.SelectedLanguage.QuizEnabled == true && AppState.AppModule.getQuizResourceID() > 0) {
            btnQuiz = (Button) findViewById(R.id.btnQuiz);
            btnQuiz.setVisibility(View.VISIBLE);
        }

        // A 1280x800 screen turns on large-screen mode, while 800x480 does not, because its 480
        // side fails the test.
        if(dm.heightPixels > 640 && dm.widthPixels > 640) {
            bLargeScreenMode = true;
        } else {
            bLargeScreenMode = false;
        }

        // One callback serves every download the activity starts, so it routes on the file
        // extension of the finished file and not on who asked for it.
        downloader = new Downloader(this, mHandler, new DownloadComplete() {
			@Override
			public void callback(boolean success, String message, final String localFile, String localPath) {
				// A single finished download opens at once: .mp4 goes to the video player, .html
				// to the HTML viewer, .apk to the installer; callVideoView and callTextView now
				// find the file and show it instead of downloading again.
				if(success == true && localFile != null && downloader.isDownloading() == false) {
					if(localFile.endsWith(".mp4")){
						callVideoView(localFile);
					}
					else if(localFile.endsWith(".html")){
						callTextView(localFile);
					}
					else if(localFile.endsWith(".apk")) {
                        callInstallApk(localFile);
					}
				}
                else if(success == false) {
                    // A "Corrupt" result offers to delete the file and its .tmp partner, so the
                    // next tap fetches it again; any other failure shows the downloader's message
                    // as is.
                    if(message.equals("Corrupt")) {
                        promptDeleteFile(AppState.AppResources.getString(R.string.MSG_ERROR_DOWNLOADING_SHORT), localPath + localFile);
                    } else {
                        ShowMessage(AppState.AppResources.getString(R.string.LBL_ERROR), message);
                    }
                }
				else if(success == true && downloader.isDownloading() == true) {
					uiThreadCallback.post(new Runnable() { public void run() {
						Toast.makeText(ContentMenu.this, localFile + AppState.AppResources.getString(R.string.LBL_CONTENTSCR_DOWNLOADSUCCESS), Toast.LENGTH_LONG).show(); }}
					);
				}
			}
		});

		// Listeners need listview, btnAbout, btnUpdate and btnQuiz, which are all looked up above,
		// so this call has to come after them.
		SetActivityEventHandlers();

		// With no storage the warning dialog is posted, but the screen still loads; each later
		// download path checks storage again.
		if(!AppState.AppModule.hasStorage(true)) {
			displayNoExternalStorageDialog();
		}
        // Started last, because its callback uses btnUpdate and bLargeScreenMode, which are both
        // set above.
        checkForUpdate();
	}

	/**
	 * Re-applies the selected locale, because a configuration change can restore the device locale
	 * in the shared resources.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("ContentMenu.onConfigurationChanged()", "Configuration changed!");
		updateDeviceConfig();
	}

	/**
	 * Asks the updater whether a newer version exists; the callback is invoked only in that case
	 * and gets the version, the description and the binary URL.
	 */
	public void checkForUpdate() {
		updater.checkForUpdate(new OnUpdateExists() {
			@Override
            public void callback(String strLatestVersion, String strUpdateDescription, String strBinaryURL) {
                // On large screens the update button is shown whatever the user chose before, so
                // an update the user put off can still be reached.
                if(bLargeScreenMode == true) {
                    uiThreadCallback.post(new Runnable() {
                        public void run() { btnUpdate.setVisibility(View.VISIBLE);  } });
                }
                // A version the user already answered "Later" to is skipped here, so the dialog
                // does not pop up again for it on every start.
                if(AppState.AppModule.ignoreVersionUpdate(strLatestVersion) == false) {
                    showUpdateExistsDialog(ContentMenu.this, strLatestVersion, strUpdateDescription, uiThreadCallback);
                }
			}
		});
	}

    /**
     * First step after "Yes": with no stored licence key the user must type one into a dialog, and
     * with a stored key the flow goes straight on to extendLicense.
     */
    public void prepareForUpdate() {
        String strLicenseKey = AppState.AppModule.LicenseKey;

        // An empty stored key means no key has been saved, so the user is asked for one.
        if(strLicenseKey.equals("") == true) {
            dlgEnterKey = new Dialog(ContentMenu.this);
            dlgEnterKey.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgEnterKey.setContentView(R.layout.dlg_licensekeyinput);
            dlgEnterKey.setCancelable(true);
            dlgEnterKey.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    bUpdateCancelled = true;
                }
            });

            // The OK button and the EditText live in the same dialog layout, two levels apart, so
            // the key field is found through the button's grandparent.
            View.OnClickListener onClickListener_OK = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // This relies on dlg_licensekeyinput nesting the OK button inside a layout
                    // whose parent is a LinearLayout that contains txtLicenseExtender_Key;
                    // changing that nesting breaks the cast or the lookup.
                    LinearLayout linearLayout = (LinearLayout) (v.getParent().getParent());
                    EditText txtKey = (EditText) linearLayout.findViewById(R.id.txtLicenseExtender_Key);
                    String key = txtKey.getText().toString();
                    extendLicense(key);
                }
            };

            // Kept because inside the anonymous listener "this" is the listener and not the
            // activity that the AlertDialog needs.
            final ContentMenu menu = this;
            // Cancel closes the key dialog and then shows a note telling the user where to find a
            // key; the update flow stops here.
            View.OnClickListener onClickListener_Cancel = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dlgEnterKey.dismiss();

                    AlertDialog.Builder b = new AlertDialog.Builder(menu);
                    b.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog c = b.create();
                    c.setMessage(AppState.AppResources.getText(R.string.MSG_LICENSEEXTENDER_KEYFIND));
                    c.show();
                }
            };

            Button btnOK = (Button) dlgEnterKey.findViewById(R.id.btnLicenseExtender_OK);
            btnOK.setOnClickListener(onClickListener_OK);
            Button btnCancel = (Button) dlgEnterKey.findViewById(R.id.btnLicenseExtender_Cancel);
            btnCancel.setOnClickListener(onClickListener_Cancel);

            dlgEnterKey.show();
        } else {
            extendLicense(strLicenseKey);
        }
    }

    /**
     * Sends the key to the updater and acts on the integer result; it is reached with either a
     * stored key or a typed one.
     */
    public void extendLicense(String strLicenseKey) {
        if(dlgEnterKey != null && dlgEnterKey.isShowing() == true ) {
            dlgEnterKey.dismiss();
        }
        // Indeterminate and cancellable; installUpdate later checks and dismisses this same
        // dialog.
        dlgProg = ProgressDialog.show(this,
                AppState.AppResources.getString(R.string.TTL_LICENSEEXTENDER_PROGRESS),   // task title
                AppState.AppResources.getString(R.string.TTL_ACTIVATION_PROGRESS),        // task description
                true);
        dlgProg.setCancelable(true);
        // Cancelling only sets the flag; the updater request is not stopped here, and its callback
        // still runs.
        dlgProg.setOnCancelListener( new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                bUpdateCancelled = true;
            }
        });

        final ContentMenu menu = this;
        // The result callback touches the UI only through uiThreadCallback posts, and the progress
        // dialog's dismissal is queued ahead of the dialog for the result.
        updater.tryExtendLicense(strLicenseKey, new OnLicenseExtenderResult() {
            @Override
            public void callback(int iResult) {
                try {
                    // Posted first, so that on the main thread the progress dialog closes before
                    // any error dialog or the download starts.
                    uiThreadCallback.post(new Runnable() { public void run() { dlgProg.dismiss(); } });
                    // Results are -1 for a network error, 0 for a rejected key and 1 for a granted
                    // licence, which starts the update download; any other value does nothing.
                    switch(iResult) {
                        // Network failure: a plain message with a do-nothing OK button.
                        case -1 :
                            uiThreadCallback.post(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder b = new AlertDialog.Builder(menu);
                                    b.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                    }});
                                    AlertDialog c = b.create();
                                    c.setMessage(AppState.AppResources.getText(R.string.MSG_ERROR_NETWORK));
                                    c.show();
                                }
                            });
                            break;
                        // Key rejected: the user is told, and must start the update again to type
                        // another key.
                        case 0 :
                            uiThreadCallback.post(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder b = new AlertDialog.Builder(menu);
                                    b.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                    }});
                                    AlertDialog c = b.create();
                                    c.setMessage(AppState.AppResources.getText(R.string.MSG_ERROR_LICENSEEXTENDERKEY));
                                    c.show();
                                }
                            });
                            break;
                        // Granted: the APK download starts on the main thread.
                        case 1 :
                            uiThreadCallback.post(new Runnable() {
                                public void run() {
                                    installUpdate();
                                }
                            });
                            break;
                        default :
                            break;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * Reached only from the granted branch of extendLicense, so dlgProg is already set; it then
	 * downloads the APK into apks/.
	 */
	public void installUpdate() {
        // Guards against a second dismiss, since the progress dialog may already have been closed
        // by the post in extendLicense.
        if (dlgProg.isShowing()) {
            dlgProg.dismiss();
        }
		// The fixed name ends in ".apk", which is what makes the shared download callback hand the
		// finished file to callInstallApk.
		final String updateFilename = "Redi-Medic.apk";
		String localPath = localApkDirectory;
		String serverPath = updater.getBinaryURL();
        // Only starts the download; installing happens later, in the download callback.
        downloader.startDownloadingFile(updateFilename, localPath, serverPath);
	}

    /**
     * Hands the downloaded APK to the system package installer through an ACTION_VIEW intent with
     * the APK MIME type.
     */
    public void callInstallApk(String localFile) {
        // The path is rebuilt from localApkDirectory, so localFile must be the bare file name, as
        // installUpdate passes it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(localApkDirectory + localFile)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

	/**
	 * Used by the update check, btnUpdate and the options menu; the handler passed in lets the
	 * callers that run outside the main thread still build the dialog there.
	 */
	public void showUpdateExistsDialog(final Context context, final String strLatestVersion, final String strUpdateDescription, Handler mHandler) {
        // The message is assembled before posting, from the localised labels and the lower-cased
        // description, for example "Version 2.1 is available with new videos! " followed by the
        // update question.
        final String strUpdateMessage =
                        AppState.AppResources.getString(R.string.LBL_VERSIONCHECK_VERSION) +
                        " " + strLatestVersion + " " + AppState.AppResources.getString(R.string.LBL_VERSIONCHECK_ISAVAILABLE) + " " +
                        strUpdateDescription.toLowerCase() + "! \n" +
                        AppState.AppResources.getString(R.string.LBL_VERSIONCHECK_UPDATENOW_Q);

		// Dialog building is posted, because the caller may be the updater's callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
                Log.d("Redi-Medic VersionCheck", "Update Exists Dialog (Yes/Later)");
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                AlertDialog a = b.create();
                a.setTitle(AppState.AppResources.getText(R.string.TTL_VERSIONCHECK_AVAILABLE));
                a.setMessage(strUpdateMessage);
                a.setButton(AlertDialog.BUTTON_POSITIVE, AppState.AppResources.getText(R.string.BTN_YES),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("Redi-Medic VersionCheck", "User chose \"Yes\"");
                            prepareForUpdate();
                        }
                });
                // "Later" records this version as ignored, which is what ignoreVersionUpdate reads
                // on the next check.
                a.setButton(AlertDialog.BUTTON_NEGATIVE, AppState.AppResources.getText(R.string.BTN_LATER),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("Redi-Medic VersionCheck", "User chose \"No\"");
                                // The ignore is stored by version name, so a newer version name is
                                // offered again.
                                AppState.AppModule.setUpdateIgnore(strLatestVersion);

                                // Small screens have no update button, so the user is told that
                                // the update can still be found elsewhere, via the options-menu
                                // item.
                                if(bLargeScreenMode == false) {
                                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                                    b.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { }});
                                    AlertDialog c = b.create();
                                    c.setMessage(AppState.AppResources.getText(R.string.LBL_VERSIONCHECK_YOUMAY));
                                    c.show();
                                }
                            }
                        });

                // Back or a tap outside only closes the dialog; unlike "Later", it does not record
                // the version as ignored.
                a.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
                a.show();
			}
		});
	}

	/**
	 * Posts a storage warning; the dialog is informational only and its OK button does nothing
	 * else.
	 */
	public void displayNoExternalStorageDialog() {
		uiThreadCallback.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog noStorageDialog = new AlertDialog.Builder(ContentMenu.this).create();
				CharSequence alertText = AppState.AppResources.getText(R.string.MSG_ERROR_NOSDCARD);
				CharSequence alertTitle = AppState.AppResources.getText(R.string.TTL_ERROR_SDCARD);
				noStorageDialog.setMessage(alertText);
				noStorageDialog.setTitle(alertTitle);
				noStorageDialog.setButton(AlertDialog.BUTTON_POSITIVE, AppState.AppResources.getText(R.string.BTN_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { }
				});
				noStorageDialog.show();
			}
		});
	}

    /**
     * The back key pops one submenu level off previousContentMenu, and at the top level it
     * finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //determines body of code which responds to back button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Log.d("ContentMenu.onKeyDown()", "Setting Key down pressed...");

            // Back is handled only while the list window has focus, so a key press while a dialog
            // is up does not change the list.
            if(this.hasWindowFocus()){
                // Nothing was opened, so the top level is showing and the activity closes.
                if(previousContentMenu.isEmpty()){
                    Log.d("ContentMenu.onKeyDown().KEYCODE_BACK","finish();");
                        finish();
                    }
                else if(this.hasWindowFocus()){
                    Log.d("ContentMenu.onKeyDown().KEYCODE_BACK","else");

                    // drop the menu being left
                    int lastItem = previousContentMenu.size() -1;
                    // With the stack [A, B], lastItem is 1, so B is removed and A is shown next.
                    previousContentMenu.remove(lastItem);

                    // Popping the only entry returns to the top-level children of MainContentItem.
                    if(previousContentMenu.isEmpty()){
                        Log.d("ContentMenu.onKeyDown().KEYCODE_BACK","previousContentMenu.isEmpty");
                        bAdapter.updateData(AppState.AppModule.MainContentItem.getChildren());
                    }
                    else{
                        Log.d("ContentMenu.onKeyDown().KEYCODE_BACK","previousContentMenu is not empy");
                        // After the remove, lastItem - 1 is the new last index; for [A, B] that is
                        // index 0, menu A.
                        ContentItem selectedItem = previousContentMenu.get(lastItem-1);
                        bAdapter.updateData(selectedItem.getChildren());
                    }
                    bAdapter.notifyDataSetChanged();
                }
            }
        }
        // The key is always reported as not handled, including when it was used to go up a level.
        return false;
    }

	/**
	 * Wires the list and the buttons; it must run after onCreate has looked up the views and built
	 * the adapter.
	 */
	private void SetActivityEventHandlers() {
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
				// Rows are read from the adapter, whose data is whatever level is on screen now.
				ContentItem selectedItem = (ContentItem) bAdapter.getItem(position);
				// A MENU row is pushed before its children replace the data, so the back key can
				// find the level that is now showing.
				if(selectedItem.getType() == ContentItem.TypeEnum.MENU){
                    previousContentMenu.add(selectedItem);
                    bAdapter.updateData(selectedItem.getChildren());
                    bAdapter.notifyDataSetChanged();
				}
				else if(selectedItem.getType() == ContentItem.TypeEnum.CHOICE) {
                    // When both flags are false, none of the branches matches and the tap does
                    // nothing.
                    if(AppState.AppModule.SelectedLanguage.VideoEnabled == true && AppState.AppModule.SelectedLanguage.TextEnabled == true) {
                        promptDisplayType(selectedItem);
                    }
                    else if(AppState.AppModule.SelectedLanguage.VideoEnabled == true && AppState.AppModule.SelectedLanguage.TextEnabled == false) {
                        callVideoView(selectedItem.getVideoFilename());
                    }
                    else if(AppState.AppModule.SelectedLanguage.VideoEnabled == false && AppState.AppModule.SelectedLanguage.TextEnabled == true) {
                        callTextView(selectedItem.getHtmlFilename());
                    }
                }
				else if(selectedItem.getType() == ContentItem.TypeEnum.VIDEO) {
					callVideoView(selectedItem.getVideoFilename());
				}
				else if(selectedItem.getType() == ContentItem.TypeEnum.TEXT) {
					callTextView(selectedItem.getHtmlFilename());
				}
			}
		});

		// Screens are started with their class hashCode as request code, which onActivityResult
		// compares against.
		btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ContentMenu.this, AboutScreen.class);
				// The About screen's result only leads to finishActivity in onActivityResult.
				startActivityForResult(i, AboutScreen.class.hashCode());
			}
		});

        // btnQuiz is only set when onCreate made the quiz button visible.
        if(btnQuiz != null) {
            btnQuiz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ContentMenu.this, Quiz.class);
                    i.putExtra("level", "1");
                    startActivityForResult(i, Quiz.class.hashCode());
                }
            });
        }

		// btnUpdate is only visible in large-screen mode, after an update was found, and it
		// reopens the offer from the updater's stored values.
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strLatestVersion = updater.getLatestVersionName();
				String strUpdateDescription = updater.getUpdateDescription();
				showUpdateExistsDialog(ContentMenu.this, strLatestVersion, strUpdateDescription, uiThreadCallback);
			}
		});
	}

	/**
	 * Asks whether to delete a broken file and its .tmp partner; posted so that download and
	 * player callbacks can call it.
	 */
	private void promptDeleteFile(final String strMessagePrefix, final String filepath) {
		try {
			Runnable uiThread = new Runnable() { public void run () {
                Log.d("ContentMenu.promptDeleteFile", "File Corrupt Dialog: Delete (Yes/No) ?");

				AlertDialog.Builder b = new AlertDialog.Builder(ContentMenu.this);
				AlertDialog a = b.create();
				a.setTitle(AppState.AppResources.getString(R.string.LBL_ERROR));
				a.setMessage(strMessagePrefix + " " + AppState.AppResources.getText(R.string.MSG_DELETEFILE_Q));
                a.setButton(AlertDialog.BUTTON_POSITIVE, AppState.AppResources.getText(R.string.BTN_OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("ContentMenu.promptDeleteFile","User Chose \"Yes\"");

                            // Each delete result is only logged, and a missing file simply returns
                            // false.
                            File fContent = new File(filepath);
                            if(fContent.delete() == true)  Log.d("ContentMenu.promptDeleteFile", "Deleted file! ("+ filepath + ")");

                            // The .tmp partner is removed as well, so a half-downloaded copy is
                            // not picked up again.
                            File fContentTmp = new File(filepath + ".tmp");
                            if(fContentTmp.delete() == true)  Log.d("ContentMenu.promptDeleteFile", "Deleted file! ("+ filepath + ".tmp)");
                        }
                });
				a.setButton(AlertDialog.BUTTON_NEGATIVE, AppState.AppResources.getText(R.string.BTN_CANCEL),
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("ContentMenu.promptDeleteFile", "User Chose \"No\"");
                        }
                });
				a.show();
			}};
            uiThreadCallback.post(uiThread);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
	}

    /**
     * Shows the video/text picker for a CHOICE item, with an icon on each option telling whether
     * that file is already stored.
     */
    private void promptDisplayType(final ContentItem contentItem) {
        dlgContentChoice = new Dialog(ContentMenu.this);
        dlgContentChoice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgContentChoice.setContentView(R.layout.dlg_contentchoice);
        dlgContentChoice.setCancelable(true);

        View.OnClickListener onClickListener_Video = new View.OnClickListener() {
                public void onClick(View v) {
                    dlgContentChoice.dismiss(); callVideoView(contentItem.getVideoFilename());
                }
        };

        View.OnClickListener onClickListener_Text = new View.OnClickListener() {
                public void onClick(View v) {
                    dlgContentChoice.dismiss();callTextView(contentItem.getHtmlFilename());
                }
        };

        Button btnVideo = (Button) dlgContentChoice.findViewById(R.id.btnChooseVideo);
        btnVideo.setOnClickListener(onClickListener_Video);
        Button btnText = (Button) dlgContentChoice.findViewById(R.id.btnChooseText);
        btnText.setOnClickListener(onClickListener_Text);

        // The icons take the same listeners as the buttons, so tapping either one opens that
        // option.
        ImageView imgVideoExists = (ImageView) dlgContentChoice.findViewById(R.id.imgVideoExists);
                imgVideoExists.setOnClickListener(onClickListener_Video);
        // The existence check uses the same directories as callVideoView and callTextView, so a
        // "ready" icon means that tapping opens the file without a download.
        File fVideo = new File(localVideosDirectory + contentItem.getVideoFilename());
                if(fVideo.exists() == true) {
                    imgVideoExists.setImageDrawable(AppState.AppResources.getDrawable(R.drawable.box_ready));
                } else {
                    imgVideoExists.setImageDrawable(AppState.AppResources.getDrawable(R.drawable.box_download));
                }

        ImageView imgTextExists = (ImageView) dlgContentChoice.findViewById(R.id.imgTextExists);
            imgTextExists.setOnClickListener(onClickListener_Text);
        File fText = new File(localHtmlDirectory + contentItem.getHtmlFilename());
            if(fText.exists() == true) {
                imgTextExists.setImageDrawable(AppState.AppResources.getDrawable(R.drawable.box_ready));
            } else {
                imgTextExists.setImageDrawable(AppState.AppResources.getDrawable(R.drawable.box_download));
            }

        dlgContentChoice.show();
    }

	/**
	 * Request codes are the hashCodes of the started classes; the HTML viewer, started with 4,
	 * matches none of the specific checks here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-applies the locale, since the child screen (language selection in particular) may
		// have changed the shared resources.
		updateDeviceConfig();

		// The player could not play the file, so the user is offered the chance to delete the path
		// the player reports under "filepath".
		if (requestCode == VideoPlayer.class.hashCode() && resultCode == VideoPlayer.RESULT_CANNOT_PLAY)
		{
			promptDeleteFile(AppState.AppResources.getString(R.string.MSG_ERROR_PLAYINGVIDEO), data.getExtras().getString("filepath"));
			finishActivity(requestCode);
		}
		else if (requestCode == VideoPlayer.class.hashCode() && resultCode == VideoPlayer.RESULT_VIDEO_DISABLED)
		{
			// Video is turned off for this language, so the text page named in the player's
			// "textfile" extra opens instead, with the message shown as a toast.
			finishActivity(requestCode);
            String strMsg;
            // The "forced text mode" sentence is added only when text is enabled for the language.
            if(AppState.AppModule.SelectedLanguage.TextEnabled == true) {
                strMsg = AppState.AppResources.getString(R.string.MSG_VIDEODISABLED) + AppState.AppResources.getString(R.string.MSG_FORCEDTEXTMODE);
            } else {
                strMsg = AppState.AppResources.getString(R.string.MSG_VIDEODISABLED);
            }
			// The text page is downloaded first if it is missing, like any other text request.
			callTextView(data.getExtras().getString("textfile"), strMsg);
		}
		else if (requestCode == VideoPlayer.class.hashCode())
		{ finishActivity(requestCode); }

		// Coming back from language selection with the back-key code leaves this screen open; any
		// other result finishes it, since its paths and list were built for the old language.
		if (requestCode == LanguageSelection.class.hashCode() && resultCode == KeyEvent.KEYCODE_BACK)
		{ finishActivity(requestCode); }
		else if (requestCode == LanguageSelection.class.hashCode()) { finish(); }

		// The About screen needs no follow-up beyond finishing the child.
		if (requestCode == AboutScreen.class.hashCode())
		{ finishActivity(requestCode);}

        // A quiz that changed the language finishes this screen; every other request code, the
        // quiz included, reaches finishActivity here.
        if(requestCode == Quiz.class.hashCode() && resultCode == Quiz.RESULT_NEW_LANGUAGE) {
            finish();
        } else {
            finishActivity(requestCode);
        }
	}
	
	/**
	 * Plays a stored video or downloads it first; the download callback calls back in here once
	 * the file exists.
	 */
	private void callVideoView(String localFile)
	{
		File temp = new File(localVideosDirectory + localFile);

		// Missing file: storage is checked before downloading, and the server path is built for
		// the current resolution.
		if (temp.exists() == false)
		{
			if(!AppState.AppModule.hasStorage(true)) {
				displayNoExternalStorageDialog();
			}
			else {
				Log.v("ConentMenu()", "About to start downloader for video....");
				// This returns right after starting the download; playback waits for the download
				// callback.
				downloader.startDownloadingVideo(localFile, localVideosDirectory, resolution, getServerFilePath("VIDEO", localFile));
			}
		}
		else
		{
			// Started for a result so that onActivityResult can react to playback failure or to
			// video being disabled.
			Intent i = new Intent(getApplicationContext(), VideoPlayer.class);
			i.putExtra("filepath", localVideosDirectory + localFile);
			// The matching text name swaps ".mp4" for ".html", so "burns.mp4" becomes
			// "burns.html"; it is used when video turns out to be disabled.
			i.putExtra("textfile", localFile.replace(".mp4", ".html"));
			startActivityForResult(i, VideoPlayer.class.hashCode());
		}
	}

	private void callTextView(String localFile)
	{
		callTextView(localFile, null);
	}

	/**
	 * Opens a stored HTML page, or downloads it into the language's html folder first; the toast
	 * message may be null.
	 */
	private void callTextView(String localFile, String toastMessage)
	{
		File temp = new File(localHtmlDirectory + localFile);

		// Same shape as callVideoView: a missing file leads to a download, and the download
		// callback later opens the page.
		if (temp.exists() == false)
		{
			if(!AppState.AppModule.hasStorage(true)) {
				displayNoExternalStorageDialog();
			}
			else {
				String lang = AppState.AppModule.SelectedLanguage.BelreRoLanguageID;
				// Unlike getServerFilePath, this builds a full URL and uses the language ID as
				// stored, without changing its case.
				String url = "https://videos.example/text/" + lang + "/" + localFile;
				downloader.startDownloadingFile(localFile, localHtmlDirectory, url);
			}
		}
		else
		{
			Intent i = new Intent(getApplicationContext(), HtmlDisplayer.class);
			// The viewer gets the path relative to DirectoryPath; with ID "en" and page "a.html"
			// it gets "en/html/a.html".
			i.putExtra("filepath", (localHtmlDirectory + localFile).substring(AppModule.DirectoryPath.length()));
            i.putExtra("toastmessage", toastMessage);
			// Request code 4 matches none of the class hashCodes that onActivityResult tests for
			// specially.
			startActivityForResult(i, 4);
		}
	}	

	/**
	 * Posts a simple titled message box with an OK button; the download callback uses it for
	 * failures that are not corruption.
	 */
	public void ShowMessage(final String title, final String message) {
		try {
			Runnable uiThread = new Runnable() { public void run () {
				AlertDialog.Builder b = new AlertDialog.Builder(ContentMenu.this);
				AlertDialog a = b.create();
				a.setTitle(title);
				a.setMessage(message);
				a.setButton(AppState.AppResources.getString(R.string.BTN_OK), new DialogInterface.OnClickListener()
				{ public void onClick(DialogInterface dialog, int which) { }});
				a.show();
			}};
			uiThreadCallback.post(uiThread);
		} catch (Exception e) {
			Log.i("error",e.toString());
		}
	}

	/**
	 * List adapter over one level of ContentItems; updateData swaps the list, and the caller must
	 * then call notifyDataSetChanged.
	 */
	private class myAdapter extends BaseAdapter
	{
		/**
		 * Holds the same list object that it is given, with no copy made.
		 */
		ArrayList<ContentItem> datarow=new ArrayList<ContentItem>();
		Activity activity;

		public myAdapter (Activity activity,ArrayList<ContentItem> datarow)
		{
			this.activity = activity;
			this.datarow = datarow;
		}

		/**
		 * Only replaces the reference; the rows do not refresh until notifyDataSetChanged is
		 * called.
		 */
		public void updateData(ArrayList<ContentItem> datarow) {
			this.datarow=datarow;
		}

		@Override
		public int getCount() {
			return datarow.size();
		}

		@Override
		public Object getItem(int arg0) {
			return datarow.get(arg0);
		}

		@Override
		public long getItemId(int location) {
			// The item's hashCode is used as the row id.
			return datarow.get(location).hashCode();
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, so every visible property set below must be set on
			// both branches, or old values leak into other rows.
			if(convertView==null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tvName);
			// row.xml is shared with the main screen's list; its text and download buttons do nothing here.
			convertView.findViewById(R.id.text_button).setVisibility(View.GONE);
			convertView.findViewById(R.id.download_button).setVisibility(View.GONE);
			// The label is set on every call, because a recycled view still shows the previous
			// row's text.
			tv.setText(datarow.get(position).getLabel());

			ContentItem.TypeEnum content_type = datarow.get(position).getType();
			// MAIN_MENU rows get no icon handling, so their icon view and margins keep whatever
			// the recycled view had.
			if(content_type != ContentItem.TypeEnum.MAIN_MENU ) {
				try {
					//there are different types of menu which have icon
					ImageView ivIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
					Drawable icon = datarow.get(position).getIcon();

					// With an icon, the label sits 10 pixels from its left edge.
					if (icon != null) {
						ivIcon.setImageDrawable(icon);
						ivIcon.setVisibility(View.VISIBLE);
						((ViewGroup.MarginLayoutParams) tv.getLayoutParams()).setMargins(10, 0, 0, 0);
					} else {
						//in case if user using back feature the image already in set.
						ivIcon.setImageBitmap(null);
						ivIcon.setVisibility(View.GONE);

						// Without an icon, the label is pushed 65 pixels in so that it lines up
						// with labels next to icons, unless the item asks to skip that.
						if(!datarow.get(position).getSkipMarginResize()) {
							((ViewGroup.MarginLayoutParams) tv.getLayoutParams()).setMargins(65, 0, 0, 0);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}
	}

	/**
	 * Builds three items that all share id 0; each one has its own click listener, so the ids are
	 * never used to tell them apart.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.setQwertyMode(true);

		// This item reopens the update offer from the updater's stored version and description.
		miDownloadUpdate = menu.add(0, 0, 0, AppState.AppResources.getString(R.string.MNU_CONTENTSCR_DOWNLOADUPDATE));
		miDownloadUpdate.setIcon(R.drawable.download);
		miDownloadUpdate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                String strLatestVersion = updater.getLatestVersionName();
                String strUpdateDescription = updater.getUpdateDescription();
                showUpdateExistsDialog(ContentMenu.this, strLatestVersion, strUpdateDescription, uiThreadCallback);

				return true;
			}
		});
        // Hidden unless a small screen already knows of a new version; large screens use btnUpdate
        // instead.
        miDownloadUpdate.setVisible(false);
        // The update check may finish after this method runs, so onPrepareOptionsMenu repeats the
        // test each time the menu opens.
        if(bLargeScreenMode == false && updater != null && updater.newVersionAvailable() == true) {
            miDownloadUpdate.setVisible(true);
        }

		// Language selection is started by class name, and its result is matched in
		// onActivityResult by the LanguageSelection hashCode.
		MenuItem miChangeLanguage = menu.add(0, 0, 0, AppState.AppResources.getString(R.string.MNU_CHANGELANGUAGE));
		miChangeLanguage.setIcon(R.drawable.sellang);
		miChangeLanguage.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String strAppPackageName = AppState.AppContext.getPackageName();
				Intent i = new Intent();
				// Tells the language screen which activity it was opened from.
				i.putExtra("return_to", ContentMenu.class.getName());
				i.setClassName(strAppPackageName, strAppPackageName + ".activities.LanguageSelection");
				startActivityForResult(i, LanguageSelection.class.hashCode());
				return true;
			}
		});
		
		// Queues every video and text file of the whole content tree that is not yet stored.
		MenuItem miDownloadAll = menu.add(0, 0, 0, AppState.AppResources.getString(R.string.MNU_CONTENTSCR_DOWNLOADALL));
		miDownloadAll.setIcon(R.drawable.download);
		miDownloadAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				downloadAll();
				return true;
			}
		});
		
		return true;
	}

    /**
     * Runs on every menu open, and turns the update item on once a new version is known; it never
     * hides it again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same test as in onCreateOptionsMenu, so the item shows up if the check finished after
        // the menu was first built.
        if(bLargeScreenMode == false && updater != null && updater.newVersionAvailable() == true) {
            miDownloadUpdate.setVisible(true);
        }

        return true;
    }


    /**
     * Turns the whole tree into a list of missing files and hands it to the downloader as one
     * batch, which makes the callback show toasts instead of opening files.
     */
    private void downloadAll() {
		if(!AppState.AppModule.hasStorage(true)) {
			displayNoExternalStorageDialog();
		}
		else {
			// note! This currently implies that video as well as text content will ALWAYS be downloaded
			//       if the user chooses to "Download All"
			ArrayList<ContentItem> allItems = getAllDownloadableContentItems(AppState.AppModule.MainContentItem, null);
			
			// Only files that are absent are queued, so running this again after a partial batch
			// fetches just the rest.
			ArrayList<Downloader.DownloadableItem> dItems = new ArrayList<Downloader.DownloadableItem>();
			
			// A CHOICE item passes both tests below and can add two entries; a VIDEO or TEXT item
			// passes only one.
			for (ContentItem cItem  : allItems) {
				String localFilename;
				String localPath;
				String serverPath;

				// Video entries go to the videos folder, and their server path contains the
				// current resolution.
				if (cItem.getType() == ContentItem.TypeEnum.VIDEO || cItem.getType() == ContentItem.TypeEnum.CHOICE) {
					localFilename = cItem.getVideoFilename();
					localPath = localVideosDirectory;
					serverPath = getServerFilePath("VIDEO", localFilename);
					Downloader.DownloadableItem dItem = downloader.new DownloadableItem(localFilename, localPath, serverPath, cItem.getId());
					// For example, a CHOICE item whose video is stored but whose page is not adds
					// only the text entry.
					if (!(new File(localPath + localFilename).exists())) dItems.add(dItem);
				}
				// Text entries use the html folder and the "text/" server path.
				if (cItem.getType() == ContentItem.TypeEnum.TEXT || cItem.getType() == ContentItem.TypeEnum.CHOICE) {
					localFilename = cItem.getHtmlFilename();
					localPath = localHtmlDirectory;
					serverPath = getServerFilePath("TEXT", localFilename);
					Downloader.DownloadableItem dItem = downloader.new DownloadableItem(localFilename, localPath, serverPath, cItem.getId());
					if (!(new File(localPath + localFilename).exists())) dItems.add(dItem);
				}
			}
			
			// The resolution is passed along with the list, and an empty list is still handed
			// over.
			downloader.startDownloadingList(resolution, dItems);
		}
	}
	
	// note! This could be moved to the ContentItem class
	/**
	 * Gets an array containing all the DownloadableItems inside the parentItem passed in.
	 * CHOICE items are always included.
	 * If type is not null, this will also return items of this specific type.
	 * If type is null, this will also return all VIDEOs and TEXT elements
	 */
	private ArrayList<ContentItem> getAllDownloadableContentItems(ContentItem parentItem, ContentItem.TypeEnum type) {
		// Breadth-first walk: menus waiting to be read are kept in a queue and taken from the
		// front.
		ArrayList<ContentItem> menusToBeParsed = new ArrayList<ContentItem>();
		menusToBeParsed.add(parentItem);
		ArrayList<ContentItem> results = new ArrayList<ContentItem>();
		
		// Ends when no menu is left to read; the starting item's own type is never tested.
		while(!menusToBeParsed.isEmpty()) {
			ContentItem cItem = menusToBeParsed.remove(0);

			// Each child is tested once against the result list, and a child already collected is
			// skipped.
			for (ContentItem child  : cItem.getChildren()) {
				// contains relies on ContentItem equality, so an item reached through two menus is
				// collected once.
				if(!results.contains(child)) {
					// if no type, then accept all videos and text
					if (type == null && (child.getType() == ContentItem.TypeEnum.VIDEO || child.getType() == ContentItem.TypeEnum.TEXT) || child.getType() == ContentItem.TypeEnum.CHOICE) {
						// By Java precedence the test reads (type == null and VIDEO or TEXT) or
						// CHOICE, so CHOICE items are collected for any type argument.
						results.add(child);
					} else if (child.getType() == type) {
						// With a type given, for example TEXT, only TEXT and CHOICE children are
						// collected, and VIDEO children are passed over.
						results.add(child);
					} else if (child.getType() == ContentItem.TypeEnum.MENU || child.getType() == ContentItem.TypeEnum.MAIN_MENU) {
						// Menus are queued to be read later, not collected; any other type is
						// ignored.
						menusToBeParsed.add(child);
					}
				}
			}
		}
		
		return results;
	}

	/**
	 * Builds the path relative to the server, with the language ID in upper case; anything other
	 * than "TEXT" counts as video.
	 */
	public String getServerFilePath(String type, String localFile) {
        String serverPath;

        // Text pages have no resolution level: with ID "de", "a.html" becomes "text/DE/a.html".
        if(type.equalsIgnoreCase("TEXT") == true) {
            serverPath = "text/" + AppState.AppModule.SelectedLanguage.BelreRoLanguageID.toUpperCase() + "/" + localFile;
        } else {
            // Videos add the resolution from onCreate, so "a.mp4" becomes "videos/DE/" +
            // resolution + "/a.mp4".
            serverPath = "videos/" + AppState.AppModule.SelectedLanguage.BelreRoLanguageID.toUpperCase() + "/" +
                         resolution + "/" + localFile;
        }

		Log.i("DEBUG", " Server File Path : " + serverPath);
		return serverPath;
	}

	/**
	 * Makes the selected language's locale the JVM default and the locale of the shared AppState
	 * resources, where this screen reads all its strings.
	 */
	public void updateDeviceConfig()
	{
		// Called from onCreate, after configuration changes and after every child screen returns,
		// so strings follow the latest selected language.
		Locale locale = AppState.AppModule.SelectedLanguage.getLocale();
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// The new Configuration only sets the locale, and the current display metrics are passed
		// along with it.
		AppState.AppResources.updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
}
