/*
 * Abstract source of the directory for a named album.
 */
package br.com.quanedor.factory;

import java.io.File;

public abstract class AlbumStorageDirFactory {

    public abstract File getAlbumStorageDir(String albumName);

}
