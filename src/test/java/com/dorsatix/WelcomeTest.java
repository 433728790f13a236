/*
 * Robolectric tests of the welcome pager. The activity is started and its main looper drained,
 * then pages are found by the tag a FragmentPagerAdapter gives each page. Buttons and links are
 * found by a depth-first search of a page's view tree for a text prefix. Clicks are checked
 * through the next started intent, a pause and resume cycle, and the app's Dropbox handler.
 */
package com.dorsatix;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.welcome.ui.WelcomeActivity;
import com.dorsatix.welcome.ui.WelcomePageFragment1;
import com.dorsatix.welcome.ui.WelcomePageFragment4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** Job 2: the pager shows page 1 then page 4, and START on each opens MainMapActivity. */
    @Test
    public void startOnEachPageOpensMap() {
        WelcomeActivity activity = start().get();
        assertTrue(page(activity, 0) instanceof WelcomePageFragment1);
        assertTrue(page(activity, 1) instanceof WelcomePageFragment4);
        for (int i = 0; i < 2; i++) {
            // find returns null when no view's text starts with START, which would make this line
            // throw NullPointerException.
            find(page(activity, i).getView(), "START").performClick();
            assertEquals(MainMapActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Job 2 rule: the Dropbox link shows while not linked; signing in through it hides it on resume. */
    @Test
    public void dropboxLinkHidesOnceLinked() {
        ActivityController<WelcomeActivity> controller = start();
        View link = find(page(controller.get(), 0).getView(), "You are not connected to Dropbox");
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The link's visibility is rechecked on resume, so the pause and resume cycle and the
        // looper drain must come before the visibility check.
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(View.GONE, link.getVisibility());
        assertTrue(CartaBossyApp.getInstance().getDropboxHandler().isLoggedIn());
    }

    private static ActivityController<WelcomeActivity> start() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.idle();
        return controller;
    }

    private static Fragment page(WelcomeActivity activity, int position) {
        // The tag has the form android:switcher:<pager id>:<position> and only matches once the
        // pager has created that page.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.welcome_pager + ":" + position);
    }

    private static View find(View view, String text) {
        // Matches by prefix, so a longer label that starts with the text also counts; the first
        // match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        // Views that are not groups skip the loop and fall through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
