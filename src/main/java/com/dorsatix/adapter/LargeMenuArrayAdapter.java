/*
 * Shows map sources in a large side-menu list: each row gets selection colours, a thumbnail, a
 * type icon, title, subtitle and an action button. The button's clicks go to the Activity through
 * onMapActionClickListener. The adapter keeps its own list, which refreshData replaces and sorts.
 * The progress methods set shared fields and redraw, and getView then reads those fields to turn
 * one Dropbox row (download) or MBTILES row (upload) into a progress row with a cancel button. A
 * progress state lasts until hideProgress.
 */
package com.dorsatix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsatix.R;
import com.dorsatix.TileInfoComparator;
import com.dorsatix.tiles.GoogleMapTileInfo;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.view.FontButtonView;
import com.dorsatix.view.FontTextView;
import com.dorsatix.view.ThumbnailView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ArrayAdapter for the list of overlays.
 *
 */
public class LargeMenuArrayAdapter extends ArrayAdapter<TileInfo> {

    @SuppressWarnings("unused")
    private static final String TAG = LargeMenuArrayAdapter.class.getName();

    /**
     * Holds the views of one row, looked up once when the row is inflated and kept as its tag so
     * that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public RelativeLayout layout;

        public TextView title;
        public TextView subtitle;

        public ThumbnailView thumb;
        public FontTextView type;

        public FontButtonView actionButton;
        public Button btnAirfieldList;
    }

    /**
     * Callbacks to put button listeners in the Activity that uses this adapter.
     */
    public interface onMapActionClickListener {
        /**
         * Called from a row's action button with that row's item and the layer type given to the
         * constructor.
         */
        void onMapActionClick(TileInfo info, int layerType);

        /**
         * Called when the cancel button is pressed on the row currently showing download or upload
         * progress.
         */
        void onStopDownloadiong(TileInfo info);
    }

    /**
     * True for a Dropbox download and false for an upload; it decides which of the two progress
     * checks in getView can match.
     */
    private boolean mProgressDownload;
    /**
     * Item whose row shows progress: download rows are matched to it by title, upload rows by id.
     * It is kept after hideProgress but ignored while mShowProgress is false.
     */
    private TileInfo mProgressItem;
    /**
     * Item to highlight, matched by id in getView; only refreshData sets it.
     */
    private TileInfo mSelection;
    private int mProgressValue = 0;
    private boolean mShowProgress = false;
    /**
     * The adapter's real contents. getCount, get and getView read this list rather than
     * ArrayAdapter's own storage, which the constructor leaves empty.
     */
    private List<TileInfo> mTileInfoList = new ArrayList<>();
    private onMapActionClickListener mCallback;
    /**
     * Passed back unchanged with every action click, so the callback knows which layer list the
     * row belongs to.
     */
    private int mLayerType;
    private Activity mContext;

    /**
     * Constructor.
     *  @param context context.
     * @param callback callback to assign listeners.
     */
    public LargeMenuArrayAdapter(Activity context, onMapActionClickListener callback, int layerType) {
        super(context, R.layout.list_row_large_menu,
                R.id.overlay_list_row_title);

        mCallback = callback;
        mLayerType = layerType;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mTileInfoList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a fresh row needs inflating and lookup, because a recycled row already carries its
        // holder as its tag.
        if (rowView == null) {
            // Inflate a new view and setup the view holder for future use
            rowView = mContext.getLayoutInflater().inflate(R.layout.list_row_large_menu, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.layout = (RelativeLayout) rowView.findViewById(R.id.overlay_list_row_layout);
            viewHolder.title = (TextView) rowView.findViewById(R.id.overlay_list_row_title);
            viewHolder.thumb = (ThumbnailView) rowView.findViewById(R.id.overlay_list_row_thumb);
            viewHolder.type = (FontTextView) rowView.findViewById(R.id.overlay_list_row_type);
            viewHolder.subtitle = (TextView) rowView.findViewById(R.id.overlay_list_row_subtitle);
            viewHolder.actionButton = (FontButtonView) rowView.findViewById(R.id.overlay_list_row_actions);

            rowView.setTag(viewHolder);
        }

        // Fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        final TileInfo info = mTileInfoList.get(position);

        // Both branches set every colour, because a recycled row may still show the selected
        // colours of another item.
        if ((mSelection != null) && (info.getId() == mSelection.getId())) {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.sideMenu_listRow_bg_selected));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.sideMenu_listRow_title_selected));
            holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.sideMenu_listRow_subtitle_selected));
            holder.type.setTextColor(mContext.getResources().getColor(R.color.sideMenu_listRow_subtitle_selected));
        } else {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.sideMenu_listRow_bg));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.sideMenu_listRow_title));
            holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.sideMenu_listRow_subtitle));
            holder.type.setTextColor(mContext.getResources().getColor(R.color.sideMenu_listRow_subtitle));
        }

        // GOOGLE items must be GoogleMapTileInfo or the cast throws, and their thumbnail is a
        // bundled resource. Any other source that is not Dropbox falls back to the empty-map image
        // when it has no bitmap.
        if (info.getType() == MapSource.GOOGLE) {
            int res = ((GoogleMapTileInfo) info).getThumbnailResource();
            holder.thumb.setImageResource(res);
        } else if (info.getType() == MapSource.DROPBOX) {
            holder.thumb.setImageResource(R.drawable.thumb_dropbox);
        } else {
            Bitmap thumb = info.getThumbnail();
            if(thumb == null) {
                holder.thumb.setImageResource(R.drawable.empty_map_thumb);
            } else {
                holder.thumb.setImageBitmap(thumb);
            }
        }

        // TILE_JSON, URL and GOOGLE share the online icon. Any type not listed gets empty text, so
        // a recycled row drops its old icon.
        switch (info.getType()) {
            case TILE_JSON:
            case URL:
            case GOOGLE:
                holder.type.setText(R.string.icon_online);
                break;

            case DROPBOX:
                holder.type.setText(R.string.icon_dropbox);
                break;

            case MBTILES:
                holder.type.setText(R.string.icon_folder);
                break;

            default:
                holder.type.setText("");
                break;
        }

        holder.title.setText(info.getTitle());
        holder.subtitle.setText(info.getSubTitle());

        // Action button
        holder.actionButton.setText(mContext.getString(R.string.icon_arrowDown));

        // Google sources get no action button, and every other row shows one. The progress blocks
        // below run afterwards and replace the text, visibility and listener on the single
        // matching row.
        if (info.getType() == MapSource.GOOGLE) {
            holder.actionButton.setVisibility(View.GONE);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, replacing the one a recycled row carried for its
        // previous item.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onMapActionClick(info, mLayerType);
            }
        });

        // Are we downloading from Dropbox?
        if (mShowProgress && info.getType() == MapSource.DROPBOX
                && mProgressItem.getTitle().equals(info.getTitle())
                && mProgressDownload) {

            // Change button icon to cancel
            holder.actionButton.setText(mContext.getString(R.string.icon_arrowLeft));
            // Example: after showDownloadProgress(item) and setProgress(42), the Dropbox row with
            // the same title reads "Downloading: 42 %" in place of its subtitle.
            holder.subtitle.setText("Downloading: " + mProgressValue + " %");
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onStopDownloadiong(info);
                }
            });
        }

        // Are we uploading to Dropbox?
        if (mShowProgress && info.getType() == MapSource.MBTILES
                && mProgressItem.getId() == info.getId()
                && !mProgressDownload) {

            // Change button icon to cancel
            holder.actionButton.setText(mContext.getString(R.string.icon_arrowLeft));
            // Upload progress applies only to the MBTILES row whose id equals that of
            // mProgressItem; its cancel button calls onStopDownloadiong, just as the download case
            // does.
            holder.subtitle.setText("Uploading: " + mProgressValue + " %");
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onStopDownloadiong(info);
                }
            });
        }
        return rowView;
    }

    /**
     * Returns the tile info on the given position.
     *
     * @param position position.
     */
    public TileInfo get(int position) {
        // Reads the sorted list, so the position is the one shown on screen, not the order that
        // was passed to refreshData.
        return mTileInfoList.get(position);
    }

    /**
     * Reloads the list with a new list of TileInfo objects.
     *
     * @param list new list of TileInfo objects.
     */
    public void refreshData(List<TileInfo> list, TileInfo selection) {
        // Replaces the contents with the given elements sorted by TileInfoComparator; the caller's
        // list itself is not reordered. An empty list leaves the view with no rows.
        mTileInfoList.clear();
        mTileInfoList.addAll(list);
        Collections.sort(mTileInfoList, new TileInfoComparator());
        mSelection = selection;
        notifyDataSetInvalidated();
    }

    @Override
    public void insert(TileInfo object, int index) {
        // Adds to the internal list without sorting, so the item stays at this index until the
        // next refreshData. The index must lie between 0 and the current size, or ArrayList
        // throws.
        mTileInfoList.add(index, object);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        // Removes by index rather than by item; an index out of range makes ArrayList throw.
        mTileInfoList.remove(index);
        notifyDataSetChanged();
    }

    /*-- Progress bar handling --*/

    public void showDownloadProgress(TileInfo info) {
        // Resets the value to 0 and redraws, so the matching row switches to its progress display
        // at once.
        mProgressDownload = true;
        mShowProgress = true;
        mProgressItem = info;
        mProgressValue = 0;
        notifyDataSetChanged();
    }

    public void showUploadProgress(TileInfo info) {
        mProgressDownload = false;
        mShowProgress = true;
        mProgressItem = info;
        mProgressValue = 0;
        notifyDataSetChanged();
    }

    /**
     * True from either show call until hideProgress, whether the transfer is a download or an
     * upload.
     */
    public boolean isDropboxInProgress() {
        return mShowProgress;
    }

    public void hideProgress() {
        // Only clears the flag; the item and value stay, but getView ignores them until the next
        // show call.
        mShowProgress = false;
        notifyDataSetChanged();
    }

    /**
     * Sets the new progress value and refreshes the view.
     *
     * @param value new progress value in percent.
     */
    public void setProgress(int value) {
        // There is no range check, so the value is printed as it is, followed by " %".
        mProgressValue = value;
        notifyDataSetChanged();
    }
}
