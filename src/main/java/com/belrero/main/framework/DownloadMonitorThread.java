package com.belrero.main.framework;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Handler;
import android.widget.BaseAdapter;

class DownloadMonitorThread implements Runnable
{
    private long ref;
    private ContentItem item;
    private DownloadManager dm;
    private Handler mHandler;
    private BaseAdapter adapter;

    public DownloadMonitorThread(long refID, ContentItem item, DownloadManager d, Handler h, BaseAdapter b)
    {
        ref = refID;
        this.item = item;
        dm = d;
        mHandler = h;
        adapter = b;
    }

    @Override
    public void run()
    {
        item.setDownloading(true);

        // Polls every 400 ms until the status reaches STATUS_SUCCESSFUL or STATUS_FAILED, the
        // download's row is gone (removed or cancelled), or something else clears the downloading
        // flag.
        while(item.getDownloading())
        {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(ref);
            Cursor cursor = dm.query(q);
            if (cursor.moveToFirst())
            {
                // Byte counts are long columns, kept as int. The item's progress treats a total of
                // zero or below as 100.
                item.setBytesDownloaded((int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                item.setBytesTotal((int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED)
                    item.setDownloading(false);
            }
            else
                item.setDownloading(false);

            cursor.close();
            // The adapter refresh is posted to the handler's thread instead of running on this
            // polling thread.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.notifyDataSetChanged();
                }
            });

            try
            {
                Thread.sleep(400);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
