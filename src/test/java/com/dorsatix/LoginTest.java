/*
 * Robolectric tests of the login screen. A correct password typed into the field is stored in
 * preferences in a form that differs from the typed text, starts WelcomeActivity, and lets a later
 * launch pass straight through. Empty, blank and wrong input each show an alert and store nothing.
 */
package com.dorsatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.dorsatix.login.LoginActivity;
import com.dorsatix.util.PreferenceMT;
import com.dorsatix.welcome.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Job 1: the right password is saved (not in clear), opens WelcomeActivity, and a later start goes straight through. */
    @Test
    public void rightPasswordIsSavedAndRemembered() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The expected password comes from the app's string resources, so the test follows
        // whatever value they hold.
        String password = login.getString(R.string.password);
        type(login, password);
        assertWelcome(login);
        String saved = new PreferenceMT(login).getPasswordUtilisateur();
        // The stored value must be non-empty and must not contain the typed password.
        assertFalse(saved.isEmpty() || saved.contains(password));
        // A second LoginActivity in the same test finds the saved password and forwards without
        // any input.
        assertWelcome(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    /** Job 1 rule: an empty field (also a lone space) and a wrong password show their messages; nothing is saved. */
    @Test
    public void emptyAndWrongPasswordShowTheirDialogs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Le champs ne doit être vide", dialogAfter(login, ""));
        // A single space gets the empty-field message too, so blank input counts as empty.
        assertEquals("Le champs ne doit être vide", dialogAfter(login, " "));
        assertEquals("Mot de passe incorrect", dialogAfter(login, "wrong"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // An empty stored password shows that none of the three attempts saved anything.
        assertEquals("", new PreferenceMT(login).getPasswordUtilisateur());
    }

    private static void type(LoginActivity login, String text) {
        ((EditText) login.findViewById(R.id.passwordtext)).setText(text);
        login.findViewById(R.id.loginButton).performClick();
    }

    private static String dialogAfter(LoginActivity login, String text) {
        type(login, text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Saisie du password", shadowOf(dialog).getTitle().toString());
        // The message is read before dismissal so it can still be returned once the dialog has
        // closed.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        return message;
    }

    private static void assertWelcome(Activity login) {
        // Takes the next started intent from the shadow, so each call checks its own launch; the
        // login screen must also be finishing.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
