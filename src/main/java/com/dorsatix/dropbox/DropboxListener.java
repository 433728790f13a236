/*
 * Callbacks the Dropbox tasks invoke on completion: the mbtiles listing, a deletion, a download
 * with its local file, and an upload with its new entry.
 */
package com.dorsatix.dropbox;

import com.dorsatix.tiles.TileInfo;
import com.dropbox.client2.DropboxAPI;

import java.io.File;
import java.util.List;

public interface DropboxListener
{
    public void OnDrobBoxFilesListed(List<DropboxAPI.Entry> entries);
    public void OnDrobBoxDeleted();
    public void OnDropBoxDownloaded(TileInfo info, File file);
    public void OnDrobBoxUploaded(DropboxAPI.Entry result);
}
