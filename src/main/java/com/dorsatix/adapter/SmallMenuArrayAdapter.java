/*
 * Shows map sources in a compact side-menu list of thumbnails, with the selected item highlighted
 * and an optional percentage overlay on one row. refreshData replaces the adapter's own sorted
 * list and sets the selection. showProgress, setProgress and hideProgress set shared fields and
 * redraw, and getView reads those fields on every bind. Progress is tied to a row position rather
 * than to an item.
 */
package com.dorsatix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsatix.R;
import com.dorsatix.TileInfoComparator;
import com.dorsatix.tiles.GoogleMapTileInfo;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.view.ThumbnailView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter to manage the small menu.
 */
public class SmallMenuArrayAdapter extends ArrayAdapter<TileInfo> {

    private static final String TAG = SmallMenuArrayAdapter.class.getName();

    /**
     * The adapter's real contents; getCount, get and getView read this list rather than
     * ArrayAdapter's own storage.
     */
    private List<TileInfo> mTileInfoList = new ArrayList<>();
    /**
     * An index into the sorted list, not an item. If refreshData changes the list while progress
     * is showing, the overlay appears on whichever row now holds that index.
     */
    private int mProgressPosition;
    private TileInfo mSelection;
    private int mProgressValue = 0;
    private boolean mShowProgress = false;
    private Activity mContext;

    public SmallMenuArrayAdapter(Activity context) {
        super(context, R.layout.list_row_small_menu);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mTileInfoList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflate a new view and setup the view holder for future use
            rowView = mContext.getLayoutInflater().inflate(R.layout.list_row_small_menu, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) rowView.findViewById(R.id.smallMenu_row_layout);
            viewHolder.thumb = (ThumbnailView) rowView.findViewById(R.id.smallMenu_row_thumb);
            viewHolder.progressCancel = (ImageView) rowView.findViewById(R.id.progressCancel);
            viewHolder.progressLayout = (RelativeLayout) rowView.findViewById(R.id.progressLayout);
            viewHolder.progressValue = (TextView) rowView.findViewById(R.id.progressValue);
            rowView.setTag(viewHolder);
        }

        // Fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        final TileInfo info = mTileInfoList.get(position);

        // Both branches set the background, so a recycled row does not keep another item's
        // highlight.
        if ((mSelection != null) && (info.getId() == mSelection.getId())) {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.sideMenu_listRow_bg_selected));
        } else {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.sideMenu_listRow_bg));
        }

        // Display progress bar
        if (mShowProgress && position == mProgressPosition) {
            holder.progressValue.setText(mProgressValue + " %");
            holder.progressLayout.setVisibility(View.VISIBLE);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
        }

        // GOOGLE items must be GoogleMapTileInfo or the cast throws. Any other source that is not
        // Dropbox shows the empty-map image when it has no bitmap.
        if (info.getType() == MapSource.GOOGLE) {
            int res = ((GoogleMapTileInfo) info).getThumbnailResource();
            holder.thumb.setImageResource(res);
        } else if (info.getType() == MapSource.DROPBOX) {
            holder.thumb.setImageResource(R.drawable.thumb_dropbox);
        } else {
            Bitmap thumb = info.getThumbnail();
            if (thumb == null) {
                holder.thumb.setImageResource(R.drawable.empty_map_thumb);
            } else {
                holder.thumb.setImageBitmap(thumb);
            }
        }

        return rowView;
    }

    public TileInfo get(int position) {
        // Reads the sorted list, so the position matches the row shown on screen.
        return mTileInfoList.get(position);
    }

    /**
     * Resets values and reloads layers.
     *
     * @param list
     */
    public void refreshData(List<TileInfo> list, TileInfo selection) {
        // Replaces the contents with the given elements sorted by TileInfoComparator, without
        // reordering the caller's list.
        mTileInfoList.clear();
        mTileInfoList.addAll(list);
        Collections.sort(mTileInfoList, new TileInfoComparator());
        mSelection = selection;
        notifyDataSetInvalidated();
    }

    /*-- Progress bar handling --*/

    public void showProgress(int position) {
        // Resets the value to 0, so the newly chosen row does not show the previous transfer's
        // percentage.
        mShowProgress = true;
        mProgressPosition = position;
        mProgressValue = 0;
        notifyDataSetChanged();
    }

    public void hideProgress() {
        mShowProgress = false;
        notifyDataSetChanged();
    }

    /**
     * There is no range check; the value is printed as it is, followed by " %".
     */
    public void setProgress(int value) {
        mProgressValue = value;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row, looked up once on inflation and kept as the row's tag.
     */
    static class ViewHolder {
        public LinearLayout layout;
        public ThumbnailView thumb;
        public ImageView progressCancel;
        public RelativeLayout progressLayout;
        public TextView progressValue;
    }
}
