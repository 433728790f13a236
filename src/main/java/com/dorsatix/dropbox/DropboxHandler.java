package com.dorsatix.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsatix.tiles.MbtileInfo;
import com.dorsatix.tiles.TileInfo;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

/**
 * Holds the Dropbox session and API, keeps the access token in preferences and starts the
 * Dropbox tasks. Their results go to the callback, their progress to the progress listener.
 */
public class DropboxHandler {

    private static final String APP_KEY = "cartabossy";
    private static final String APP_SECRET = "cartabossy";
    private static final String PREFS_NAME = "com.dorsatix.dropbox";
    private static final String PREFS_ACCESS_TOKEN = "access_token";

    private Context mContext;
    private DropboxAPI<AndroidAuthSession> mApi;
    private DropboxListener mCallback;
    private OnDropboxProgressChangeListener mProgressListener;

    public interface OnDropboxProgressChangeListener {
        public void onDropboxProgressChanged(int percentage);

        public void onDropboxProgressFinished();

        public void onDropboxProgressCanceled();
    }

    public DropboxHandler(Context context) {
        mContext = context;
    }

    /**
     * Builds the session once, linked again from the saved access token if there is one.
     */
    public void StartSession() {
        if (mApi != null) {
            return;
        }
        AndroidAuthSession session = new AndroidAuthSession(new AppKeyPair(APP_KEY, APP_SECRET));
        String token = getPreferences().getString(PREFS_ACCESS_TOKEN, null);
        if (token != null) {
            session.setOAuth2AccessToken(token);
        }
        mApi = new DropboxAPI<AndroidAuthSession>(session);
    }

    /**
     * Finishes a sign-in that came back and saves its access token.
     */
    public void onActivityResume() {
        StartSession();
        AndroidAuthSession session = mApi.getSession();
        if (session.authenticationSuccessful()) {
            session.finishAuthentication();
            getPreferences().edit().putString(PREFS_ACCESS_TOKEN, session.getOAuth2AccessToken()).commit();
        }
    }

    /**
     * Any screen may ask, so a sign-in that came back is finished first.
     */
    public boolean isLoggedIn() {
        onActivityResume();
        return mApi.getSession().isLinked();
    }

    public void logIn() {
        StartSession();
        mApi.getSession().startOAuth2Authentication(mContext);
    }

    public void logOut() {
        StartSession();
        mApi.getSession().unlink();
        getPreferences().edit().remove(PREFS_ACCESS_TOKEN).commit();
    }

    public DropboxAPI<AndroidAuthSession> getApi() {
        return mApi;
    }

    public DropboxListener getCallback() {
        return mCallback;
    }

    public void setCallback(DropboxListener callback) {
        mCallback = callback;
    }

    public OnDropboxProgressChangeListener getProgressListener() {
        return mProgressListener;
    }

    public void setProgressListener(OnDropboxProgressChangeListener listener) {
        mProgressListener = listener;
    }

    /**
     * Not linked, the callback still hears of it (null), so a refresh waiting for the listing
     * ends.
     */
    public void getDropboxFiles() {
        if (isLoggedIn()) {
            new DropBoxFileListAsyncTask(this).execute();
        } else if (mCallback != null) {
            mCallback.OnDrobBoxFilesListed(null);
        }
    }

    public void downloadFileFromDropbox(TileInfo info) {
        new DownloadFromDropBox(this, info).execute();
    }

    public void uploadToDropbox(MbtileInfo info) {
        new UploadToDropBox(this, info).execute();
    }

    public void deleteFromDropbox(TileInfo info) {
        new RemoveFromDropBox(mContext, mApi, info, mCallback).execute();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
