/*
 * Shows the first welcome page: inflates its layout, then adds a start button and a Dropbox
 * sign-in link built by WelcomeButton, with this fragment's onClick handling both. The link is
 * shown or hidden on each resume according to the Dropbox handler's login state. onResume relies
 * on onCreateView having set mLinkDropbox, which the fragment lifecycle runs first.
 */
package com.dorsatix.welcome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorsatix.CartaBossyApp;
import com.dorsatix.R;
import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.welcome.WelcomeButton;

/**
 * CartaBossy welcome screen ,contains Start button to start app
 */
public class WelcomePageFragment1 extends Fragment implements View.OnClickListener {

    private Button mStartButton;
    private View mLinkDropbox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself. The built views carry RelativeLayout parameters, so this layout's root
        // must be a RelativeLayout for them to sit at the bottom.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.welcome_fragment_page1, container, false);

        mStartButton = WelcomeButton.buildButton(getActivity().getApplicationContext(), WelcomeButton.Screen.FIRST);
        mStartButton.setOnClickListener(this);

        // Dropbox builder
        mLinkDropbox = WelcomeButton.buildDropboxConnection(getActivity().getApplicationContext());
        mLinkDropbox.setOnClickListener(this);

        rootView.addView(mStartButton);
        rootView.addView(mLinkDropbox);

        return rootView;
    }

    @Override
    public void onResume() {

        // Checked on every resume rather than once at creation, so a login completed while the
        // fragment was paused hides the link when it comes back.
        if (CartaBossyApp.getInstance().getDropboxHandler().isLoggedIn()) {
            // Hide dropbox connection info
            mLinkDropbox.setVisibility(View.GONE);
        }
        else {
            // Display connect button
            mLinkDropbox.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Matched by identity against the two stored views, since one listener serves both.
        if (v == mStartButton) {
            start();
        } else if (v == mLinkDropbox) { // Logged with dropbox on click on "You are not connected to Dropbox sign in"
            // Log into dropbox
            CartaBossyApp.getInstance().getDropboxHandler().logIn();
        }
    }

    /**
     * Opens the main map activity without finishing the current one.
     */
    private void start() {

        Intent startAppIntent = new Intent(getActivity(), MainMapActivity.class);
        startActivity(startAppIntent);
    }
}
