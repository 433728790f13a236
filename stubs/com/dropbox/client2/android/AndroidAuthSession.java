/*
 * Stand-in for the Dropbox SDK v1 (not the real library): sign-in is not rebuilt. Starting an
 * authentication succeeds at once, and finishing it makes a local access token.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private String accessToken;
    private boolean authPending;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
    }

    /** No activity is started: the authentication is recorded as having come back successfully. */
    public void startOAuth2Authentication(Context context) {
        authPending = true;
    }

    public boolean authenticationSuccessful() {
        return authPending;
    }

    public String finishAuthentication() {
        if (!authPending) {
            throw new IllegalStateException("No authentication is pending");
        }
        authPending = false;
        accessToken = "local-" + UUID.randomUUID();
        return accessToken;
    }

    @Override
    public boolean isLinked() {
        return accessToken != null;
    }

    public void unlink() {
        accessToken = null;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    public void setOAuth2AccessToken(String token) {
        accessToken = token;
    }
}
