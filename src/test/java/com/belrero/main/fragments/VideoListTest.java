/*
 * Opens the Emergencies list in Navigation, in English, and checks how each kind of row is drawn:
 * a normal video row, a row greyed and disabled in lite mode, and a menu row. Clicking the menu
 * row pushes a sub-list onto the back stack. Once an .mp4 named for the sub-list's first row
 * exists in the external movies directory, clicking that row starts VideoPlayer with its path.
 */
package com.belrero.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.activities.Navigation;
import com.belrero.main.activities.NavigationTest;
import com.belrero.main.activities.VideoPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    // Rows with label, icon and buttons; lite mode greys a disabledinlitemode row; a MENU row
    // opens its sub-list on the back stack; a downloaded video's row plays.
    @Test
    public void contentListRows() throws Exception {
        Navigation nav = NavigationTest.start("EN");
        NavigationTest.choose(nav, 1);
        ListView rows = ((video_list) NavigationTest.shown(nav)).getListView();
        // getChildCount counts only laid-out rows, and here that is all three.
        assertEquals(3, rows.getChildCount());
        View video = rows.getChildAt(0), lite = rows.getChildAt(1), menu = rows.getChildAt(2);
        assertEquals("Chest compressions", ((TextView) video.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.download_button).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.text_button).getVisibility());
        assertTrue(video.findViewById(R.id.download_button).isEnabled());
        // The background colour tells the row kinds apart: white for an enabled row, light grey in
        // lite mode.
        assertEquals(Color.WHITE, ((ColorDrawable) video.getBackground()).getColor());
        assertEquals(Color.LTGRAY, ((ColorDrawable) lite.getBackground()).getColor());
        assertFalse(lite.findViewById(R.id.download_button).isEnabled());
        assertFalse(lite.findViewById(R.id.text_button).isEnabled());
        assertEquals("Bleeding", ((TextView) menu.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.imgIcon).getVisibility());
        // A menu row shows its icon and hides the download button as INVISIBLE, which keeps its
        // space.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.download_button).getVisibility());

        shadowOf(rows).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The sub-list is added to the back stack, giving one entry.
        assertEquals(1, nav.getFragmentManager().getBackStackEntryCount());
        assertEquals("Bleeding", nav.getSupportActionBar().getTitle());
        ListView sub = ((video_list) NavigationTest.shown(nav)).getListView();
        assertEquals("Severe bleeding", ((TextView) sub.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // Only the file's existence is needed, so an empty file is created; mkdirs runs first
        // because the movies directory may not exist yet.
        File movie = new File(nav.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "EN_203.mp4");
        movie.getParentFile().mkdirs();
        movie.createNewFile();
        shadowOf(sub).performItemClick(0);
        // The shadow records the started intent, and VideoPlayer must receive the created file's
        // path as filepath.
        Intent play = shadowOf(nav).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(movie.getPath(), play.getStringExtra("filepath"));
    }
}
