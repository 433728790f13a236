/*
 * Uploads an MBTiles file to the Dropbox root under its source name on a background thread,
 * reporting percent progress through the DropboxHandler's progress listener. doInBackground
 * returns the new remote entry, or null if the file could not be opened or the Dropbox call
 * failed. onPostExecute uses that null to decide whether to notify the upload callback.
 */
package com.dorsatix.dropbox;

import android.os.AsyncTask;
import android.util.Log;

import com.dorsatix.tiles.MbtileInfo;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadToDropBox extends AsyncTask<Void, Long, DropboxAPI.Entry>
{

    private DropboxHandler mDropBox;
    private String mErrorMsg;
    /**
     * Local file size, read before the upload so progress updates can convert byte counts to
     * percentages.
     */
    private Long mFileLen;
    private MbtileInfo mInfo;
    private FileInputStream mFis;

    public UploadToDropBox(DropboxHandler dropBox, MbtileInfo info)
    {
        mDropBox = dropBox;
        mInfo = info;
    }

    @Override
    protected DropboxAPI.Entry doInBackground(Void... params)
    {
        DropboxAPI.Entry entry = null;
        try
        {
            File file =  mInfo.getFile();
            mFis = new FileInputStream(file);
            mFileLen = file.length();

            // Each chunk sent publishes the bytes uploaded so far, which reach onProgressUpdate on
            // the UI thread.
            entry = mDropBox.getApi().putFile("/" +mInfo.getSource(), mFis,
                    file.length(), null, new ProgressListener()
                    {
                        @Override
                        public void onProgress(long current, long total)
                        {
                            publishProgress(current);
                        }

                    });


        } catch (DropboxException e)
        {
                Log.e("DbExampleLog", "Something went wrong while downloading.");
        } catch (FileNotFoundException e)
        {
            Log.e("DbExampleLog", "File not found.");
        } finally
        {
            try
            {
                if (mFis != null)
                {
                    mFis.close();
                }
            } catch (IOException e)
            {
                // nothing is left to release
            }
        }
        return entry;
    }

    @Override
    protected void onProgressUpdate(Long... progress)
    {
        // For a 3000-byte file after 1000 bytes: 33.33 + 0.5 = 33.83, cast to 33.
        int percent = (int) (100.0 * progress[0] / mFileLen + 0.5);

        if (mDropBox.getProgressListener() != null)
        {
            mDropBox.getProgressListener().onDropboxProgressChanged(percent);
        }
    }

    @Override
    protected void onPostExecute(DropboxAPI.Entry result)
    {
        if(mDropBox.getProgressListener()!=null){
            mDropBox.getProgressListener().onDropboxProgressFinished();
        }
        // A failed upload leaves the entry null, so only the progress-finished signal is sent.
        if(result!= null && mDropBox.getCallback()!=null){
            mDropBox.getCallback().OnDrobBoxUploaded(result);
        }
    }

}
