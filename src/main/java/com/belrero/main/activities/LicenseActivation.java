/*
 * Takes a licence key typed into a dialog layout and passes it to Updater.tryExtendLicense, whose
 * callback arrives off the UI thread and is posted back through a Handler. Reply 1 saves the key
 * on AppState.AppModule, opens Navigation and closes this screen; reply 0 shows the refused-key
 * message; any other reply shows the network error. Cancel closes the screen without saving
 * anything.
 */
package com.belrero.main.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.main.R;
import com.belrero.main.framework.AppState;
import com.belrero.main.utilities.OnLicenseExtenderResult;
import com.belrero.main.utilities.Updater;

/**
 * Asks for a licence key and has the licence server check it. Only an accepted key (reply 1) is
 * stored and opens Navigation.
 */
public class LicenseActivation extends AppCompatActivity {

    /**
     * Created with the activity on the UI thread, so runnables posted to it run there; the
     * callback in activate needs that to touch views and start activities.
     */
    final Handler uiThreadCallback = new Handler();
    private EditText txtKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.CheckConfiguration();
        setContentView(R.layout.dlg_licensekeyinput);
        txtKey = (EditText) findViewById(R.id.txtLicenseExtender_Key);

        Button btnOK = (Button) findViewById(R.id.btnLicenseExtender_OK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The key is sent exactly as typed; no trimming or empty check happens here.
                activate(txtKey.getText().toString());
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnLicenseExtender_Cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void activate(final String strLicenseKey) {
        new Updater().tryExtendLicense(strLicenseKey, new OnLicenseExtenderResult() {
            @Override
            public void callback(final int iResult) {
                // Updater calls back on its own thread.
                uiThreadCallback.post(new Runnable() {
                    public void run() {
                        if (iResult == 1) {
                            // The key is saved before Navigation starts, so the next screen
                            // already sees the module as licensed; finish then keeps Back from
                            // returning here.
                            AppState.AppModule.setLicensed(strLicenseKey);
                            startActivity(new Intent(getApplicationContext(), Navigation.class));
                            finish();
                        } else if (iResult == 0) {
                            ShowMessage(AppState.AppResources.getString(R.string.MSG_ERROR_LICENSEEXTENDERKEY));
                        } else {
                            ShowMessage(AppState.AppResources.getString(R.string.MSG_ERROR_NETWORK));
                        }
                    }
                });
            }
        });
    }

    public void ShowMessage(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(message);
        b.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        b.show();
    }
}
