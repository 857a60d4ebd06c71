package com.belrero.main.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belrero.main.R;
import com.belrero.main.activities.Navigation;
import com.belrero.main.activities.NavigationTest;
import com.belrero.main.fragments.video_list;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
