/*
 * Fetches the Dropbox root folder listing on a background thread, keeps only files whose names end
 * in ".mbtiles", and passes that list to the DropboxHandler callback on the UI thread.
 */
package com.dorsatix.dropbox;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

import java.util.ArrayList;
import java.util.List;

public class DropBoxFileListAsyncTask extends AsyncTask<Void, Void, List<DropboxAPI.Entry>>
{

    private DropboxHandler mDropBox;

    public DropBoxFileListAsyncTask(DropboxHandler handler)
    {
        mDropBox = handler;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

    }

    @Override
    protected List<DropboxAPI.Entry> doInBackground(Void... params)
    {
        List<DropboxAPI.Entry> files = new ArrayList<DropboxAPI.Entry>();
        try
        {
            // Requests metadata for the root with its children listed and a file limit of 1000.
            DropboxAPI.Entry dirent = mDropBox.getApi().metadata("/", 1000, null, true, null);
            if (dirent.isDir && dirent.contents != null)
            {
                for (DropboxAPI.Entry ent : dirent.contents)
                {
                    // Folders and names with any other ending are skipped; the suffix check is
                    // case-sensitive.
                    if (!ent.isDir && ent.fileName() != null && ent.fileName().endsWith(".mbtiles"))
                    {
                        files.add(ent);
                    }
                }
            }
        } catch (DropboxException e)
        {
            e.printStackTrace();
        }
        // On a Dropbox error the list comes back empty rather than null, so the callback always
        // receives a list.
        return files;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<DropboxAPI.Entry> result)
    {
        super.onPostExecute(result);
        if(mDropBox.getCallback()!=null){
            mDropBox.getCallback().OnDrobBoxFilesListed(result);
        }

    }
}
