/*
 * Downloads one tile file, named by the TileInfo source, from the Dropbox root into the app's
 * local storage folder on a background thread. doInBackground writes the file and records its
 * remote size, onProgressUpdate turns byte counts into percentages using that size, and
 * onPostExecute reports the end to the progress listener and, on success, hands the local file to
 * the DropboxHandler callback.
 */
package com.dorsatix.dropbox;

import android.os.AsyncTask;
import android.util.Log;

import com.dorsatix.CartaBossyApp;
import com.dorsatix.tiles.TileInfo;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFromDropBox extends AsyncTask<Void, Long, Boolean>
{

    private DropboxHandler mDropBox;
    /**
     * Remote size in bytes, read from metadata before the transfer starts so each progress update
     * can divide by it.
     */
    private Long mFileLen;
    private boolean mCanceled;
    private TileInfo mInfo;
    /**
     * Kept as a field so the finally block can close it however the download ends.
     */
    private FileOutputStream mFos;

    public DownloadFromDropBox(DropboxHandler dropBox, TileInfo info)
    {
        mDropBox = dropBox;
        mInfo = info;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        try
        {
            if (mCanceled)
            {
                return false;
            }
            String path = "/";
            String filename = mInfo.getSource();

            // The local name mirrors the remote one, so an existing local file with the same
            // source name is truncated and overwritten.
            File file = new File(CartaBossyApp.getInstance().getLocalStorageFolder() + filename);
            mFos = new FileOutputStream(file);

            // File size is needed to compute the progress percentage
            DropboxAPI.Entry existingEntry = mDropBox.getApi().metadata(path + filename, 1000, null,
                    true, null);
            mFileLen = existingEntry.bytes;
            // Each progress callback publishes the bytes received so far, which Android delivers
            // to onProgressUpdate on the UI thread.
            mDropBox.getApi().getFile(path + filename, null, mFos, new ProgressListener()
            {
                @Override
                public void onProgress(long current, long total)
                {
                    publishProgress(current);
                }

            });

            if (mCanceled)
            {
                return false;
            } else
            {
                return true;
            }

        } catch (DropboxException e)
        {
                Log.e("DbExampleLog", "Something went wrong while downloading.");
                return false;
        } catch (FileNotFoundException e)
        {
            Log.e("DbExampleLog", "File not found.");
            return false;
        } finally
        {
            try
            {
                if (mFos != null)
                {
                    mFos.close();
                }
            } catch (IOException e)
            {
                // nothing is left to release
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress)
    {
        // Rounds to the nearest percent: 512 of 2048 bytes gives 25.0 + 0.5 = 25.5, cast to 25.
        int percent = (int) (100.0 * progress[0] / mFileLen + 0.5);

        if (mDropBox.getProgressListener() != null)
        {
            mDropBox.getProgressListener().onDropboxProgressChanged(percent);
        }
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // The progress listener is told the transfer ended whether or not it succeeded.
        if(mDropBox.getProgressListener()!=null){
            mDropBox.getProgressListener().onDropboxProgressFinished();
        }
        if(result && mDropBox.getCallback()!= null){
            // The local File is rebuilt from the same folder-plus-source formula used when writing
            // it.
            mDropBox.getCallback().OnDropBoxDownloaded(mInfo, new File(CartaBossyApp.getInstance().getLocalStorageFolder()+mInfo.getSource()));
        }
    }

}
