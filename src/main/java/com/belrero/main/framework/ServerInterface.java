/*
 * Asks a remote service for a list of URLs for this app. It packs the app code, version, language,
 * screen resolution and request type into one colon-separated query key, then returns the response
 * split by StringUtils.splitCSV. getServerUrls is static and keeps no state between calls, and a
 * failed request leaves the result null.
 */
package com.belrero.main.framework;

import android.util.Log;

import com.belrero.main.utilities.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerInterface {
	
	private ServerInterface instance = null;
	
	private ServerInterface(){
		
	}
	
	public static String[] getServerUrls(String strAppID, String strAppVersion, String strContentCheckLanguageCode, String strScreenResolution, String strRequestType)
	{
		// Any app ID not matched below keeps the default "0"; a null ID throws on the first
		// equalsIgnoreCase call.
		String strAppParam = "0";
		if (strAppID.equalsIgnoreCase("CPR")) //0=CPR; 1=HFA; 2=SFA; 3=AFR; 4=WHM; 5=WCS; 6=ACC
		{
			strAppParam = "0";
		}
		else if (strAppID.equalsIgnoreCase("HFA"))
		{
			strAppParam = "1";
		}
		else if (strAppID.equalsIgnoreCase("SFA"))
		{
			strAppParam = "2";
		}
		else if (strAppID.equalsIgnoreCase("AFR"))
		{
			strAppParam = "3";
		}
		else if (strAppID.equalsIgnoreCase("WHM"))
		{
			strAppParam = "4";
		}
		else if (strAppID.equalsIgnoreCase("WCS"))
		{
			strAppParam = "5";
		}
		else if (strAppID.equalsIgnoreCase("ACC"))
		{
			strAppParam = "6";
		}
		
		//The language code is always sent empty
		strContentCheckLanguageCode = "";

		
		String[] result = null;
		HttpURLConnection urlConnection = null;
		try {
		  
		  // The key joins five fields with colons even when one is empty, so with ID "HFA",
		  // version "3", resolution "R" and type "T" the query reads k=1:3::R:T.
		  URL url = new URL("https://www.appservice.example/app_requests/getAppUrl.php?k=" + strAppParam + ":" + strAppVersion + ":" + strContentCheckLanguageCode 
				  + ":" + strScreenResolution + ":" + strRequestType);
		  
		  Log.v("ServerInterface()", "Url is:  " + url.toString());
		  urlConnection = (HttpURLConnection) url.openConnection();
		  InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		  String httpOutput = StringUtils.convertStreamToString(in);
		  result = StringUtils.splitCSV(httpOutput);
		  
		} catch (IOException e1) {
		  e1.printStackTrace();
		} finally {
		  if (urlConnection != null) {
		      urlConnection.disconnect();
		  }
		 }
		
		return result;
	}
	
	
	
	public ServerInterface getInstance() {
		if (instance == null) {
			instance = new ServerInterface();
		}
		return instance;
	}
}
