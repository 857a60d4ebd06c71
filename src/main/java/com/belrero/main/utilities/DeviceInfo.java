package com.belrero.main.utilities;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.belrero.main.framework.AppState;

/**
 * Snapshot of screen, locale and OS details taken once at construction. AppState.AppContext and
 * AppResources must be set before it is built.
 */
public class DeviceInfo {
	
	//Screen Information
	public DisplayMetrics DisplayMetrics;
	public int ScreenHeight;					//height in pixels
	public int ScreenWidth;						//width in pixels
	
	//Locale and Language Information
	public String LanguageCode;					//two letter language code (such as EN, ES, FR, DE)
	public String CountryCode;					//two letter country code (such as US, GB, DE, FR, MX)
	public String LanguageOptionMatch;			//two letter country code used to match only available to language options.  Will be null if no possible match found
	
	//OS Information
	public String AndroidOSVersion;				//Operating System version
	public String AndroidDeviceName;			//Manufacturer, product and brand
	public String AndroidDeviceFingerprint;		//Device Fingerprint
	

	public DeviceInfo() 
	{
		//Set Screen Information
		//---------------------------------------
		DisplayMetrics displayMetrics = new DisplayMetrics();

    	//Get screen resolution information
    	WindowManager wmTemp = (WindowManager)AppState.AppContext.getSystemService(Context.WINDOW_SERVICE);        
        wmTemp.getDefaultDisplay().getMetrics(displayMetrics);
        
        //Set and log screen information
        DisplayMetrics = displayMetrics;
        // Pixel sizes follow the current orientation, so height and width swap when rotated.
        ScreenHeight = displayMetrics.heightPixels;
        ScreenWidth = displayMetrics.widthPixels;
        Log.i("AppState.DeviceInfo()", "ScreenResolution: " + ScreenHeight + "h x " + ScreenWidth + "w");
        
        
        //Set Locale and Language Information
        //---------------------------------------
        
        //Determine locale (both language and country independent)
        LanguageCode = AppState.AppResources.getConfiguration().locale.getLanguage().toUpperCase();
        Log.i("AppState.DeviceInfo()", "LanguageCode: " + LanguageCode);
        
        
        // Locale country codes are already upper case, matching the comparisons in
        // GetLanguageOptionMatchForLocale.
        CountryCode = AppState.AppResources.getConfiguration().locale.getCountry();
        Log.i("AppState.DeviceInfo()", "CountryCode: " + CountryCode);
        
        // Must run after LanguageCode and CountryCode are set, since it reads both.
        LanguageOptionMatch = GetLanguageOptionMatchForLocale();
  
        //Set OS Information
        //---------------------------------------
        
        AndroidOSVersion = Build.VERSION.RELEASE;
        AndroidDeviceName = (Build.MANUFACTURER + " " + Build.PRODUCT + " (" + Build.BRAND + ")").trim();
        AndroidDeviceFingerprint = Build.FINGERPRINT;
		
	}
	
	//Can be used to check if phone is rooted.
	public static Boolean IsRooted(){
	    Process process = null;
	    try {
	        // Returns true whenever starting su does not throw, and false when it does.
	        process = Runtime.getRuntime().exec("su");
	    }catch (Exception e){
	        return false;
	        }
	    if(process == null) 
	        return false;
	    else
	        return true;
	}
	
	/**
	 * For EN, country GB gives UK and any other country gives US. ZH gives CH, while DE, ES and FR
	 * map to themselves. Any other language returns null.
	 */
	private String GetLanguageOptionMatchForLocale()
	{
		String result = null;
        if (LanguageCode.equals("EN")){
            if (CountryCode.equals("US")){
            	result = "US";
            }
            else if(CountryCode.equals("GB")){
            	result = "UK";
            }else {
            	result = "US";
            }
       }else if (LanguageCode.equals("ZH")){
    	   result = "CH";
       }else if (LanguageCode.equals("DE")){
    	   result = "DE";
       }else if (LanguageCode.equals("ES")){
    	   result = "ES";
       }else if (LanguageCode.equals("FR")){
    	   result = "FR";
       }	      
        
        return result;
	}

}
