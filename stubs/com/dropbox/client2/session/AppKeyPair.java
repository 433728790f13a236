/* Stand-in for the Dropbox SDK v1 (not the real library): an app key and secret, which the
 * stand-in does not check. */
package com.dropbox.client2.session;

public class AppKeyPair {

    public AppKeyPair(String key, String secret) {
    }
}
