package com.belrero.main.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;
import com.belrero.main.framework.LanguageOption;

import java.util.Locale;

/**
 * Lets the user pick one of the enabled language options, applies its locale, then opens either
 * Navigation or LicenseActivation.
 */
public class LanguageSelection extends AppCompatActivity {

    // Instance Vars
    private Boolean DebugScreenActive = false;
    private Button btnSelectLanguage;
    private RadioGroup rgLanguageOptions;

    private ViewSwitcher vsDebug;
    private Locale[] _aryAvailableLocales;
    private int SelectedRadioButtonID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set ActivityLocale
        if (AppState.AppModule.SelectedLanguage != null) {
            // The saved language is applied before the layout is inflated, so this screen's
            // strings appear in that language.
            Locale locSelected = AppState.AppModule.SelectedLanguage.getLocale();
            Locale.setDefault(locSelected);
            Configuration config = new Configuration();
            config.locale = locSelected;
            AppState.AppResources.updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        Log.d("BelreRo Activity", "--- Language Selection ---");

        AppState.CheckConfiguration();

        // Get available locales
        _aryAvailableLocales = Locale.getAvailableLocales();

        // Call super and initialize the display
        super.onCreate(savedInstanceState);

        Log.d("LanguageSelection.onCreate()", "Setting up Activity layout...");
        InitializeActivityLayout();
        Log.d("LanguageSelection.onCreate()", "Activity onCreate() complete");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    // Setup the layout and UI objects
    private void InitializeActivityLayout() {
        // Setup layout
        setContentView(R.layout.languageopts);

        // Initialize UI controls
        btnSelectLanguage = (Button) findViewById(R.id.btnSelectLanguage);
        vsDebug = (ViewSwitcher) findViewById(R.id.vsDebug);

        // Create the language selection radio button options
        CreateLanguageOptionRadioButtons();

        // Setup activity event handlers
        SetActivityEventHandlers();
    }

    // Create the language selection radio button options
    public void CreateLanguageOptionRadioButtons() {
        // Find rgLanguageOptions
        rgLanguageOptions = (RadioGroup) findViewById(R.id.rgLanguageOptions);
        Boolean DefaultRadioButtonFound = false;
        // Stays -1 when nothing matches; check(-1) then leaves every button unselected.
        int LanguageOptionMatchID = -1;
        // Counts skipped options so view positions stay contiguous while IDs keep the list index:
        // with option 0 disabled and options 1 and 2 enabled, the buttons sit at positions 0 and 1
        // with IDs 1 and 2.
        int InvalidLanguageOptions = 0;
        // Create language options
        for (int i = 0; i < AppState.AppModule.LanguageOptions.size(); i++) {
            LanguageOption loTemp = AppState.AppModule.LanguageOptions.get(i);
            // Options with no video, text or quiz content get no button.
            if(loTemp.VideoEnabled || loTemp.TextEnabled || loTemp.QuizEnabled){
                // Create a new radio button
                RadioButton rbTemp = new RadioButton(this);
                rbTemp.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));

                // Get language option code
                String strLanguageOptionCode = loTemp.BelreRoLanguageID.toUpperCase();

                // Assign properties
                rbTemp.setText(loTemp.getName());
                // The tag holds the upper-cased language ID, which the click handler uses to look
                // the option up again.
                rbTemp.setTag(strLanguageOptionCode);
                // The ID equals the index in LanguageOptions, so the first option gets ID 0.
                rbTemp.setId(i);
                rbTemp.setFocusable(false);

                // Add radio button
                rgLanguageOptions.addView(rbTemp, i-InvalidLanguageOptions);
                // Check for match on current language setting
                if (!DefaultRadioButtonFound && AppState.AppModule.SelectedLanguage != null) {
                    // A previously chosen language takes precedence; the device language is
                    // consulted only when no language is selected yet. The comparison is
                    // case-sensitive against the upper-cased code.
                    if (strLanguageOptionCode.equals(AppState.AppModule.SelectedLanguage.BelreRoLanguageID)) {
                        DefaultRadioButtonFound = true;
                        LanguageOptionMatchID = i;
                    }
                }
                // Check for default match in the case of first load
                else if (!DefaultRadioButtonFound && strLanguageOptionCode.equals(AppState.DeviceInfo.LanguageOptionMatch)) {
                    DefaultRadioButtonFound = true;
                    LanguageOptionMatchID = i;
                }
            }
            else{
                InvalidLanguageOptions++;
            }
        }
        rgLanguageOptions.check(LanguageOptionMatchID);
    }

    // Handle UI events
    public void SetActivityEventHandlers() {
        // Handle radio group button check change
        rgLanguageOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Holds the last check the user made; it stays 0 until the selection changes.
                SelectedRadioButtonID = checkedId;
            }
        });

        // A positive stored ID means the user changed the selection, and the option's locale is
        // then checked against the device. Otherwise the group's current check is used without
        // that check; this also covers ID 0 and the preselected default.
        btnSelectLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if any of the radio buttons have been checked
                if (SelectedRadioButtonID > 0) {
                    // Find the radio button being pressed
                    RadioButton rbSelected = (RadioButton) findViewById(SelectedRadioButtonID);

                    // Get the BelreRo language option ID for the button pressed
                    String strSelectedBelreRoLanguageID = (String) rbSelected.getTag();

                    // Get the language option object for the button pressed
                    LanguageOption loToSelect = LanguageOption.GetByBelreRoLanguageID(strSelectedBelreRoLanguageID, AppState.AppModule.LanguageOptions);

                    // Match the language option with an available locale
                    boolean bLanguageFound = false;

                    // Get the locale for the language option
                    Locale locToSelect = loToSelect.getLocale();

                    // Check if the locale for the language option is in the list of available
                    // locales on the hosting device
                    for (int i = 0; i < _aryAvailableLocales.length; i++) {
                        // If we have an exact match...
                        if (locToSelect.equals(_aryAvailableLocales[i]) ||
                                // If there is not country, but the language is valid
                                (locToSelect.getCountry().equals("") && locToSelect.getLanguage().equals(_aryAvailableLocales[i].getLanguage()))) {
                            // Language has been found and is valid
                            bLanguageFound = true;
                            // Stops at the first device locale that matches exactly or, for an
                            // option without a country, shares its language; for example, option
                            // fr matches fr_FR.
                            break;
                        } else {
                            continue;
                        }
                    }

                    if (bLanguageFound) {
                        // Set the current language option
                        SelectLanguage(loToSelect);
                    }
                    else {
                        // Language is missing, so uncheck the button
                        rbSelected.setChecked(false);

                        // Show a message indicating that the language is missing
                        String strLanguageMissing = rbSelected.getText() + " " + AppState.AppResources.getString(R.string.MSG_ERROR_LANGUAGENOTFOUND);
                        // The message is the option's label followed by the not-found text, shown
                        // with an empty title.
                        ShowMessage("", strLanguageMissing);
                    }
                }
                else {
                    // When nothing is checked the group returns -1, findViewById yields null, and
                    // the prompt is shown instead.
                    RadioButton rbSelected = (RadioButton) findViewById(rgLanguageOptions.getCheckedRadioButtonId());
                    if (rbSelected != null) {
                        // Get the BelreRo language option ID for the button pressed
                        String strSelectedBelreRoLanguageID = (String) rbSelected.getTag();
                        // Get the language option object for the button pressed
                        LanguageOption loSelected = LanguageOption.GetByBelreRoLanguageID(strSelectedBelreRoLanguageID, AppState.AppModule.LanguageOptions);
                        // Set the current language option
                        SelectLanguage(loSelected);
                    }
                    else {
                        ShowMessage("", AppState.AppResources.getString(R.string.MSG_LANGUAGESCR_PLEASESELECT));
                    }
                }
            }
        });

    }

    // Method to select the language
    public void SelectLanguage(LanguageOption loSelection) {
        // Update the configuration
        Locale locale = loSelection.getLocale();
        // Locale and resources are updated before the option is stored and the next screen starts,
        // so that screen inflates in the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        AppState.AppResources.updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        AppState.AppModule.setLanguage(loSelection);

        // A return_to extra with any value goes straight to Navigation and skips the licence
        // check.
        if(getIntent().getExtras() != null && getIntent().getExtras().getString("return_to") != null) {
            Intent i = new Intent(getApplicationContext(), Navigation.class);
            startActivity(i);
            // Every branch finishes this screen so Back does not return to it.
            finish();
        }
        else if (!AppState.AppModule.IsLicensed && !AppState.DistributionMode.equals("PreActivated") && !AppState.AppModule.IsLiteMode && !AppState.AppModule.IsPremuim && !AppState.AppModule.IsPrePurchased) {
            // Activation is shown only when the app is unlicensed and none of the pre-activated,
            // lite, premium or pre-purchased modes apply.
            Intent i = new Intent(getApplicationContext(), LicenseActivation.class);
            startActivity(i);
            finish();
        }
        else {
            Intent i = new Intent(getApplicationContext(), Navigation.class);
            startActivity(i);
            finish();
        }
    }

    // Method to show a message
    public void ShowMessage(String title, String message)
    {
        // Any failure while building or showing the dialog is logged rather than thrown.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            AlertDialog dialog = builder.create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            // The OK button only dismisses the dialog.
            dialog.setButton(AppState.AppResources.getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });

            dialog.show();
        }
        catch (Exception e) {
            Log.i("error", e.toString());
        }
    }

    // Hardware button events
    @Override
    public void onBackPressed(){
        // Back behaves like the select button, so leaving either applies the checked language or
        // shows the selection prompt.
        btnSelectLanguage.performClick();
    }

    // Override onConfigurationChanged
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen without applying any selection.
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean _retval = false;

        if (AppState.DebugMode) {
            switch (keyCode) {
                case (KeyEvent.KEYCODE_SPACE):
                    Log.d("LanguageSelection.onKeyDown()", "Debug key pressed!");
                    DebugScreenActive = !DebugScreenActive;
                    vsDebug.showNext();
                    return _retval;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("LanguageSelection.onKeyDown()", "Key back pressed...");
            // The back key code is handed to the calling activity as the result code.
            setResult(KeyEvent.KEYCODE_BACK);
        }

        _retval = super.onKeyDown(keyCode, event);

        return _retval;
    }
}
