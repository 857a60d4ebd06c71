/*
 * Describes one selectable language: an upper-case two-letter ID, a display name that may be a
 * string-resource reference, and flags for whether video, text and quiz content are enabled, with
 * helpers to find an option by ID and map an ID to a Locale.
 */
package com.belrero.main.framework;

import com.belrero.main.utilities.ResourceResolver;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageOption
{
	// BelreRo Language IDs: Two-letter ID (upper case)
	public String BelreRoLanguageID;
	private String _strName;
	public Boolean VideoEnabled;
	public Boolean TextEnabled;
	public Boolean QuizEnabled;

	public LanguageOption(String ID, String Name, boolean VideoEnabled, boolean TextEnabled, boolean QuizEnabled)
	{
		BelreRoLanguageID = ID;
		_strName = Name;
		this.VideoEnabled   = VideoEnabled;
		this.TextEnabled    = TextEnabled;
		this.QuizEnabled    = QuizEnabled;
	}

	/**
	 * Returns the first option whose ID matches exactly, or null when the ID is null or nothing
	 * matches; the list must be non-null whenever an ID is given.
	 */
	public static LanguageOption GetByBelreRoLanguageID(String BelreRoLanguageID, ArrayList<LanguageOption> languageOptions)
	{
		if (BelreRoLanguageID != null)
		{
			for (LanguageOption o : languageOptions)
			{
				if (o.BelreRoLanguageID.equals(BelreRoLanguageID))
				{
					return o;
				}
			}
		}

		return null;
	}

	/**
	 * The ID must be non-null; any ID outside the listed ones gives null.
	 */
	public static Locale getLocaleFromBelreRoLanguageID(String BelreRoLanguageID)
	{
		Locale locReturn;

		if (BelreRoLanguageID.equals("EN"))
		{
			locReturn = Locale.ENGLISH;
		}
		else if (BelreRoLanguageID.equals("UK"))
		{
			// "UK" maps to British English (en_GB), while "EN" maps to English with no country.
			locReturn = Locale.UK;
		}
		else if (BelreRoLanguageID.equals("CH"))
		{
			locReturn = Locale.CHINESE;
		}
		else if (BelreRoLanguageID.equals("DE"))
		{
			locReturn = Locale.GERMAN;
		}
		else if (BelreRoLanguageID.equals("ES"))
		{
			locReturn = new Locale("es");
		}
		else if (BelreRoLanguageID.equals("FR"))
		{
			locReturn = Locale.FRENCH;
		}
		else if (BelreRoLanguageID.equals("HI"))
		{
			locReturn = new Locale("hi");
		}
		else
		{
			locReturn = null;
		}

		return locReturn;
	}

	public String getName()
	{
		// Names beginning with "@string" are resolved through ResourceResolver; any other name is
		// returned verbatim.
		if (this._strName.startsWith("@string"))
		{
			// Resolve string resource
			return ResourceResolver.ResolveStringResource(_strName);
		}
		else
		{
			// Return as-is
			return this._strName;
		}
	}

	public Locale getLocale()
	{
		return getLocaleFromBelreRoLanguageID(this.BelreRoLanguageID);
	}
}
