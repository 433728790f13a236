/*
 * Shows the last welcome page: inflates its layout and adds a start button built with the LAST
 * margin fractions. Tapping the button opens the main map activity, and unlike the first page
 * there is no Dropbox link.
 */
package com.dorsatix.welcome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorsatix.R;
import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.welcome.WelcomeButton;

/**
 * CartaBossy welcome screen ,contains Start button to start app
 */
public class WelcomePageFragment4 extends Fragment implements View.OnClickListener {

    private Button mStartButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.welcome_fragment_page4, container, false);

        mStartButton = WelcomeButton.buildButton(getActivity().getApplicationContext(), WelcomeButton.Screen.LAST);
        mStartButton.setOnClickListener(this);

        // Added after inflation, so it draws above the layout's own children at its
        // bottom-anchored position.
        rootView.addView(mStartButton);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Only the start button registers this listener; the check ignores any other view.
        if (v == mStartButton) {
            start();
        }
    }

    /**
     * Opens the main map activity without finishing this fragment's activity.
     */
    private void start() {

        Intent startAppIntent = new Intent(getActivity(), MainMapActivity.class);
        startActivity(startAppIntent);
    }
}
