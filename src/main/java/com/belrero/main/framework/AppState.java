/*
 * Holds the app's global settings in static fields and loads them once when the Android process
 * starts. onCreate stores the application context and resources, creates the DeviceInfo and then
 * calls Initialize, which parses the config XML resource through LoadConfiguration, builds the
 * AppModule from the configured module name and reads the installed version. This order matters
 * because LoadConfiguration reads AppResources and the version lookup reads AppContext. A
 * configuration error or an unavailable module ends the process with System.exit. Other code reads
 * the static fields directly, and CheckConfiguration exits the process if the load result or the
 * module is still null.
 */
package com.belrero.main.framework;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.belrero.main.R;
import com.belrero.main.utilities.DeviceInfo;
import com.belrero.main.utilities.QuizController;
import com.belrero.main.utilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Hold application-wide state.
 */
public class AppState extends Application
{


	/**
	 * Set in onCreate, and used as the package argument when ContentOption looks up string
	 * resources by name.
	 */
	public static String AppPackageName = "";
	/**
	 * Keeps "0" if the version lookup in Initialize throws before assigning it.
	 */
	public static String strCurrentVersion = "0";
	/**
	 * Numeric form of strCurrentVersion, left at 0.0 if the lookup or the parse throws.
	 */
	public static double dCurrentVersion;
	/**
	 * Required config value; ContentOption appends "{1}/{2}/" to it with no separator added, so
	 * any needed trailing slash must be part of the value.
	 */
	public static String MediaBaseDirectory;
	public static String DistributionMode;
	public static ConfigurationLoadResult ConfigurationLoadResult;
	/**
	 * Required config value, joined directly to a "videos" or "text" folder name by ContentOption.
	 */
	public static String MediaBaseURL;
	public static String AppModuleResourceName;
	/**
	 * Stays null until a config_DebugMode tag is parsed, so reading it before then can throw on
	 * unboxing.
	 */
	public static Boolean DebugMode;
	public static int LastKnownBatteryLevel = 0;
	public static String LastKnownBatteryChargeStatus = "Unknown";
	public static DeviceInfo DeviceInfo;
	public static String PrimaryColour="#003063";
	public static String SecondaryColour="#68b1da";
	public static String AccentColour;
	/**
	 * Stays 0 if the config has no config_SplashScreenDuration tag; LoadConfiguration only sets
	 * the 2000 fallback when the tag is present.
	 */
	public static int SplashScreenDuration;
	/**
	 * Assigned in onCreate before Initialize runs; the version lookup depends on it.
	 */
	public static Context AppContext;
	/**
	 * Assigned in onCreate before Initialize runs; LoadConfiguration and ContentOption read
	 * resources through it.
	 */
	public static Resources AppResources;
	public static  int FragChoice=0;
	public static QuizController quizController=null;
	public static AppModule AppModule;


	/** Initialize application-wide state. */
	public static void Initialize()
	{
		// Expects AppContext and AppResources to be set already, which onCreate does before
		// calling this.
		Log.d("BelreRo AppState", "Initialize()");

		// Load configuration data from XML file
		ConfigurationLoadResult = LoadConfiguration();

		// We can't start if an error occurred parsing the XML!
		if (!ConfigurationLoadResult.HasConfigError)
		{
			// Instantiate AppModule for the configured module resource
			AppModule = new AppModule(AppModuleResourceName);
		}
		else
		{
			// The line is 0 when the failure came from the XML parser or from reading the
			// resource, not from a specific tag.
			Log.e("BelreRo AppState", "LoadConfiguration() encountered an XML error on line " + ConfigurationLoadResult.ConfigErrorLine + "!");
		}
		// The short-circuit keeps AppModule from being read when the config failed, since
		// AppModule is then never assigned here.
		if (ConfigurationLoadResult.HasConfigError || !AppModule.IsAvailable)
		{
			// Exits with status 0 and no message, so the app simply closes when configuration
			// fails.
			System.exit(0);
		}

		// Retrieve current app version
		try
		{
			// versionName comes from the installed package's manifest through PackageManager.
			strCurrentVersion= AppState.AppContext.getPackageManager().getPackageInfo(AppContext.getPackageName(), 0).versionName;
			// Any exception here leaves dCurrentVersion at its previous value; startup still
			// continues to the log line.
			dCurrentVersion = StringUtils.getVersionFromString(AppState.strCurrentVersion);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reaching this line requires a non-null AppModule, which the exit check above guarantees.
		Log.i("Redi-Medic", "*** " + AppModule.getName() + " v" + dCurrentVersion + " ***");
	}
	/**
	 * Guard for code that runs outside the normal startup path: a null load result or module means
	 * Initialize never completed, so the process is ended.
	 */
	public static void CheckConfiguration()
	{



		if (ConfigurationLoadResult == null || AppModule == null)
		{
			Log.e("CheckConfiguration()", "Killing app!");

			System.exit(0);
		}
	}

	/**
	 * Parse XML data containing AppState configuration settings.
	 * @return The configuration loading results, which include parsing error info, if any errors occured.
	 */
	public static ConfigurationLoadResult LoadConfiguration()
	{
		XmlResourceParser xRP;

		try
		{
			Log.v("LoadConfiguration()", "--- Config XML Start ---");

			// Set XML parser to configuration resource file
			xRP = AppResources.getXml(R.xml.config);

			// Read all XMl tags from config file
			while (xRP.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				// Only start tags are inspected; text, end tags and other events are passed over
				// by the next() call at the bottom of the loop.
				if (xRP.getEventType() == XmlPullParser.START_TAG)
				{
					String s = xRP.getName();

					// Tag names are matched exactly and case-sensitively, so a misspelled tag
					// falls through to the "unidentified" branch and is ignored.
					if (s.equals("config_DebugMode"))
					{
						String attr_value = xRP.getAttributeValue(null, "value");

						// Any non-empty value sets true, including the text "false"; only a
						// missing or empty value attribute gives false.
						if (attr_value != null && attr_value.length() > 0)
						{
							AppState.DebugMode = true;
						}
						else
						{
							AppState.DebugMode = false;
						}

						Log.v("LoadConfiguration()", "DebugMode set to: " + AppState.DebugMode.toString());
					}
					else if (s.equals("config_AppModule"))
					{
						String attr_value = xRP.getAttributeValue(null, "value");

						// Checked only when the tag appears: a config with no config_AppModule tag
						// at all leaves AppModuleResourceName null and still returns success.
						if (attr_value != null && attr_value.length() > 0)
						{
							AppState.AppModuleResourceName = attr_value;
							Log.v("LoadConfiguration()", "AppModule set to: " + AppState.AppModuleResourceName);
						}
						else
						{
							// getLineNumber reports the parser's current line, which becomes
							// ConfigErrorLine and appears in Initialize's error log.
							int xmlLine = xRP.getLineNumber();
							Log.e("LoadConfiguration()", "\"config_AppModule\" tag is missing or invalid! (XML line: " + xmlLine + ")");
							return new ConfigurationLoadResult(true, xmlLine, "Configuration Error: \"config_AppModule\" tag is missing or invalid!");
						}
					}
					else if (s.equals("config_AppModuleList"))
					{
						String attr_value = xRP.getAttributeValue(null, "value");

						if (attr_value != null && attr_value.length() > 0)
						{
							// A fresh list replaces any earlier one each time this tag is read, so
							// only the last config_AppModuleList tag counts.
							AppModule.ModuleList = new ArrayList<String>();

							// A value with no comma is stored as a single entry; otherwise it is
							// split at commas and each piece is added in order.
							if (attr_value.contains(","))
							{
								// Multiple modules in AppModule list
								String[] strAppModules = StringUtils.split(attr_value, ',');
								for (int i = 0; i < strAppModules.length; i++)
								{
									AppModule.ModuleList.add(strAppModules[i]);
								}
							}
							else
							{
								// Single AppModule ID in module list
								AppModule.ModuleList.add(attr_value);
							}

							Log.v("LoadConfiguration()", "AppModuleList set to: " + attr_value);
						}
						else
						{
							int xmlLine = xRP.getLineNumber();
							Log.e("LoadConfiguration()", "\"config_AppModuleList\" tag is missing or invalid! (XML line: " + xmlLine + ")");
							return new ConfigurationLoadResult(true, xmlLine, "Configuration Error: \"config_AppModuleList\" tag is missing or invalid!");
						}
					}
					else if (s.equals("config_SplashScreenDuration"))
					{
						// Returns the default 0 when the attribute is missing; for example,
						// value="3000" gives 3000, while a missing value, "0" or "-5" all fall
						// back to 2000 ms.
						int attr_value = xRP.getAttributeIntValue(null,"value",0);
						if (attr_value>0)
						{
							SplashScreenDuration=attr_value;
						}
						else {
							SplashScreenDuration=2000;
						}
						Log.v("LoadConfiguration()", "SplashScreenDuration set to: " + SplashScreenDuration);
					}
					else if (s.equals("config_MediaBaseDirectory"))
					{
						String attr_value = xRP.getAttributeValue(null, "value");

						if (attr_value != null && attr_value.length() > 0)
						{
							AppState.MediaBaseDirectory = attr_value;
							Log.v("LoadConfiguration()", "MediaBaseDirectory set to: " + attr_value);
						}
						else
						{
							int xmlLine = xRP.getLineNumber();
							Log.e("LoadConfiguration()", "\"config_MediaBaseDirectory\" tag is missing or invalid! (XML line: " + xmlLine + ")");
							return new ConfigurationLoadResult(true, xmlLine, "Configuration Error: \"config_MediaBaseDirectory\" tag is missing or invalid!");
						}
					}
					else if (s.equals("config_MediaBaseURL"))
					{
						String attr_value = xRP.getAttributeValue(null, "value");

						if (attr_value != null && attr_value.length() > 0)
						{
							AppState.MediaBaseURL = attr_value;
							Log.v("LoadConfiguration()", "MediaBaseURL set to: " + attr_value);
						}
						else
						{
							int xmlLine = xRP.getLineNumber();
							Log.e("LoadConfiguration()", "\"config_MediaBaseURL\" tag is missing or invalid! (XML line: " + xmlLine + ")");
							return new ConfigurationLoadResult(true, xmlLine, "Configuration Error: \"config_MediaBaseURL\" tag is missing or invalid!");
						}
					}
					else if (s.equals("config_DistributionMode"))
					{
						String attr_value = xRP.getAttributeValue(null, "value");

						if (attr_value != null && attr_value.length() > 0)
						{
							AppState.DistributionMode = attr_value;
							Log.v("LoadConfiguration()", "DistributionMode set to: " + attr_value);
						}
						else
						{
							int xmlLine = xRP.getLineNumber();
							Log.e("LoadConfiguration()", "\"config_DistributionMode\" tag is missing or invalid! (XML line: " + xmlLine + ")");
							return new ConfigurationLoadResult(true, xmlLine, "Configuration Error: \"config_DistributionMode\" tag is missing or invalid!");
						}
					}
					else
					{
						// Unknown tags, including the root element, are only logged, and parsing
						// continues.
						String attr_value = xRP.getAttributeValue(null, "value");
						Log.v("LoadConfiguration()", "Unidentified tag value: " + attr_value);
					}
				}

				// Must run for every event, not just start tags, or the loop would never reach
				// END_DOCUMENT.
				xRP.next();
			}

			xRP.close();
		}
		catch (XmlPullParserException e)
		{
			Log.e("LoadConfiguration()", "XmlPullParserException: Failure of .getEventType or .next, probably bad file format!");
			return new ConfigurationLoadResult(true, 0, "XmlPullParserException: Failure of .getEventType or .next, probably bad file format!");
		}
		catch (IOException ioe)
		{
			Log.e("LoadConfiguration()", "IOException: Unable to read resource file!");
			ioe.printStackTrace();
			return new ConfigurationLoadResult(true, 0, "IOException: Unable to read resource file!");
		}

		Log.v("LoadConfiguration()", "--- Configuration XML End ---");
		return new ConfigurationLoadResult(false, 0, null);
	}

	// Fires when the application process is created.
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Retrieve package name
		AppPackageName = this.getApplicationContext().getPackageName();

		// Both static references are set before Initialize because the config parse and the
		// version lookup read them.
		AppContext = this.getApplicationContext();
		AppResources = AppContext.getResources();


		// Initialize new DeviceInfo object for this application instance
		DeviceInfo = new DeviceInfo();

		// Runs last, after the context, resources and DeviceInfo are in place; it may end the
		// process.
		Initialize();
	}
}
