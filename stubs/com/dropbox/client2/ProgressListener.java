/* Stand-in for the Dropbox SDK v1 (not the real library): hears transfer progress. */
package com.dropbox.client2;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);
}
