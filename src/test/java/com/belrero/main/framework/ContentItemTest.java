package com.belrero.main.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belrero.main.R;
import com.belrero.main.activities.Navigation;
import com.belrero.main.activities.NavigationTest;
import com.belrero.main.fragments.video_list;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ContentItemTest {

    // Progress is the percentage of bytes (no int overflow; no total reads 100); the monitor
    // thread moves the row's bar from the DownloadManager's counts and ends on success.
    @Test
    public void downloadProgress() throws Exception {
        ContentItem item = new ContentItem(ContentItem.TypeEnum.VIDEO, "9", "x", false, null, null, false);
        item.setBytesTotal(120000000);
        item.setBytesDownloaded(30000000);
        assertEquals(25, item.getDownloadProgress());
        item.setBytesTotal(0);
        item.setBytesDownloaded(0);
        assertEquals(100, item.getDownloadProgress());

        Navigation nav = NavigationTest.start("EN");
        ListView rows = ((video_list) NavigationTest.shown(nav)).getListView();
        rows.getChildAt(0).findViewById(R.id.download_button).performClick();
        item = (ContentItem) rows.getAdapter().getItem(0);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) nav.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
        request.setTotalSize(1000);
        request.setBytesSoFar(400);
        for (int i = 0; i < 200 && ((ProgressBar) rows.getChildAt(0).findViewById(R.id.downloadProgressBar)).getProgress() != 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(40, ((ProgressBar) rows.getChildAt(0).findViewById(R.id.downloadProgressBar)).getProgress());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        for (int i = 0; i < 200 && item.getDownloading(); i++) {
            Thread.sleep(50);
        }
        assertEquals(false, item.getDownloading());
    }

    // The monitor also ends when its download fails or is removed (no row left), and the item is
    // then no longer downloading.
    @Test
    public void monitorEndsOnFailureOrRemoval() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long failed = dm.enqueue(new DownloadManager.Request(Uri.parse("http://videos.example/a.mp4")));
        shadowOf(shadowOf(dm).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        long removed = dm.enqueue(new DownloadManager.Request(Uri.parse("http://videos.example/b.mp4")));
        dm.remove(removed);
        for (long ref : new long[] {failed, removed}) {
            ContentItem item = new ContentItem(ContentItem.TypeEnum.VIDEO, "9", "x", false, null, null, false);
            Thread monitor = new Thread(new DownloadMonitorThread(ref, item, dm, new Handler(Looper.getMainLooper()), new ArrayAdapter<String>(app, 0)));
            monitor.setDaemon(true);
            monitor.start();
            monitor.join(3000);
            assertFalse(item.getDownloading());
        }
    }
}
