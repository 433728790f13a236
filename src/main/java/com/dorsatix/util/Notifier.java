/*
 * Shows a long-duration Toast built from a custom inflated layout and anchored to the top of the
 * screen. The constructor reads the title bar height once, and each showNotification call inflates
 * a fresh view, so every message appears just below that bar.
 */
package com.dorsatix.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsatix.R;

public class Notifier {

    private Context mContext;
    private LayoutInflater mInflater;
    private int mYoffset;

    public Notifier(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        mYoffset = context.getResources().getDimensionPixelSize(R.dimen.main_titleBar_height);
    }

    public void showNotification(String message) {
        View layout = mInflater.inflate(R.layout.my_notification, null);
        TextView messageView = (TextView)layout.findViewById(R.id.myNotification_message);
        messageView.setText(message);

        Toast toast     = new Toast(mContext);
        toast.setGravity(Gravity.TOP, 0, mYoffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
