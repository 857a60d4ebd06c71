/*
 * Shows the about screen as a title-less activity, using the layout ID held in AppState, after
 * resetting the shared app resources to the device's default language. Its options menu offers a
 * single item that closes the screen.
 */
package com.belrero.main.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;

import java.util.Locale;

public class AboutScreen extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BelreRo Activity", "--- About Screen ---");

        // Set ActivityLocale
        Locale locale = new Locale(Locale.getDefault().getLanguage());
        // The locale built just above keeps only the language code, so a default of en_US becomes
        // plain en. That locale becomes the process default and, through the new Configuration,
        // the locale of the shared AppState resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        AppState.AppResources.updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Inflate layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request just above must come before this call, because Android rejects
        // window features requested after content has been set.
        setContentView(AppState.AppModule.AboutScreenLayoutID);
        try {
            // Compute screen proportion marks
            int iTopMargin = (int) (AppState.DeviceInfo.ScreenHeight * 0.14);
            // The top margin is 14 percent of the screen height, truncated to whole pixels, so a
            // 1920-pixel-high screen gives 268 (from 268.8).
            Log.d("AboutScreen.onCreate", "ScreenHeight=" + AppState.DeviceInfo.ScreenHeight + " iTopMargin=" + iTopMargin);

            // Set the layout proportioning
            LinearLayout.LayoutParams paramsRelativeLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsRelativeLayout.setMargins(0, iTopMargin, 0, 0); //0px 0px, x px down
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.setQwertyMode(true);
        // Adds one item with group, ID and order all 0; its listener finishes the activity and
        // returns true to mark the click as handled.
        MenuItem mnuReturn = menu.add(0, 0, 0, getResources().getText(R.string.BTN_RETURN));
        mnuReturn.setIcon(R.drawable.video_icon);
        mnuReturn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AboutScreen.this.finish();
                return true;
            }
        });
        // Returning true lets the menu be displayed.
        return true;
    }
}
