/*
 * Binds map sources to compact rows made of a thumbnail and a status icon. Its rows are read
 * through getItem from ArrayAdapter's own storage, so they have to be added with ArrayAdapter's
 * methods. A TileHolder taken from the callback when the adapter is built decides whether a source
 * that is not from Dropbox shows a lock icon.
 */
package com.dorsatix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorsatix.MenuControlsListener;
import com.dorsatix.R;
import com.dorsatix.TileHolder;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.TileInfo;

import java.util.List;

/**
 * Adapter to manage the small menu.
 */
public class SmallMenuArrayAdapterOld extends ArrayAdapter<TileInfo> {

    private static final String TAG = SmallMenuArrayAdapterOld.class.getName();

    static class ViewHolder {
        public FrameLayout layout;

        public ImageView thumb;
        public ImageView icon;
    }

    private List<TileInfo> mTileInfoList;
    private Activity mContext;
    private TileHolder mTileHolder;
    private MenuControlsListener mCallback;

    public SmallMenuArrayAdapterOld(Activity context, MenuControlsListener callback) {
        super(context, R.layout.small_menu_list_row, 0);
        mCallback = callback;
        // Fetched only once, so if the callback later returns a different TileHolder, this adapter
        // keeps using the first one.
        mTileHolder = callback.getTileHolder();
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a fresh row is inflated; a recycled row already carries its holder as its tag.
        if (rowView == null) {
            // Inflate a new view and setup the view holder for future use
            rowView = mContext.getLayoutInflater().inflate(R.layout.small_menu_list_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) rowView.findViewById(R.id.small_menu_list_row_thumb);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.small_menu_list_row_type);
            viewHolder.layout = (FrameLayout) rowView.findViewById(R.id.small_menu_list_row_layout);
            rowView.setTag(viewHolder);
        }

        // Fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // getItem reads ArrayAdapter's internal list, which the constructor starts empty, so
        // position must be within what was added there.
        final TileInfo info = getItem(position);

        Bitmap thumb = info.getThumbnail();
        // A source without a bitmap shows the empty-map image, which also replaces any thumbnail
        // left on a recycled row.
        if (thumb == null) {
            holder.thumb.setImageResource(R.drawable.empty_map_thumb);
        } else {
            holder.thumb.setImageBitmap(thumb);
        }


        // The Dropbox check comes first, so a Dropbox source shows the download icon even if
        // TileHolder would also count it as background.
        if (info.getType() == MapSource.DROPBOX) {
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_download_from_dropbox));
            holder.icon.setVisibility(View.VISIBLE);
        } else if (mTileHolder.isBackground(info)) {
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_lock_closed));
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // The image is cleared before hiding, so a recycled row never keeps another item's
            // icon.
            holder.icon.setImageBitmap(null);
            holder.icon.setVisibility(View.GONE);
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getType() == MapSource.DROPBOX) {}
            }
        });

        return rowView;
    }
}
