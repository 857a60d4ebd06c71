/*
 * Holds constant key strings shared by other classes.
 */
package com.belrero.main.utilities;

public class Global {
	
	public static final String SplashNameKey = "SplashNameKey";
	public static final String SplashUrlKey = "SplashUrlKey";
	public static final String UserEmail="UserEmail";

}
