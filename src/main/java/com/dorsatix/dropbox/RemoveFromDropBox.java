/*
 * Deletes the remote copy of a tile source from the Dropbox root on a background thread, then
 * notifies the given listener on the UI thread.
 */
package com.dorsatix.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dorsatix.tiles.TileInfo;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

public class RemoveFromDropBox extends AsyncTask<Void, Long, Void>
{

    private DropboxAPI<?> mApi;
    private String mErrorMsg;
    private Long mFileLen;
    private boolean mCanceled;
    private Context mContext;
    private TileInfo mInfo;
    private DropboxListener mHandler;

    public RemoveFromDropBox(final Context context, DropboxAPI<?> api,
                          TileInfo info, final DropboxListener handler)
    {
        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();

        mApi = api;
        mInfo = info;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            if(!mCanceled) {
                // The remote path is the source name under the root, the same path the upload and
                // download tasks use.
                mApi.delete("/"+mInfo.getSource());
            }

            if (mCanceled)
            {
                return null;
            }

        } catch (DropboxException e)
        {
            // Deletion errors are ignored
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Long... progress)
    {


    }

    @Override
    protected void onPostExecute(Void result)
    {
        // Runs after every attempt, including one where the delete threw, because the result
        // carries no success flag; the handler is dereferenced without a null check.
        mHandler.OnDrobBoxDeleted();
    }

}
