/*
 * Describes a TileJSON map source as a list item. Only the document URL is set at construction;
 * name, bounds, zoom range, format, tile URL template, attribution and thumbnail are filled in
 * later through setters. Until that happens, the detail carries nulls and zero zooms and the title
 * is taken from the URL.
 */
package com.dorsatix.tiles;

import android.graphics.Bitmap;

import com.dorsatix.model.MapDetail;
import com.dorsatix.util.Bounds;

public class TileJsonTileInfo extends TileInfo {

	private Bitmap mThumbnail;
	
	/**
	 * mUrl is the address of the TileJSON document; mTileUrl is the tile template, which is set
	 * separately.
	 */
	private String mUrl, mTileUrl;
	private Bounds mBounds;
	private String mDescription, mName, mAttribution, mFormat;
	private int mMinZoom, mMaxZoom;
	
	public TileJsonTileInfo(String url) {
		mUrl = url;
	}

	@Override
	public MapDetail getMapDetail() {
		// Unlike the MBTiles item, no size or thumbnail goes into this detail.
		MapDetail mapDetail = new MapDetail();
		mapDetail.setAttribution(mAttribution);
		mapDetail.setName(mName);
		mapDetail.setDescription(mDescription);
		mapDetail.setBounds(mBounds);
		mapDetail.setFormat(mFormat);
		mapDetail.setMaxZoom(mMaxZoom);
		mapDetail.setMinZoom(mMinZoom);
		
		return mapDetail;
	}
	
	@Override
	public String getTitle() {
		return (mName != null && !mName.equals("")) ? mName :
			(mUrl.substring(mUrl.lastIndexOf("/") + 1));
	}

	@Override
	public String getSubTitle() {
		return "TileJSON";
	}

	@Override
	public String getSource() {
		return mUrl;
	}

	@Override
	public Bitmap getThumbnail() {
		return mThumbnail;
	}
	
	public void setThumbnail(Bitmap thumbnail) {
		mThumbnail = thumbnail;
	}

	@Override
	public MapSource getType() {
		return MapSource.TILE_JSON;
	}

	public Bounds getBounds() {
		return mBounds;
	}

	public void setBounds(Bounds bounds) {
		mBounds = bounds;
	}

	public String getFormat() {
		return mFormat;
	}

	public void setFormat(String format) {
		mFormat = format;
	}

	public int getMinZoom() {
		return mMinZoom;
	}

	public void setMinZoom(int minZoom) {
		mMinZoom = minZoom;
	}

	public int getMaxZoom() {
		return mMaxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		mMaxZoom = maxZoom;
	}

	public String getmTileUrl() {
		return mTileUrl;
	}

	public void setTileUrl(String mTileUrl) {
		this.mTileUrl = mTileUrl;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getAttribution() {
		return mAttribution;
	}

	public void setAttribution(String attribution) {
		mAttribution = attribution;
	}

}
