/*
 * Shows an upgrade screen whose button starts an in-app purchase of Navigation.ITEM_SKU through
 * IabHelper. The purchase result comes back to onActivityResult, which hands it to the helper, and
 * the helper then calls the listener that marks the module premium and updates the status text.
 * The helper lives from onCreateView to onDestroy.
 */
package com.belrero.main.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrero.main.R;
import com.belrero.main.activities.Navigation;
import com.belrero.main.framework.AppState;
import com.belrero.main.utilities.IabHelper;

/**
 * Offers the premium upgrade (ITEM_SKU) through the in-app purchase helper.
 */
public class UpgradeAppFragment extends Fragment {
    /**
     * Request code the helper uses to recognise its own purchase result in onActivityResult.
     */
    static final int PURCHASE_REQUEST = 10001;
    private IabHelper mHelper;
    private TextView tvUpgrade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
        tvUpgrade = (TextView) view.findViewById(R.id.tvUpgrade);
        mHelper = new IabHelper(getActivity());
        Button btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelper.launchPurchaseFlow(getActivity(), Navigation.ITEM_SKU, PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(boolean success, int response, String sku) {
                        // Both the success flag and the expected SKU are required; a success for
                        // any other SKU is reported as failed.
                        if (success && Navigation.ITEM_SKU.equals(sku)) {
                            AppState.AppModule.setPremium();
                            tvUpgrade.setText(R.string.MSG_UPGRADE_DONE);
                        } else {
                            tvUpgrade.setText(R.string.MSG_UPGRADE_FAILED);
                        }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that belong to the purchase go to the helper.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Reached when the helper is gone or does not claim the request code, so other results
            // still get the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            // Nulled after dispose so a late onActivityResult skips the helper instead of calling
            // a disposed one.
            mHelper = null;
        }
    }
}
