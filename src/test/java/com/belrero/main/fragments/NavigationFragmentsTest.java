/*
 * Opens Navigation in English before each test and picks drawer entries by label. It then checks
 * the About fragment's text and the Upgrade fragment's purchase flow. The purchase runs twice,
 * first with IabHelper answering unpaid and then with setAnswerPaidForTest(true). Each run checks
 * the status text, the module's premium flag and the saved preference.
 */
package com.belrero.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.activities.Navigation;
import com.belrero.main.framework.AppModule;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.LanguageOption;
import com.belrero.main.utilities.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentsTest {
    /**
     * Rebuilt by openNavigation before every test.
     */
    private Navigation nav;

    @Before
    public void openNavigation() {
        AppModule module = AppState.AppModule;
        module.setLanguage(LanguageOption.GetByBelreRoLanguageID("EN", module.LanguageOptions));
        nav = Robolectric.buildActivity(Navigation.class).setup().get();
    }

    // The drawer's About entry shows the module's about layout.
    @Test
    public void aboutEntryShowsAboutLayout() {
        Fragment shown = choose("About");
        assertTrue(shown instanceof AboutScreenFragment);
        // The about text is read as the second child of the fragment's root view, so it depends on
        // the layout's child order.
        TextView text = (TextView) ((android.view.ViewGroup) shown.getView()).getChildAt(1);
        assertEquals(nav.getString(R.string.TXT_ABOUT), text.getText().toString());
    }

    // The billing stand-in answers unpaid, so premium stays off; a test-set paid answer turns it on and saves it.
    @Test
    public void upgradeEntryPurchasesPremiumOnlyWhenPaid() {
        Fragment shown = choose("Upgrade");
        assertTrue(shown instanceof UpgradeAppFragment);
        TextView status = shown.getView().findViewById(R.id.tvUpgrade);

        shown.getView().findViewById(R.id.btnUpgrade).performClick();
        assertEquals(nav.getString(R.string.MSG_UPGRADE_FAILED), status.getText().toString());
        assertFalse(AppState.AppModule.IsPremuim);
        // A refused purchase must leave no IsPremium key at all, not merely a false one.
        assertFalse(nav.getSharedPreferences("com_belrero_main_module_afr", Context.MODE_PRIVATE).contains("IsPremium"));

        // The paid flag is static on IabHelper, so it is reset in finally to keep later tests on
        // the unpaid answer even if the click throws.
        IabHelper.setAnswerPaidForTest(true);
        try {
            shown.getView().findViewById(R.id.btnUpgrade).performClick();
        } finally {
            IabHelper.setAnswerPaidForTest(false);
        }
        assertEquals(nav.getString(R.string.MSG_UPGRADE_DONE), status.getText().toString());
        assertTrue(AppState.AppModule.IsPremuim);
        assertTrue(nav.getSharedPreferences("com_belrero_main_module_afr", Context.MODE_PRIVATE).getBoolean("IsPremium", false));
    }

    /**
     * Scans the adapter items for an exact label match with no upper bound, so the label must be
     * present.
     */
    private Fragment choose(String label) {
        ListView drawer = nav.findViewById(R.id.left_drawer);
        int position = 0;
        while (!label.equals(drawer.getAdapter().getItem(position))) position++;
        // performItemClick needs a row view, so one is made from the adapter rather than taken
        // from the layout; the position also serves as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // Idling runs the fragment transaction before the content frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return nav.getFragmentManager().findFragmentById(R.id.content_frame);
    }
}
