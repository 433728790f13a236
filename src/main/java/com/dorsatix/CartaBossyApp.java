/*
 * Application subclass that keeps a static reference to itself and owns one data manager and one
 * Dropbox handler for the process. Both objects are built in onCreate, and each getter builds its
 * object again if the field is null.
 */
package com.dorsatix;

import android.app.Application;
import android.os.Environment;

import com.dorsatix.db.DataManager;
import com.dorsatix.db.DataManagerImpl;
import com.dorsatix.dropbox.DropboxHandler;

import java.io.File;

public class CartaBossyApp extends Application {

    private static final String TAG = CartaBossyApp.class.getName();

    private static CartaBossyApp INSTANCE;

    private static final String LOCAL_SOTRAGE_FOLDER = "CartaBossy";

    private DataManager mDataManager;

    private DropboxHandler mDropboxHandler;

    /**
     * Returns null until onCreate has run.
     */
    public static  CartaBossyApp getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        mDataManager = new DataManagerImpl(this);
        mDropboxHandler = new DropboxHandler(getApplicationContext());
    }

    public DataManager getDataManager(){
        if(mDataManager == null){
            mDataManager = new DataManagerImpl(this);
        }
        return mDataManager;
    }

    public DropboxHandler getDropboxHandler(){
        if(mDropboxHandler == null){
            mDropboxHandler = new DropboxHandler(getApplicationContext());
        }
        return mDropboxHandler;
    }


    /**
     * Returns the path with a trailing slash, e.g. the external storage root plus "/CartaBossy/",
     * and creates the folder when it does not exist yet.
     */
    public String getLocalStorageFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path = path + "/" + LOCAL_SOTRAGE_FOLDER + "/";
        File appFolder = new File(path);
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        return path;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
