package com.belrero.main.utilities;

import android.util.Log;

import com.belrero.main.framework.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class provides capability to poll the server to check for a new version
 */
public class Updater {

	private boolean _bNewVersionAvailable = false;
	private double _dLatestVersion;
	private String _strLatestVersion;
	private String _strBinaryURL;
	private String _strUpdateDescription;
	
	/**
	 * Decodes with the platform default charset and ends every line, including the last, with
	 * '\n'.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = null;

		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}

		is.close();
		String result = sb.toString();
		return result;
	}
	
	public boolean newVersionAvailable()
	{
		return _bNewVersionAvailable;
	}
	public String getBinaryURL()
	{
		return _strBinaryURL;
	}
	public double getLatestVersion()
	{
		return _dLatestVersion;
	}
	public String getLatestVersionName()
	{
		return _strLatestVersion;
	}
	
	public String getUpdateDescription()
	{
		return _strUpdateDescription;
	}
	
	/**
	 * Checks for updates, running the code within the passed callback method
	 * only if a new update is available.  To get the update information, check the 
	 * {@link #getBinaryURL()}, {@link #getLatestVersion()}, and other methods in this class.
	 * @param callback The code to run if a new version is available.
	 */
	public void checkForUpdate(final OnUpdateExists callback)
    {
        // Each call starts a new thread, and the fields and the callback are set on it, so the
        // getters return their defaults until it has run.
        Thread vthread = new Thread(new Runnable()
        {
            public void run()
            {
            	String strLatestVersion = "";
            	double dCurrentVersion = AppState.dCurrentVersion;
        		Log.d("MedApp VersionCheck", "VersionCheck thread started (Current Version: " + dCurrentVersion + ")");

            	// Null on any failure; the version string then stays empty and parses to -1.
            	String data = PostData("https://www.updates.example/app_requests/db.php?token=3&platform=AN");
                
                if(data != null) {
                	// Process the returned data
     				try {
    					JSONObject jsonobject = new JSONObject(data);
    					
    					// m_version is read first, so if it is missing nothing is set and the
    					// version stays empty.
    					strLatestVersion = jsonobject.getString("m_version");
    					_strBinaryURL = jsonobject.getString("Update_URL");
    					_strUpdateDescription = jsonobject.getString("Description");
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
                } 
                _strLatestVersion = strLatestVersion;
                _dLatestVersion = StringUtils.getVersionFromString(strLatestVersion);	
               	// A failed fetch or parse gives -1, so the callback is skipped whenever the
               	// current version is non-negative.
               	if(_dLatestVersion > dCurrentVersion) {
               		
               		_bNewVersionAvailable = true;
               		Log.d("MedApp VersionCheck", "New version available!: " + strLatestVersion + " (" + _strBinaryURL + ")");
               		callback.callback(strLatestVersion, _strUpdateDescription, _strBinaryURL);
                } else {
                	// 0 or less here means the fetch or the parse failed.
                	if(_dLatestVersion > 0){
                   		Log.d("MedApp VersionCheck", "Current version is up to date! (Latest is " + strLatestVersion + ")");
	               	} else {
	               		Log.e("MedApp VersionCheck", "Retrieving the latest version info failed!");
	               		// Don't change from fall-back info
	               	}
                }
                
            }
        });
        vthread.start();
    }

	/**
	 * Attempts installation of a license key with the host server.
	 * @param strLicenseKey The license key that will be attempted for installation.
	 * @param callback The code to run for handling the response from the host.
	 */
	public void tryExtendLicense(final String strLicenseKey, final OnLicenseExtenderResult callback) {
		
		Thread vthread = new Thread(new Runnable()
        {
            public void run()
            {
            	Log.d("LicenseExtender", "Attempting to extend license key");
            	String strEncodedKey;
            	try {
            		// Encoding keeps characters like '&' or spaces from changing the query; a null
            		// key is sent as the text "null".
            		strEncodedKey = URLEncoder.encode(String.valueOf(strLicenseKey), "UTF-8");
            	} catch(UnsupportedEncodingException ex) {
            		strEncodedKey = String.valueOf(strLicenseKey);
            	}
            	final String url = "https://updates.example/app_requests/key_status.php?key=" + strEncodedKey;
        		String data = PostData(url);
        		if(data != null) {
        		    int iResult;

        			try {
        				// Hack-ish fix for situations where the server doesn't respond
        				// with a typical response
        				iResult = Integer.valueOf(data.trim());
        			} catch(Exception ex) {
        				ex.printStackTrace();
        				iResult = -1;
        			}
        			Log.d("LicenseExtender", "Received response: " + iResult);
        			callback.callback(iResult);
        		} else {
        			callback.callback(-1);
        		}
            }
		});
		vthread.start();
	}
		
	/**
	 * Helper method that performs an HTTP GET request.
	 * @param url The url string to contact.
	 * @return The response body as a string, or null on failure
	 */
	private String PostData(String url) {
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("GET");
			conn.connect();

			// Status codes of 400 or higher make getInputStream throw IOException, so they also
			// yield null.
			InputStream is = conn.getInputStream();
			String result = convertStreamToString(is);
			return new String(result);

		} catch (SocketException ex) {
			// This exception is thrown sometimes if the mobile device loses signal
			// or connection is lost from where it takes data
			ex.printStackTrace();
		} catch (IOException ex) {// this exception is for something else went
									// wrong( file/web) if this is thrown it
									// means there is a problem in
									// urls/server
			ex.printStackTrace();
		} catch (Exception ex) {// Any thing other wise
			ex.printStackTrace();
		}
		return null;
	}

}
