/*
 * Builds download URLs from AppState.MediaBaseURL and the selected language's ID, and hands
 * requests to Android's DownloadManager. The files are saved under the app's external files
 * directory: videos in its Movies folder, text files at its root. The enqueue calls return the
 * DownloadManager ID of the queued request, and doesTextFileExist checks the same root that
 * downloadText writes to.
 */
package com.belrero.main.utilities;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belrero.main.framework.AppState;
import com.belrero.main.framework.ContentItem;

import java.io.File;

public class DownLoadHelper {

	public static long downloadVideo(DownloadManager dm,  Context context, ContentItem item ) {
		// The same video filename names both the server file and the local copy, so other code can
		// find the download by that name.
		String url = getVideoUrl(context, item.getVideoFilename());
		String title = item.getLabel();
		
		Uri uri = Uri.parse(url);
		Request request = new Request(uri);
		//Wi-Fi and mobile networks
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
		request.setTitle(title);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MOVIES, item.getVideoFilename());
		return dm.enqueue(request);
	}
	public static long downloadText(DownloadManager dm,  Context context, String filename ) {
		
		Log.v("DownLoadHelper", "Filename sent to downLoadText:  " + filename);
		String url = getTextUrl(filename);
		
		Uri uri = Uri.parse(url);
		Request request = new Request(uri);
		//Wi-Fi and mobile networks
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
		//we need to pass null for path because that is the root folder we are putting the text files.
		request.setDestinationInExternalFilesDir(context, null, filename);
		return dm.enqueue(request);
	}
	
	
	public static String getVideoUrl(Context context, String filename) {		
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	ResolutionFinder rFinder = new ResolutionFinder();
    	String resolution;
    	// The longer side is always passed first, so a 1080x1920 portrait screen and a 1920x1080
    	// landscape screen both call getOptimalResolution(1920, 1080).
    	if(dm.heightPixels > dm.widthPixels){
    		resolution = rFinder.getOptimalResolution(dm.heightPixels, dm.widthPixels);
    		Log.v("ContentMenu.onCreate()", "Resolution requested: "  + dm.heightPixels + "x" + dm.widthPixels);

    	}else{
    		resolution = rFinder.getOptimalResolution(dm.widthPixels, dm.heightPixels);
    	}
	    
        Log.v("ContentMenu.onCreate()", "Resolution requested: "  + dm.widthPixels + "x" + dm.heightPixels);
		// The URL has the form base + videos/<language ID>/<resolution>/<filename>; text URLs skip
		// the resolution level.
		String url = AppState.MediaBaseURL + "videos/" +  AppState.AppModule.SelectedLanguage.BelreRoLanguageID + "/" + resolution + "/" + filename;
		Log.v("VideoList", "Returning:  " + url );
		return url;
	}
	
	public static String getTextUrl(String filename) {
		
		String url = AppState.MediaBaseURL + "text/" +  AppState.AppModule.SelectedLanguage.BelreRoLanguageID + "/" + filename;
		Log.v("DownLoadHelper", "Returning url:  " + url );
		return url;
	}
	
	public static boolean doesTextFileExist(Context context, String filename)

	{
		File file = new File(context.getExternalFilesDir(null) + "/" + filename);
		
		return file.exists();
	}
}
