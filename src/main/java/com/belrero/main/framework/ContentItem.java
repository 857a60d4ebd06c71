package com.belrero.main.framework;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.belrero.main.utilities.DownLoadHelper;
import com.belrero.main.utilities.ResourceResolver;

import java.io.File;
import java.util.ArrayList;

public class ContentItem
{
    private String id = "";

    /**
     * The constant order fixes ordinal() values, so reordering changes anything that depends on
     * them.
     */
    public enum TypeEnum
    {
        MAIN_MENU,
        MENU,
        VIDEO,
        TEXT,
        CHOICE
    }
    private TypeEnum type = null;

    private ArrayList<ContentItem> children = new ArrayList<ContentItem>();
    private String label = "";
    private Drawable icon = null;
    private boolean skipMarginResize = false;

    private boolean isDownloaded = false;
    public ProgressBar progressBar;
    private boolean downloading = false;
    private BroadcastReceiver downloadComplete;
    private int bytesDownloaded = 0;
    private int bytesTotal = 1;
    private int icon_resource_id;
    private boolean disabledInLiteMode = true;


    public ContentItem(TypeEnum enumTypeIn, String idIn,String labelIn, boolean skipMarginResizeIn, Drawable iconIn, ArrayList<ContentItem> childrenIn,  boolean disabledInLiteModeIn)
    {

        id = idIn;
        type = enumTypeIn;
        if (childrenIn != null)
        {
            // Keeps the caller's list rather than a copy, so changes made through addChild are
            // visible to the caller.
            children = childrenIn;
        }
        label = labelIn;
        skipMarginResize = skipMarginResizeIn;
        icon = iconIn;
        disabledInLiteMode = disabledInLiteModeIn;

    }

    /**
     * Hash of the children, id, label and type of this item.
     *
     * @return integer hash of these fields
     */
    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals(), recursing through children. Icon, download state
        // and lite-mode flag are left out.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((children == null) ? 0 : children.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    /**
     * It decides if the parameter passed in is equal to the current Node
     *
     * @param obj content item object to test against
     * @return true if the content items are equal, false if not
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ContentItem other = (ContentItem) obj;
        if (children == null)
        {
            if (other.children != null)
                return false;
        } else if (!children.equals(other.children))
            return false;
        if (id == null)
        {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (label == null)
        {
            if (other.label != null)
                return false;
        } else if (!label.equals(other.label))
            return false;
        // Enum constants are singletons, so comparing them by identity is enough.
        if (type != other.type)
            return false;

        return true;
    }

    public int getDownloadProgress()
    {
        // Also covers a total of zero or below, which would otherwise divide by zero, and reports
        // 100.
        if (bytesTotal <= bytesDownloaded )
        {
            return 100;
        }
        // The long multiply avoids int overflow above about 21 MB downloaded. Example: 250000 of
        // 1000000 bytes gives 25.
        return (int) (bytesDownloaded*100L/bytesTotal);
    }
    /**
     * Downloads the video from the server
     *
     * @param context context used to reach the download manager and register the completion receiver
     */
    public void DownLoadItemVideo(final Context context, Handler mHandler, final BaseAdapter adapter)
    {
        // instantiate the download manager
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // refID is captured by the receiver below to pick this download's completion out of all
        // others.
        final long refID = DownLoadHelper.downloadVideo(dm, context, this);

        // set the intent and start the download
        IntentFilter intentfilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        setDownloading(true);
        new Thread(new DownloadMonitorThread(refID, this, dm, mHandler, adapter)).start();
        downloadComplete = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.v("ContentItem", "SAVINGFILE");
                // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, hence the id check.
                long ref = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if (ref == refID)
                {
                    // This download is done, so its receiver is no longer needed.
                    context.unregisterReceiver(this);
                    // download the html text
                    DownLoadHelper.downloadText(dm, context, getHtmlFilename());

                    setDownloading(false);
                    adapter.notifyDataSetChanged();
                }

                else
                {
                    Log.v("ContentItem", "REF IDS DID NOT MATCH!");
                    Log.v("ContentItem", "SAVINGFILE");
                }
            }
        };
        context.registerReceiver(downloadComplete, intentfilter);
    }

    private String getFilename()
	{
		// Same name as getVideoFilename(). Both need AppModule.SelectedLanguage to be set.
		String filename = AppState.AppModule.SelectedLanguage.BelreRoLanguageID;
		filename += "_" + getId() + ".mp4";
		Log.d("", "filename:" + filename);
		return filename;
	}

    public boolean getDownloading ()
    {
        return downloading;
    }

    public void setDownloading( boolean b)
    {
        downloading = b;
    }

    public boolean IsDownloaded(Context c)
    {
        // A file that is still being written is not reported as downloaded.
        if(getDownloading())
        {
            return false;
        }
        else
        {
            File file = new File(c.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + getVideoFilename());
            return file.exists();
        }
    }

    public void setBytesDownloaded(int i)
    {
        bytesDownloaded = i;
    }

    public void setBytesTotal(int b)
    {
        bytesTotal = b;
    }

    public void addChild(ContentItem c)
    {
        children.add(c);
    }

    public void setIconResourceId(int icon_id)
    {
        icon_resource_id = icon_id;
    }

    /**
     * Retrieves and returns the label.
     *
     * @return the resolved label (string) of the current content item
     */
    public String getLabel()
    {
        // Resolved on every call, so the stored label may be a resource reference.
        return ResourceResolver.ResolveStringResource(label);
    }

    public boolean getSkipMarginResize()
    {
        return skipMarginResize;
    }

    /**
     * Returns the content item's icon
     */
    public Drawable getIcon()
    {

            return icon;
    }

    /**
     * Retrieves and returns previously set video id.
     * @return the video id of the content item
     */
    public String getId()
    {
        return id;
    }

    /**
     * Retrieves whether the item is disabled in lite mode.
     * @return true if the item is disabled in lite mode
     */
    public boolean getDisabledInliteMode()
    {
        return disabledInLiteMode;
    }

    /**
     * Get the stored icon resource id for the content item.
     *
     * @return the icon resource id
     */
    public int getIconResourceId()
    {
        return icon_resource_id;
    }

    public String getVideoFilename()
    {
        // Example: language "EN" and id "42" give "EN_42.mp4". getHtmlFilename() uses the same
        // pattern with ".html".
        return AppState.AppModule.SelectedLanguage.BelreRoLanguageID + "_" + id + ".mp4";
    }

    public String getHtmlFilename()
    {
        return AppState.AppModule.SelectedLanguage.BelreRoLanguageID + "_" + id + ".html";
    }
    /**
     * Retrieves and returns the node-type for the content item.
     * @return the node type for the content item
     */
    public TypeEnum getType()
    {
        return type;
    }

    /**
     * Retrieves the list of child content items.
     * @return the list of child content items
     */
    public ArrayList<ContentItem> getChildren()
    {
        return children;
    }

    @Override
    public String toString()
    {
        return toString("");
    }

    private String toString(String tabs)
    {
        String output = tabs + "Type:" + type;

        if(label != null && !label.isEmpty())
        {
            output += " Label:" + label;
        }

        if(id != null && !id.isEmpty())
        {
            output += " VideoId:" + id;
        }

        for(ContentItem cItem: children)
        {
            // Each nesting level adds one more tab in front of the child's text.
            output+=cItem.toString(tabs + "\t");
        }
        return output;
    }
}
