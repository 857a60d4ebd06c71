package com.belrero.main.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrero.main.framework.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    // Asks the update stand-in (6.2.0) as an app of the given version; true when the update is offered.
    static boolean offered(String appVersion) throws Exception {
        AppState.dCurrentVersion = StringUtils.getVersionFromString(appVersion);
        final String[] got = new String[1];
        Updater u = new Updater();
        u.checkForUpdate(new OnUpdateExists() {
            @Override
            public void callback(String version, String description, String url) {
                got[0] = version + "|" + description + "|" + url;
            }
        });
        for (int i = 0; i < 200 && u.getLatestVersionName() == null; i++) Thread.sleep(50);
        Thread.sleep(200);
        assertEquals(6.2, u.getLatestVersion(), 1e-9);
        if (u.newVersionAvailable()) {
            assertEquals("6.2.0|New training videos|http://www.media-server.example/apks/update-6.2.0.apk", got[0]);
        }
        return u.newVersionAvailable();
    }

    // Rule: "X.X.X" versions become doubles with all but the first dot dropped; unreadable ones give -1;
    // an update is offered only when the served version is above the app's.
    @Test
    public void offersOnlyNewerVersions() throws Exception {
        assertEquals(6.2, StringUtils.getVersionFromString("6.2.0"), 1e-9);
        assertEquals(6.12, StringUtils.getVersionFromString(" 6.1.2 "), 1e-9);
        assertEquals(6.0, StringUtils.getVersionFromString("6"), 1e-9);
        assertEquals(-1, StringUtils.getVersionFromString(""), 1e-9);
        assertEquals(-1, StringUtils.getVersionFromString("6.2b"), 1e-9);

        assertTrue(offered("6.1.2"));
        assertFalse(offered("6.2.0"));
        assertFalse(offered("6.3"));
    }
}
