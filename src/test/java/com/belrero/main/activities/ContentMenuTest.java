/*
 * Drives ContentMenu under Robolectric with EN preselected: browsing the content tree and Back,
 * the About, Quiz and language screens, on-demand and batch downloads from a local media folder
 * named by the stub.media property, download error messages, and the update offer with its licence
 * key dialog. Downloads run off the UI thread, so the helpers repeatedly idle the main looper and
 * sleep until a condition holds or about ten seconds pass.
 */
package com.belrero.main.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.framework.AppModule;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.LanguageOption;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentMenuTest {
    /**
     * Fresh folder per test that serves as the remote media tree, laid out as videos/EN/320x240
     * and text/EN.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared after each test so a later test does not read a folder that TemporaryFolder has
        // already deleted.
        System.clearProperty("stub.media");
    }

    // EN chosen as LanguageSelection would have saved it; ignoring 6.2.0 keeps the update dialog away.
    static ContentMenu start(boolean ignoreUpdate) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppModule m = AppState.AppModule;
        // Saved through setLanguage before the activity is built, so ContentMenu opens as if the
        // choice had been made earlier.
        m.setLanguage(LanguageOption.GetByBelreRoLanguageID("EN", m.LanguageOptions));
        if (ignoreUpdate) m.setUpdateIgnore("6.2.0");
        ActivityController<ContentMenu> c = Robolectric.buildActivity(ContentMenu.class).setup();
        c.windowFocusChanged(true);
        return c.get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idling the main looper and then sleeping 50 ms, about ten seconds,
        // so posts from download threads get run; the assert then fails the test if the condition
        // never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Empty when no alert has been shown or the latest was dismissed, so contains checks fail
        // instead of throwing.
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    static void waitForAlert(String text) throws InterruptedException {
        waitFor(() -> alert().contains(text));
    }

    static Intent waitForStart(ContentMenu a) throws InterruptedException {
        // peek leaves the started intent queued; get then removes it so the next wait sees only
        // later starts.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static RoboMenu menu(android.app.Activity a) {
        RoboMenu menu = new RoboMenu(a);
        // Fills the fake menu through the activity's own onCreateOptionsMenu, so items keep their
        // real order and titles.
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    static void click(MenuItem item) {
        ((RoboMenuItem) item).click();
        // Idling lets any dialog or activity start posted by the menu handler happen before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File put(File dir, String path, byte[] data) throws Exception {
        File f = new File(dir, path);
        // Creates missing parent folders so nested media paths can be written in one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Bytes vary with position, so a truncated or misordered copy fails the array comparison;
        // for i = 8 the value is 8*31 + 1 = 249, stored as -7.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + i / 7);
        return b;
    }

    static void back(ContentMenu a) {
        // Both down and up are sent, as a real key press would produce.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // Top items with icons, a MENU opens its children, Back goes up then closes; About, Quiz, menu.
    @Test
    public void browsesMenusOpensAboutAndQuizAndOffersMenu() {
        ContentMenu a = start(true);
        ListView lv = a.findViewById(R.id.lvContent);
        // The top level has two entries; position 1 is the Emergencies menu, shown with an icon
        // and with its text button hidden.
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Emergencies", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable());
        assertEquals(View.GONE, row.findViewById(R.id.text_button).getVisibility());

        lv.performItemClick(null, 1, 0);
        // Opening position 1 shows its three children in the same ListView; position 2 of those is
        // itself a menu with two.
        assertEquals(3, lv.getAdapter().getCount());
        lv.performItemClick(null, 2, 0);
        assertEquals(2, lv.getAdapter().getCount());
        back(a);
        assertEquals(3, lv.getAdapter().getCount());
        back(a);
        assertEquals(2, lv.getAdapter().getCount());
        // Two Backs walk the list up one level each and leave the activity open at the top.
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btnAbout).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutScreen.class.getName(), about.getComponent().getClassName());
        // The About intent is replayed into a real AboutScreen to check that its single Return
        // item closes it.
        AboutScreen aboutScreen = Robolectric.buildActivity(AboutScreen.class, about).setup().get();
        RoboMenu aboutMenu = menu(aboutScreen);
        assertEquals("Return", aboutMenu.getItem(0).getTitle().toString());
        click(aboutMenu.getItem(0));
        assertTrue(aboutScreen.isFinishing());

        a.findViewById(R.id.btnQuiz).performClick();
        assertEquals(Quiz.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        RoboMenu menu = menu(a);
        assertEquals("Download update", menu.getItem(0).getTitle().toString());
        assertEquals("Download all", menu.getItem(2).getTitle().toString());
        // Item 1 opens LanguageSelection, which is told through return_to to come back to
        // ContentMenu.
        click(menu.getItem(1));
        Intent lang = shadowOf(a).getNextStartedActivity();
        assertEquals(LanguageSelection.class.getName(), lang.getComponent().getClassName());
        assertEquals(ContentMenu.class.getName(), lang.getStringExtra("return_to"));

        // Back at the top level, with no parent list left, finishes the activity.
        back(a);
        assertTrue(a.isFinishing());
    }

    // Missing video and text are fetched from the media stand-in, then played / shown; CHOICE asks.
    @Test
    public void downloadsVideoAndTextThenOpensThem() throws Exception {
        File media = tmp.newFolder();
        byte[] video = bytes(300000);
        put(media, "videos/EN/320x240/EN_101.mp4", video);
        put(media, "text/EN/EN_103.html", "<p>Check breathing</p>".getBytes());
        System.setProperty("stub.media", media.getPath());
        ContentMenu a = start(true);
        ListView lv = a.findViewById(R.id.lvContent);
        // Position 0 at the top opens the submenu used by the rest of this test.
        lv.performItemClick(null, 0, 0);

        lv.performItemClick(null, 0, 0);
        Intent play = waitForStart(a);
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        // The remote EN_101.mp4 under videos/EN/320x240 is saved under DirectoryPath as
        // en/videos/EN_101.mp4, and all 300000 bytes must match.
        String path = AppModule.DirectoryPath + "en/videos/EN_101.mp4";
        assertEquals(path, play.getStringExtra("filepath"));
        assertEquals("EN_101.html", play.getStringExtra("textfile"));
        assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));

        // Position 2 is the text EN_103, saved under en/html and opened in HtmlDisplayer as a file
        // URL.
        lv.performItemClick(null, 2, 0);
        Intent text = waitForStart(a);
        assertEquals(HtmlDisplayer.class.getName(), text.getComponent().getClassName());
        HtmlDisplayer page = Robolectric.buildActivity(HtmlDisplayer.class, text).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + AppModule.DirectoryPath + "en/html/EN_103.html", shadowOf(web).getLastLoadedUrl());

        // Position 1 is a CHOICE item, which shows a dialog offering video or text instead of
        // opening either.
        lv.performItemClick(null, 1, 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        assertNotNull(choice.findViewById(R.id.btnChooseVideo));
        assertNotNull(choice.findViewById(R.id.btnChooseText));
    }

    // Remote file missing → not-found message; partial file longer than the remote → delete prompt;
    // no network → network message.
    @Test
    public void reportsMissingOrIncompleteFilesAndNoNetwork() throws Exception {
        File media = tmp.newFolder();
        // Only the EN_103 page exists remotely, at 1000 bytes, so the video at position 0 is not
        // found.
        put(media, "text/EN/EN_103.html", bytes(1000));
        System.setProperty("stub.media", media.getPath());
        ContentMenu a = start(true);
        ListView lv = a.findViewById(R.id.lvContent);
        lv.performItemClick(null, 0, 0);

        lv.performItemClick(null, 0, 0);
        waitForAlert(a.getString(R.string.MSG_ERROR_REMOTECONTENTNOTFOUND));

        // A 2000-byte EN_103.html.tmp is longer than the 1000-byte remote file, so the download
        // reports an error and asks whether to delete the partial file; Yes removes it.
        File partial = put(new File(AppModule.DirectoryPath + "en/html"), "EN_103.html.tmp", bytes(2000));
        lv.performItemClick(null, 2, 0);
        waitForAlert(a.getString(R.string.MSG_DELETEFILE_Q));
        assertTrue(alert().startsWith(a.getString(R.string.MSG_ERROR_DOWNLOADING_SHORT)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(partial.exists());

        // With no active network the next download attempt stops with the network message.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lv.performItemClick(null, 0, 0);
        waitForAlert(a.getString(R.string.MSG_ERROR_NETWORK));
    }

    // Download all fetches every missing video and text page in turn; the title counts "(i/n)".
    @Test
    public void downloadAllFetchesEveryMissingItem() throws Exception {
        File media = tmp.newFolder();
        // Five videos and four pages exist remotely; EN_101.mp4 is placed locally first, leaving 4
        // videos + 4 pages = 8 downloads, hence the n of 8 in the title.
        String[] videos = {"101", "102", "201", "202", "203"}, texts = {"102", "103", "203", "204"};
        for (String id : videos) put(media, "videos/EN/320x240/EN_" + id + ".mp4", bytes(5000));
        for (String id : texts) put(media, "text/EN/EN_" + id + ".html", bytes(500));
        System.setProperty("stub.media", media.getPath());
        ContentMenu a = start(true);
        put(new File(AppModule.DirectoryPath + "en/videos"), "EN_101.mp4", bytes(10));

        ((RoboMenuItem) menu(a).getItem(2)).click();
        // The title shows the counter when the UI thread gets to it: from "(1/8)" up to "(8/8)", never past.
        List<String> titles = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, sampling the progress dialog title after each,
        // until the downloader stops and the queue is empty, capped at 3000 rounds.
        for (int i = 0; i < 3000 && (a.downloader.isDownloading() || !looper.isIdle()); i++) {
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
            if (ShadowDialog.getLatestDialog() != null) titles.add(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        }
        assertFalse(a.downloader.isDownloading());
        assertEquals("Downloading\t(1/8)", titles.get(0));
        assertEquals("Downloading\t(8/8)", titles.get(titles.size() - 1));
        for (String t : titles) assertTrue(t, t.matches("Downloading\t\\([1-8]/8\\)"));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.matches("EN_\\d+\\.(mp4|html) downloaded successfully"));
        for (String id : videos) assertTrue(new File(AppModule.DirectoryPath + "en/videos/EN_" + id + ".mp4").exists());
        // Text pages are checked by size, 500 bytes each, to show each was fully copied; videos
        // are only checked for existence, which the pre-placed EN_101 meets either way.
        for (String id : texts) assertEquals(500, new File(AppModule.DirectoryPath + "en/html/EN_" + id + ".html").length());
    }

    // 6.2.0 is offered at start; Later remembers it; Yes asks for a key, which the licence
    // stand-in refuses; Cancel says where the key is.
    @Test
    public void offersUpdateRemembersLaterAndAsksForKey() throws Exception {
        ContentMenu a = start(false);
        waitForAlert("Version 6.2.0 is available");
        // The negative button is Later; it leaves the LBL_VERSIONCHECK_YOUMAY note showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String later = a.getString(R.string.LBL_VERSIONCHECK_YOUMAY);
        assertEquals(later, alert());

        ContentMenu b = start(false);
        waitFor(() -> b.updater.newVersionAvailable());
        // After the version check ends, the extra wait and idle give a second offer time to
        // appear; the latest alert is still the note, so none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(later, alert());

        MenuItem update = menu(b).getItem(0);
        // The update item stays in the menu even though the automatic offer was declined.
        assertTrue(update.isVisible());
        for (int cancel = 0; cancel < 2; cancel++) {
            click(update);
            assertTrue(alert().startsWith("Version 6.2.0 is available"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog key = ShadowDialog.getLatestDialog();
            ((EditText) key.findViewById(R.id.txtLicenseExtender_Key)).setText("AFR-1234");
            // The first round presses OK, which the licence check refuses; the second presses
            // Cancel, which tells the user where to find the key.
            key.findViewById(cancel == 0 ? R.id.btnLicenseExtender_OK : R.id.btnLicenseExtender_Cancel).performClick();
            waitForAlert(b.getString(cancel == 0 ? R.string.MSG_ERROR_LICENSEEXTENDERKEY : R.string.MSG_LICENSEEXTENDER_KEYFIND));
            assertFalse(key.isShowing());
            // No progress dialog is left showing after either round.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }
}
