/*
 * Supplies 256 by 256 pixel map tiles by filling a URL template with each tile's column, row and
 * zoom.
 */
package com.dorsatix.tileprovider;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class TileJsonProvider extends UrlTileProvider {

	private static final String TAG = TileJsonProvider.class.getName();
	
	private String mTileUrl;
	private int mAlpha = 255;
	
	public TileJsonProvider(String tileUrl) {
		super(256, 256);

		mTileUrl = tileUrl;
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom) {
		URL tileUrl = null;
		
		try {
			if (mTileUrl != null) {
				// Each placeholder is replaced literally, e.g. ".../{z}/{x}/{y}.png" with x=3,
				// y=5, zoom=4 gives ".../4/3/5.png"; a null template or an unparsable result
				// returns null, so no tile is drawn.
				tileUrl = new URL(mTileUrl.replace("{x}", String.valueOf(x))
						.replace("{y}", String.valueOf(y))
						.replace("{z}", String.valueOf(zoom)));
			}
		} catch (MalformedURLException e) {
			// Invalid URL: no tile is returned
		}

		return tileUrl;
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}
}
