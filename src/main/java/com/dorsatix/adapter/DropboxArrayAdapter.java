/*
 * Turns a list of Dropbox entries into list rows, each showing the entry's file name as its title
 * and its size as its subtitle. The constructor hands the same list to ArrayAdapter and also keeps
 * it, and getView reads rows straight from that kept list. Recycled row views keep their looked-up
 * TextViews in a ViewHolder tag, so rebinding them skips findViewById.
 */
package com.dorsatix.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorsatix.R;
import com.dropbox.client2.DropboxAPI;

import java.util.List;

/**
 * Used to display Dropbox entries in a list.
 */

public class DropboxArrayAdapter extends ArrayAdapter<DropboxAPI.Entry> {
    private static final String TAG = DropboxArrayAdapter.class.getName();
    private List<DropboxAPI.Entry> mEntries;
    private Activity mContext;

    public DropboxArrayAdapter(Activity context, List<DropboxAPI.Entry> entries) {
        super(context,
                R.layout.dropbox_list_row,
                R.id.dropbox_list_row_title,
                entries);

        // getView indexes this list directly, so it must hold an entry for every row position the
        // adapter reports.
        mEntries = entries;
        mContext = context;
    }

    /**
     * Holds the two TextViews of one row; it is attached as the row's tag when the row is first
     * inflated.
     */
    static class ViewHolder {
        public TextView title;
        public TextView subtitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a fresh row needs inflating and a new holder, because a recycled row already
        // carries its holder as its tag.
        if (rowView == null) {
            // Inflate a new view and setup the view holder for future use
            rowView = mContext.getLayoutInflater().inflate(R.layout.dropbox_list_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.dropbox_list_row_title);
            viewHolder.subtitle = (TextView) rowView.findViewById(R.id.dropbox_list_row_subtitle);
            rowView.setTag(viewHolder);
        }

        // Fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        DropboxAPI.Entry entry = mEntries.get(position);
        Log.d(TAG, "entry: " + entry);
        Log.d(TAG, "holder.title: " + holder.title);
        Log.d(TAG, "entry.fileName(): " + entry.fileName());
        holder.title.setText(entry.fileName());
        // Appending an empty string turns size into text whatever its type, so the call can never
        // select the int overload of setText, which would read the value as a resource id.
        holder.subtitle.setText(entry.size + "");
        return rowView;
    }
}
