/*
 * Builds the welcome pages' bottom-anchored views in code: a start Button and a Dropbox sign-in
 * text link. Each builder reads the current display size and orientation, picks width, height and
 * bottom margin as fractions of the screen, and derives the text size as a third of the height.
 * Each returns a view carrying RelativeLayout parameters, so it is positioned as intended only
 * inside a RelativeLayout parent. Neither method keeps state, and a fresh view is built on every
 * call.
 */
package com.dorsatix.welcome;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsatix.R;
import com.dorsatix.util.ScreenUtils;

/**
 * Class to build & set up welcome start button
 */
public class WelcomeButton {

    /**
     * Selects which welcome page the start button is for; only the bottom margin differs between
     * FIRST and LAST.
     */
    public enum Screen {FIRST, LAST};

    /**
     * Returns a new start button sized from the screen pixels at call time, so a size or
     * orientation change needs a fresh call. The four branches come from phone-or-tablet crossed
     * with landscape-or-not, and any orientation other than landscape takes the portrait
     * fractions.
     */
    public static Button buildButton(Context context, Screen screen) {

        // Raw pixel sizes of the current display; every fraction below uses integer division, so
        // results truncate toward zero.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Check device orientation
        int deviceOrientation = context.getApplicationContext().getResources().getConfiguration().orientation;

        int buttonWidth;
        int buttonHeight;
        // Assigned in every branch below, so each is definitely set before use.
        int marginBottom;

        // Sizes are set as fractions of the screen size
        if (ScreenUtils.isPhone(context)) {

            // For example, a 1920x1080 landscape phone gets a 320x108 px button with a bottom
            // margin of 216 on FIRST or 120 on LAST.
            if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                buttonWidth = screenWidth / 6;
                buttonHeight = screenHeight / 10;

                if (screen == Screen.FIRST) {
                    marginBottom = screenHeight / 5;
                }
                else {
                    marginBottom = screenHeight / 9;
                }

            } else { // Default Portrait screen
                // For example, a 1080x1920 portrait phone gets 360x128 px with a margin of 320 on
                // FIRST or 128 on LAST.
                buttonWidth = screenWidth / 3;
                buttonHeight = screenHeight / 15;

                if (screen == Screen.FIRST) {
                    marginBottom = screenHeight / 6;
                }
                else {
                    marginBottom = screenHeight / 15;
                }
            }

        } else { // Default Tablet screen

            if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                buttonWidth = screenWidth / 7;
                buttonHeight = screenHeight / 11;

                if (screen == Screen.FIRST) {
                    marginBottom = screenHeight / 6;
                }
                else {
                    marginBottom = screenHeight / 5;
                }
            } else { // Default Portrait screen
                buttonWidth = screenWidth / 4;
                buttonHeight = screenHeight / 18;

                if (screen == Screen.FIRST) {
                    marginBottom = screenHeight / 5;
                }
                else {
                    marginBottom = screenHeight / 15;
                }
            }
        }

        // Text size in pixels, a third of the button height: a 128 px height gives 42 px text.
        int nTextSize = buttonHeight / 3;

        Button startButton = new Button(context);
        // COMPLEX_UNIT_PX makes the number raw pixels, matching the pixel-derived height instead
        // of being scaled as sp.
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTextSize);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonParams.bottomMargin = marginBottom;
        // Anchors the button to the parent's bottom edge, centred horizontally; bottomMargin lifts
        // it up by the chosen fraction.
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        startButton.setLayoutParams(buttonParams);
        startButton.setTextColor(context.getResources().getColor(R.color.welcomeButton_text));
        startButton.setGravity(Gravity.CENTER);
        startButton.setBackgroundResource(R.drawable.welcome_button);
        startButton.setText("START");

        return startButton;
    }

    /**
     * Returns a full-width text prompt for Dropbox sign-in. It has no phone or tablet split, and
     * its size follows its text; only the height fraction feeds the text size.
     */
    public static View buildDropboxConnection(Context context) {

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        int buttonWidth;
        int buttonHeight;
        int marginBottom;
        String message;

        // Check device orientation
        int deviceOrientation = context.getApplicationContext().getResources().getConfiguration().orientation;

        // Sizes are set as fractions of the screen size
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            buttonWidth = screenWidth / 6;
            buttonHeight = screenHeight / 10;
            marginBottom = screenHeight / 12;
            // Landscape keeps the prompt on one line, while portrait breaks before the sign-in
            // part with <br/>.
            message = "You are not connected to Dropbox <u><b>Sign in</b></u>";
        }
        else { // Default Portrait screen
            buttonWidth = screenWidth / 3;
            buttonHeight = screenHeight / 15;
            marginBottom = screenHeight / 16;
            message = "You are not connected to Dropbox <br/><u><b>Sign in</b></u>";
        }

        int nTextSize = buttonHeight / 3;

        TextView linkDropbox = new TextView(context);
        linkDropbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTextSize);

        // MATCH_PARENT width together with Gravity.CENTER centres the text across the whole width,
        // and WRAP_CONTENT height fits the one or two lines.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.bottomMargin = marginBottom;
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        linkDropbox.setLayoutParams(buttonParams);
        linkDropbox.setTextColor(context.getResources().getColor(R.color.welcomeDropboxLink_text));
        linkDropbox.setGravity(Gravity.CENTER);
        // Html.fromHtml turns the u and b tags into underline and bold spans, so "Sign in" is
        // styled like a link.
        linkDropbox.setText(Html.fromHtml(message));

        return linkDropbox;
    }
}
