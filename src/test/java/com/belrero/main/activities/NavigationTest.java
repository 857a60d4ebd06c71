/*
 * Holds helpers that the fragment tests reuse: start Navigation in a chosen language, read the
 * drawer labels, click a drawer row and fetch the fragment in the content frame. Each helper idles
 * the main looper after acting, so posted fragment work has run before the caller asserts.
 * AppState is static and shared between tests, so start resets FragChoice and the language before
 * building the activity. The single test walks every drawer entry, a sub-list and Back, then the
 * settings round trip through LanguageSelection.
 */
package com.belrero.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belrero.main.R;
import com.belrero.main.fragments.AboutScreenFragment;
import com.belrero.main.fragments.QuizFragment;
import com.belrero.main.fragments.UpgradeAppFragment;
import com.belrero.main.fragments.video_list;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.LanguageOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Resetting FragChoice to 0 makes the activity open on the first drawer entry, whatever an
     * earlier test chose. The language is set on the shared module before the activity is built,
     * so it is in place when Navigation starts.
     */
    public static Navigation start(String language) {
        AppState.FragChoice = 0;
        AppState.AppModule.setLanguage(LanguageOption.GetByBelreRoLanguageID(language, AppState.AppModule.LanguageOptions));
        Navigation nav = Robolectric.buildActivity(Navigation.class).setup().get();
        // Idling runs the work posted to the main looper during setup, such as the first fragment
        // commit.
        shadowOf(Looper.getMainLooper()).idle();
        return nav;
    }

    /**
     * Joins every adapter item's toString with a trailing comma, so five entries give
     * "A,B,C,D,E,". This is why the expected strings end in a comma.
     */
    static String drawer(Navigation nav) {
        ListView list = nav.findViewById(R.id.left_drawer);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(list.getItemAtPosition(i)).append(',');
        }
        return sb.toString();
    }

    public static void choose(Navigation nav, int position) {
        // Going through the shadow fires the ListView's item click listener at the given position
        // without needing a laid-out row.
        shadowOf((ListView) nav.findViewById(R.id.left_drawer)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Navigation's fragments are looked up through the platform getFragmentManager(); the result
     * is null when the frame holds no fragment.
     */
    public static Object shown(Navigation nav) {
        return nav.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    // Drawer entries (in the saved language), their fragments and titles, the kept choice,
    // Back from a sub-list, the settings item through LanguageSelection, Back closes.
    @Test
    public void drawerMenuAndBack() {
        Navigation nav = start("DE");
        // The labels are the German set because start("DE") chose it, and entry 0 opens the video
        // list.
        assertEquals("Beurteilung,Notfälle,Quiz,Über,Upgrade,", drawer(nav));
        assertTrue(shown(nav) instanceof video_list);
        assertEquals("Beurteilung", nav.getSupportActionBar().getTitle());
        choose(nav, 2);
        assertTrue(shown(nav) instanceof QuizFragment);
        assertEquals("Quiz", nav.getSupportActionBar().getTitle());
        choose(nav, 3);
        assertTrue(shown(nav) instanceof AboutScreenFragment);
        assertEquals("Über", nav.getSupportActionBar().getTitle());
        choose(nav, 4);
        assertTrue(shown(nav) instanceof UpgradeAppFragment);
        assertEquals("Upgrade", nav.getSupportActionBar().getTitle());
        choose(nav, 1);
        assertEquals("Notfälle", nav.getSupportActionBar().getTitle());
        // FragChoice is the static drawer position that start() resets; choosing entry 1 stores 1
        // here.
        assertEquals(1, AppState.FragChoice);

        // Row 2 of the Notfälle list opens a sub-list, which changes the title; Back then returns
        // to the parent list and its title.
        shadowOf(((video_list) shown(nav)).getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blutungen", nav.getSupportActionBar().getTitle());
        nav.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notfälle", nav.getSupportActionBar().getTitle());

        // The settings item adds return_to with Navigation's class name, so LanguageSelection
        // starts Navigation again instead of the licence screen.
        nav.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(LanguageSelection.class.getName(), next.getComponent().getClassName());
        assertEquals(Navigation.class.getName(), next.getStringExtra("return_to"));
        // LanguageSelection is built from that intent so it keeps the extra; check(0) picks
        // English.
        LanguageSelection ls = Robolectric.buildActivity(LanguageSelection.class, next).setup().get();
        ((RadioGroup) ls.findViewById(R.id.rgLanguageOptions)).check(0);
        ls.findViewById(R.id.btnSelectLanguage).performClick();
        next = shadowOf(ls).getNextStartedActivity();
        assertEquals(Navigation.class.getName(), next.getComponent().getClassName());
        // A fresh Navigation built from the returned intent shows English labels and opens on
        // Emergencies, because FragChoice is still 1.
        Navigation en = Robolectric.buildActivity(Navigation.class, next).setup().get();
        assertEquals("Assessment,Emergencies,Quiz,About,Upgrade,", drawer(en));
        assertEquals("Emergencies", en.getSupportActionBar().getTitle());

        // Once the sub-list has been popped, Back on the first activity finishes it.
        nav.onBackPressed();
        assertTrue(nav.isFinishing());
    }
}
