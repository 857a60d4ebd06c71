/*
 * Describes one content node and, through BuildResourceReferences, fills in its display label,
 * local file path and web URL from string resources and the media settings held in AppState.
 */
package com.belrero.main.framework;

import android.content.res.Resources;
import android.util.Log;

public class ContentOption
{
	public String NodeID;
	public String ParentNodeID;
	public String ContentID;
	public String ContentType;
	public String Label;
	public String ContentFile;
	public String ContentURL;

	public Boolean BuildResourceReferences()
	{
		// Menu entries get no references and return false.
		if (!ContentType.equals("menu") && !ContentType.equals(null))
		{
			try
			{
				// Looks for a string resource named "videotitle_" plus ContentID; getIdentifier
				// returns 0 when none exists, and the item is then skipped.
				int resLabel = AppState.AppResources.getIdentifier("videotitle_" + ContentID, "string", AppState.AppPackageName);

				// Skip content item if no label resource entry was found
				if (resLabel <= 0)
				{
					return false;
				}

				Label = AppState.AppResources.getString(resLabel);

				String strFileExtension = ".mp4";

				if (ContentType.equals("text"))
				{
					strFileExtension = ".txt";
				}

				// The "{1}/{2}" placeholders stay literal in the path; for example, a text item
				// with ContentID "a1" gives MediaBaseDirectory + "{1}/{2}/a1.txt".
				ContentFile = AppState.MediaBaseDirectory + "{1}/{2}/" + ContentID + strFileExtension;

				String strWebContentDir = "videos";

				if (ContentType.equals("text"))
				{
					strWebContentDir = "text";
				}

				// The same text item would get MediaBaseURL + "text/{1}/{2}/a1.txt", while any
				// other non-menu type uses "videos" and ".mp4".
				ContentURL = AppState.MediaBaseURL + strWebContentDir + "/{1}/{2}/" + ContentID + strFileExtension;

				Log.v("ContentOption.BuildResourceReferences()", "Resource references built: (label=\"" + Label + "\" content-file=\"" + ContentFile + "\" content-url=\"" + ContentURL + "\")");
			}
			catch (Resources.NotFoundException ex)
			{
				Log.e("ContentOption.BuildResourceReferences()", "Resources.NotFoundException: " + ex.getMessage());
				ex.printStackTrace();
				return false;
			}

			// True only when a label was found and both paths were built.
			return true;
		}
		else
		{
			return false;
		}
	}
}
