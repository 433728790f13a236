/* Stand-in for the Dropbox SDK v1 (not the real library): the error thrown by API calls. */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    private static final long serialVersionUID = 1L;

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
