package com.belrero.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivationTest {

    // The licence stand-in refuses the key; with no server the network message shows. Either
    // way nothing is stored and Navigation does not open.
    @Test
    public void refusedKeyAndNoServerKeepTheAppUnlicensed() throws Exception {
        LicenseActivation activity = Robolectric.buildActivity(LicenseActivation.class).setup().get();
        assertEquals(activity.getString(R.string.MSG_ERROR_LICENSEEXTENDERKEY), answerTo(activity, "ABCD-1234"));

        // The listener's copy of the stand-in (loaded by the system class loader, not the sandbox).
        Class<?> server = Class.forName("stub.StubServer", true, ClassLoader.getSystemClassLoader());
        server.getMethod("stop").invoke(null);
        try {
            assertEquals(activity.getString(R.string.MSG_ERROR_NETWORK), answerTo(activity, "ABCD-1234"));
        } finally {
            server.getMethod("start", Path.class, int.class, int.class)
                    .invoke(null, Path.of(System.getProperty("stub.dir", "stubs")), 80, 443);
        }
        assertFalse(AppState.AppModule.IsLicensed);
        SharedPreferences saved = activity.getSharedPreferences("com_belrero_main_module_afr", Context.MODE_PRIVATE);
        assertFalse(saved.contains("IsLicensed") || saved.contains("LicenseKey"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Types the key, presses OK and waits for the dialog that the answer (on Updater's thread) brings. */
    private static String answerTo(LicenseActivation activity, String key) throws InterruptedException {
        ShadowAlertDialog.reset();
        ((EditText) activity.findViewById(R.id.txtLicenseExtender_Key)).setText(key);
        activity.findViewById(R.id.btnLicenseExtender_OK).performClick();
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
