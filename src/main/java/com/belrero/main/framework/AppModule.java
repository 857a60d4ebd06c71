/*
 * Builds one training module from a named XML resource and pairs it with a per-module
 * SharedPreferences file. The constructor walks the XML once, reading the module tag's id, name,
 * about layout and quiz, one LanguageOption per language tag, and the content tree, then restores
 * the saved language, licence and premium flags; the setters write changes straight back to that
 * file. IsAvailable is true only when the XML declared an id that the static ModuleList contains.
 */
package com.belrero.main.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.Log;

import com.belrero.main.utilities.ContentItemListCompiler;
import com.belrero.main.utilities.ResourceResolver;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * One training module, loaded from its XML resource: languages, content tree, quiz and about
 * screen, plus the choices saved for it (language, licence, purchase, ignored update).
 */
public class AppModule
{
	public static ArrayList<String> ModuleList = new ArrayList<String>();
	/**
	 * Static and overwritten by every constructor call, so all modules share the external files
	 * path of the last one built, with a trailing slash.
	 */
	public static String DirectoryPath;

	public String ID;
	public String XmlID;
	public Boolean IsAvailable = false;
	public ArrayList<LanguageOption> LanguageOptions = new ArrayList<LanguageOption>();
	public LanguageOption SelectedLanguage;
	public ContentItem MainContentItem;
	public int AboutScreenLayoutID;
	public Boolean IsLicensed;
	public String LicenseKey;
	public Boolean IsPremuim;
	public Boolean IsLiteMode;
	public Boolean IsPrePurchased;
	private String _strName = "";
	private int _iQuizResourceID;
	private SharedPreferences _settings;

	public AppModule(String resourceName)
	{
		XmlID = resourceName;
		DirectoryPath = AppState.AppContext.getExternalFilesDir(null) + "/";
		// Preferences are kept per module: the package name with dots turned into underscores,
		// then the XML name, so package com.belrero.main and XML module_en give
		// com_belrero_main_module_en.
		_settings = AppState.AppContext.getSharedPreferences(AppState.AppPackageName.replace('.', '_') + "_" + XmlID, Context.MODE_PRIVATE);

		int resID = AppState.AppResources.getIdentifier(resourceName, "xml", AppState.AppPackageName);
		// getIdentifier returns 0 when no such XML resource exists; the module then keeps its
		// defaults and IsAvailable stays false, yet the saved settings below are still loaded.
		if (resID > 0)
		{
			try
			{
				XmlResourceParser xRP = AppState.AppResources.getXml(resID);
				while (xRP.getEventType() != XmlPullParser.END_DOCUMENT)
				{
					if (xRP.getEventType() == XmlPullParser.START_TAG)
					{
						String s = xRP.getName();
						if (s.equals("module"))
						{
							ID = xRP.getAttributeValue(null, "id");
							_strName = xRP.getAttributeValue(null, "name");
							AboutScreenLayoutID = ResourceResolver.ResolveResourceID(xRP.getAttributeValue(null, "about"));
							_iQuizResourceID = ResourceResolver.ResolveResourceID(xRP.getAttributeValue(null, "quiz"));
						}
						else if (s.equals("language"))
						{
							LanguageOptions.add(new LanguageOption(xRP.getAttributeValue(null, "id"), xRP.getAttributeValue(null, "name"),
									xRP.getAttributeBooleanValue(null, "video", false), xRP.getAttributeBooleanValue(null, "text", false),
									xRP.getAttributeBooleanValue(null, "quiz", false)));
						}
						else if (s.equals("content"))
						{
							// The content subtree is handed to ContentItemListCompiler with the
							// parser positioned on its start tag.
							MainContentItem = ContentItemListCompiler.compile(xRP);
						}
					}
					xRP.next();
				}
				xRP.close();
				// Set only after a complete parse; an exception on the way leaves it false.
				IsAvailable = ID != null && ModuleList.contains(ID);
			}
			catch (Exception e)
			{
				Log.e("AppModule", "Module XML \"" + resourceName + "\" could not be read: " + e);
			}
		}

		SelectedLanguage = LanguageOption.GetByBelreRoLanguageID(_settings.getString("SelectedLanguage", null), LanguageOptions);
		IsLicensed = _settings.getBoolean("IsLicensed", false);
		LicenseKey = _settings.getString("LicenseKey", "");
		IsPremuim = _settings.getBoolean("IsPremium", false);
		// The literal is compared against the mode, so a null DistributionMode gives false for
		// both flags rather than throwing.
		IsLiteMode = "Lite".equals(AppState.DistributionMode);
		IsPrePurchased = "PrePurchased".equals(AppState.DistributionMode);
	}

	public String getName()
	{
		return ResourceResolver.ResolveStringResource(_strName);
	}

	public int getQuizResourceID()
	{
		return _iQuizResourceID;
	}

	public void setLanguage(LanguageOption loSelection)
	{
		SelectedLanguage = loSelection;
		// commit writes synchronously, so the choice is stored before this returns.
		_settings.edit().putString("SelectedLanguage", loSelection.BelreRoLanguageID).commit();
	}

	public void setLicensed(String strLicenseKey)
	{
		IsLicensed = true;
		LicenseKey = strLicenseKey;
		_settings.edit().putBoolean("IsLicensed", true).putString("LicenseKey", strLicenseKey).commit();
	}

	public void setPremium()
	{
		IsPremuim = true;
		_settings.edit().putBoolean("IsPremium", true).commit();
	}

	/**
	 * True when external storage is mounted; with bWritable false, read-only storage counts too.
	 */
	public boolean hasStorage(boolean bWritable)
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || (!bWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	public boolean ignoreVersionUpdate(String strVersion)
	{
		// An update is ignored only when this exact version string was saved by setUpdateIgnore;
		// any other version is offered again.
		return strVersion.equals(_settings.getString("IgnoredVersion", ""));
	}

	public void setUpdateIgnore(String strVersion)
	{
		_settings.edit().putString("IgnoredVersion", strVersion).commit();
	}
}
