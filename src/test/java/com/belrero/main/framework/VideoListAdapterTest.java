package com.belrero.main.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.activities.Navigation;
import com.belrero.main.activities.NavigationTest;
import com.belrero.main.fragments.video_list;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    // Download button -> DownloadManager request; DOWNLOADING; completion queues the text page
    // and the row offers delete (its receiver is released); delete removes the file and says
    // DELETED.
    @Test
    public void downloadAndDeleteVideo() throws Exception {
        Navigation nav = NavigationTest.start("EN");
        ListView rows = ((video_list) NavigationTest.shown(nav)).getListView();
        rows.getChildAt(0).findViewById(R.id.download_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager dm = shadowOf((DownloadManager) nav.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = dm.getRequest(0);
        File movie = new File(nav.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "EN_101.mp4");
        assertEquals("http://www.media-server.example/videos/EN/320x240/EN_101.mp4", shadowOf(request).getUri().toString());
        assertEquals(Uri.fromFile(movie), shadowOf(request).getDestination());
        View row = rows.getChildAt(0);
        assertEquals(nav.getString(R.string.DOWNLOADING), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadProgressBar).getVisibility());

        movie.createNewFile();
        nav.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, dm.getRequestCount());
        assertEquals("http://www.media-server.example/text/EN/EN_101.html", shadowOf(dm.getRequest(1)).getUri().toString());
        row = rows.getChildAt(0);
        assertEquals("Checking for a response", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(R.drawable.ic_delete_white_36dp, shadowOf(row.findViewById(R.id.download_button).getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(nav.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());

        row.findViewById(R.id.download_button).performClick();
        assertFalse(movie.exists());
        assertEquals(nav.getString(R.string.DELETED), ShadowToast.getTextOfLatestToast());
    }

    // Lite mode ends when the module is premium, licensed or pre-purchased: a disabledinlitemode
    // row is then neither grey nor disabled.
    @Test
    public void liteModeGreyingEnds() {
        Navigation nav = NavigationTest.start("EN");
        ArrayList<ContentItem> items = new ArrayList<ContentItem>();
        items.add(AppState.AppModule.MainContentItem.getChildren().get(1).getChildren().get(1));
        VideoListAdapter adapter = new VideoListAdapter(nav, items, new Handler());
        AppModule m = AppState.AppModule;
        for (int i = 0; i < 3; i++) {
            m.IsPremuim = i == 0;
            m.IsLicensed = i == 1;
            m.IsPrePurchased = i == 2;
            View row = adapter.getView(0, null, new ListView(nav));
            assertNull(row.getBackground());
            assertTrue(row.findViewById(R.id.download_button).isEnabled());
            assertTrue(row.findViewById(R.id.text_button).isEnabled());
        }
    }
}
