/*
 * Presents a Dropbox file entry as a map list item, taking its title and source from the file name
 * and its size from the entry's byte count, with no thumbnail.
 */
package com.dorsatix.tiles;

import android.graphics.Bitmap;

import com.dorsatix.model.MapDetail;
import com.dropbox.client2.DropboxAPI;

public class DropBoxTileInfo extends TileInfo {

	private DropboxAPI.Entry mEntry;

	public DropBoxTileInfo(DropboxAPI.Entry entry) {
		mEntry = entry;
	}

	@Override
	public String getTitle() {
		return mEntry.fileName();
	}

	@Override
	public MapDetail getMapDetail() {
		MapDetail mapDetail = new MapDetail();
		mapDetail.setName(getTitle());
		mapDetail.setSize(getFileSizeInMB() + " MB");
		return mapDetail;
	}

	private double getFileSizeInMB() {
		// Scaling by 100 before the integer division keeps two truncated decimals: 1,572,864 bytes
		// gives 157286400 / 1048576 = 150, shown as 1.5.
		int mb = (int) ((mEntry.bytes * 100L) / (1024L * 1024L));
		return (mb / 100d);
	}

	@Override
	public String getSubTitle() {
		return "Dropbox" + " | " + getFileSizeInMB() + " MB";
	}

	@Override
	public String getSource() {
		return mEntry.fileName();
	}

	@Override
	public Bitmap getThumbnail() {
		return null;
	}

	@Override
	public MapSource getType() {
		return MapSource.DROPBOX;
	}

}
