/*
 * Stores each entry as a file in one folder. Every public method is synchronized on the instance,
 * so put, prune and delete don't interleave within one object. put prunes by file age first, then
 * writes; get only checks that the file exists. If the folder may be missing, initialize must run
 * before the first put, or the write fails and the file is dropped.
 */
package br.com.quanedor.utils.bitmaps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A cache that keeps each entry as one file in a folder, named after the key's hash. When a new entry would
 * pass the size limit, the oldest files go first.
 */
public class EMDiskBasedCache implements EMCache {

    /**
     * 10 MB when no limit is given.
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 10 * 1024 * 1024;

    private final File mRootDirectory;
    private final int mMaxCacheSizeInBytes;

    public EMDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        mRootDirectory = rootDirectory;
        mMaxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    public EMDiskBasedCache(File rootDirectory) {
        this(rootDirectory, DEFAULT_DISK_USAGE_BYTES);
    }

    public File getFileForKey(String key) {
        // The file name joins two int hashes, one for each half of the key. Distinct keys whose
        // halves hash alike map to the same file and overwrite each other.
        int firstHalfLength = key.length() / 2;
        String name = String.valueOf(key.substring(0, firstHalfLength).hashCode())
                + String.valueOf(key.substring(firstHalfLength).hashCode());
        return new File(mRootDirectory, name);
    }

    @Override
    public synchronized File get(String key) {
        File file = getFileForKey(key);
        // Returns the File rather than its bytes, or null when the file is absent.
        return file.exists() ? file : null;
    }

    @Override
    public synchronized void initialize() {
        if (!mRootDirectory.exists()) {
            mRootDirectory.mkdirs();
        }
    }

    @Override
    public synchronized void put(String key, byte[] data) {
        // Pruning happens before writing, so the new entry is never removed by that pass. When a
        // key is replaced, its old file still counts in the total.
        pruneIfNeeded(data.length);
        File file = getFileForKey(key);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            // A failed write removes the partial file, so get doesn't hand out an incomplete
            // entry.
            file.delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        getFileForKey(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * A full expiry removes the entry; a soft one keeps it, since entries here carry no dates.
     */
    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        // A soft expiry has nothing to mark, so it does nothing.
        if (fullExpire) {
            remove(key);
        }
    }

    private void pruneIfNeeded(int neededSpace) {
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        // Sums the current size of all files before deciding how many to remove.
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        java.util.Arrays.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorts by oldest modification time first, so the least recently written files are
                // removed first.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes from the oldest file until the total plus the new size fits. With a 10 MB limit,
        // 9.5 MB stored and 1 MB incoming, files go until 9 MB or less remains. If the new data
        // alone passes the limit, every file is removed.
        for (int i = 0; i < files.length && total + neededSpace > mMaxCacheSizeInBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
