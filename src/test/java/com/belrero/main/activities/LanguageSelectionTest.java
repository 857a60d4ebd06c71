/*
 * Drives the language screen under Robolectric and checks each step. The radio group must be built
 * with two options and none chosen. Pressing the button with nothing chosen raises an alert and
 * starts nothing. Choosing an option writes it both to shared preferences and to the static
 * AppState module, then starts the licence screen.
 */
package com.belrero.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    // One button per enabled language; nothing checked asks to select; a choice is saved and
    // leads to the licence screen.
    @Test
    public void selectingLanguageSavesItAndOpensLicenseActivation() {
        // setup() runs create, start and resume, so the radio group is already filled when it is
        // read.
        LanguageSelection activity = Robolectric.buildActivity(LanguageSelection.class).setup().get();
        RadioGroup group = activity.findViewById(R.id.rgLanguageOptions);
        assertEquals(2, group.getChildCount());
        assertEquals(-1, group.getCheckedRadioButtonId());

        activity.findViewById(R.id.btnSelectLanguage).performClick();
        assertEquals(activity.getString(R.string.MSG_LANGUAGESCR_PLEASESELECT), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Id 1 must belong to the German button, because the assertions below expect DE.
        group.check(1);
        activity.findViewById(R.id.btnSelectLanguage).performClick();
        // The choice is read back from two places: the private preferences file and the static
        // AppState module that other tests also read.
        assertEquals("DE", activity.getSharedPreferences("com_belrero_main_module_afr", Context.MODE_PRIVATE).getString("SelectedLanguage", null));
        assertEquals("DE", AppState.AppModule.SelectedLanguage.BelreRoLanguageID);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivation.class.getName(), next.getComponent().getClassName());
    }
}
