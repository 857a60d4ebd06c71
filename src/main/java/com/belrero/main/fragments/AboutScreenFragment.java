package com.belrero.main.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrero.main.framework.AppState;

/**
 * Shows the module's about layout inside the main screen, as the AboutScreen activity does.
 */
public class AboutScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppState.AppModule.AboutScreenLayoutID, container, false);
    }
}
