/*
 * Describes a map given directly by a tile URL template, deriving its title and format from the
 * template text.
 */
package com.dorsatix.tiles;

import android.graphics.Bitmap;

import com.dorsatix.model.MapDetail;

public class UrlTileInfo extends TileInfo {

	private String mUrl;
	
	public UrlTileInfo(String url) {
		mUrl = url;
	}
	
	@Override
	public String getTitle() {
		String title = "Unknown";
		
		int index = mUrl.indexOf("/{z}/{x}/{y}");
		if (index != -1) {
			title = mUrl.substring(0, index);
			title = title.contains("/") ? title.substring(title.lastIndexOf("/") + 1, index) : title;
		}
		
		return title;
	}

	@Override
	public MapDetail getMapDetail() {
		MapDetail mapDetail = new MapDetail();
		mapDetail.setName(getTitle());
		// The format is the last three characters, e.g. "png"; a URL shorter than three characters
		// makes substring throw.
		mapDetail.setFormat(mUrl.substring(mUrl.length() - 3, mUrl.length()));
		
		return mapDetail;
	}
	
	@Override
	public String getSubTitle() {
		return "Online";
	}

	@Override
	public String getSource() {
		return mUrl;
	}

	@Override
	public Bitmap getThumbnail() {
		return null;
	}

	@Override
	public MapSource getType() {
		return MapSource.URL;
	}

}
