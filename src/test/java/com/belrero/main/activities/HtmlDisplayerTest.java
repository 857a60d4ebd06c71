/*
 * Checks that HtmlDisplayer, opened from the first row's text button in Navigation, fetches an
 * absent page through DownloadManager and loads it only after the completion broadcast, while a
 * page already on disk loads at once with no new request.
 */
package com.belrero.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrero.main.R;
import com.belrero.main.fragments.video_list;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class HtmlDisplayerTest {

    static WebView web(HtmlDisplayer page) {
        // HtmlDisplayer's WebView is taken as the first child of the content frame.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    // The text button opens HtmlDisplayer; an absent page is queued and shown on its completion
    // broadcast; a present page is shown at once.
    @Test
    public void textPageDownloadedThenShown() throws Exception {
        Navigation nav = NavigationTest.start("EN");
        ((video_list) NavigationTest.shown(nav)).getListView().getChildAt(0).findViewById(R.id.text_button).performClick();
        Intent open = shadowOf(nav).getNextStartedActivity();
        assertEquals(HtmlDisplayer.class.getName(), open.getComponent().getClassName());
        HtmlDisplayer page = Robolectric.buildActivity(HtmlDisplayer.class, open).setup().get();

        ShadowDownloadManager dm = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
        File html = new File(page.getExternalFilesDir(null), "EN_101.html");
        // Exactly one request: the page for EN_101 from the media server's text/EN path, saved in
        // the app's external files directory.
        assertEquals(1, dm.getRequestCount());
        assertEquals("http://www.media-server.example/text/EN/EN_101.html", shadowOf(dm.getRequest(0)).getUri().toString());
        assertEquals(Uri.fromFile(html), shadowOf(dm.getRequest(0)).getDestination());
        // Nothing loads while the download is pending.
        assertNull(shadowOf(web(page)).getLastLoadedUrl());
        // Completion broadcast for download id 0; after the looper runs the receiver, the saved
        // file is loaded.
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file://" + html.getPath(), shadowOf(web(page)).getLastLoadedUrl());

        // With the file now present, a second screen built from the same intent loads it directly
        // and the request count stays at 1.
        html.createNewFile();
        page = Robolectric.buildActivity(HtmlDisplayer.class, open).setup().get();
        assertEquals("file://" + html.getPath(), shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(1, dm.getRequestCount());
    }
}
