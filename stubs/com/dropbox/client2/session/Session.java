/* Stand-in for the Dropbox SDK v1 (not the real library): a session that may be linked. */
package com.dropbox.client2.session;

public interface Session {

    boolean isLinked();
}
