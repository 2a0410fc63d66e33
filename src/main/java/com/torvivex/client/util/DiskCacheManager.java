package com.torvivex.client.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The disk cache of downloaded pictures: each type's folder keeps at most a fixed number of
 * files, the oldest going first.
 */
public class DiskCacheManager {

	/** Most files kept for type 0 (head icons). */
	public static final int MAX_HEAD_ICON_FILES = 200;
	/** Most files kept for any other type (images). */
	public static final int MAX_IMAGE_FILES = 100;

	private static final DiskCacheManager instance = new DiskCacheManager();

	public static DiskCacheManager getInstance() {
		return instance;
	}

	private DiskCacheManager() {
	}

	/**
	 * Copies the downloaded tmpPath to targetPath, first making room in the target's folder.
	 * @return true when the file was copied
	 */
	public boolean addBitmapToDiskCache(String tmpPath, String targetPath, int type) {
		// Type 0 keeps up to 200 files; every other type keeps up to 100.
		int max = type == 0 ? MAX_HEAD_ICON_FILES : MAX_IMAGE_FILES;
		File dir = new File(targetPath).getParentFile();
		// This is null when the folder is missing; nothing is deleted then, and the copy decides
		// the result.
		File[] files = dir.listFiles();
		if (files != null && files.length >= max) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// Oldest by last-modified time first.
					return Long.compare(f1.lastModified(), f2.lastModified());
				}
			});
			// Leaves room for the new file
			for (int i = 0; i <= files.length - max; i++) {
				files[i].delete();
			}
		}
		return FileUtil.copy(tmpPath, targetPath);
	}
}
