/*
 * Shows a text or HTML file full-screen in a black WebView, taking its relative name from the
 * launching intent's filepath extra and reading it from the app's external files directory. When
 * DownLoadHelper reports the file missing, it asks DownloadManager for the file. It then registers
 * a receiver that loads the same path once the matching download finishes, and keeps that receiver
 * in a field so onDestroy can unregister it.
 */
package com.belrero.main.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.belrero.main.utilities.DownLoadHelper;

public class HtmlDisplayer extends Activity
{
    /**
     * Stays null when the file was already on disk, which tells onDestroy whether there is a
     * receiver to unregister.
     */
    private BroadcastReceiver downloadComplete;

    @Override
    public void onCreate(Bundle icicle)
    {
         super.onCreate(icicle);
         WebView webview = new WebView(this);
         webview.getSettings().setDefaultTextEncodingName("utf-8");
         setContentView(webview);
         webview.setBackgroundColor(Color.BLACK);

         Bundle extras = getIntent().getExtras();
         // The launching intent must carry extras. The path is relative to
         // getExternalFilesDir(null), so a/b.html resolves to a/b.html inside that directory.
         String path = extras.getString("filepath");
         if (extras.getString("toastmessage") != null)
         {
             Toast.makeText(this, extras.getString("toastmessage"), Toast.LENGTH_LONG).show();
         }

         if (DownLoadHelper.doesTextFileExist(this.getBaseContext(), path))
        {
            String filepath = this.getBaseContext().getExternalFilesDir(null) +"/"+ path;

            Log.v("HTMLLoader","Loading url:  "+ filepath);
            webview.loadUrl("file://" + filepath);
        }
         else
        {
            Log.v("HTML Loader","Text File not Saved");
            downLoadHTML(this.getBaseContext(), path, webview);
        }
    }

    public void downLoadHTML(final Context context, final String filename, final WebView webview)
    {
        DownloadManager dm = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        // refID identifies this request. DownloadManager broadcasts the completion of every
        // download, so the receiver compares each broadcast's ID with refID before loading.
        final long refID = DownLoadHelper.downloadText(dm, context, filename);
        IntentFilter intentfilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadComplete = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v("ContentItem", "SAVINGFILE");
                // -1 is the fallback when the broadcast carries no download ID.
                long ref = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (ref == refID) {
                    Log.v("HTML Loader", "File Download complete");
                    webview.loadUrl("file://"+ context.getExternalFilesDir(null) +"/"+ filename);

                } else {
                    Log.v("ContentItem", "REF IDS DID NOT MATCH!");
                    Log.v("ContentItem", "SAVINGFILE");
                }

            }

        };
        // The receiver is registered on the base context, so onDestroy unregisters it through that
        // same context.
        context.registerReceiver(downloadComplete, intentfilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (downloadComplete != null)
        {
            getBaseContext().unregisterReceiver(downloadComplete);
        }
    }
}
