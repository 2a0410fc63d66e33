package com.torvivex.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers: copying, deleting folders, unpacking zip files and closing streams quietly.
 */
public class FileUtil {

	/**
	 * Copies src over dst; true when the whole file was copied.
	 */
	public static boolean copy(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// Opening dst empties any file already there, so a failed copy leaves it partial.
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[1024 * 8];
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path; a failure to close is only printed.
			ipStreamClose(in);
			fopStreamClose(out);
		}
		return false;
	}

	/**
	 * Deletes the folder (or file) at path with everything it holds; a missing path is left alone.
	 */
	public static void deleteFolder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// This is null when the folder cannot be listed; the folder then stays, as it is not
			// empty.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFolder(child.getPath());
				}
			}
		}
		// The result of delete is ignored.
		file.delete();
	}

	/**
	 * Unpacks every entry of the zip under destDir, creating folders as needed.
	 * @return false on any error, such as an unreadable zip
	 */
	public static boolean unZipFile(String zipPath, String destDir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Entries may come without entries for their folders, so the parents are made
				// here.
				if (!target.getParentFile().exists()) {
					target.getParentFile().mkdirs();
				}
				InputStream in = null;
				OutputStream out = null;
				try {
					in = zipFile.getInputStream(entry);
					out = new FileOutputStream(target);
					byte[] buffer = new byte[1024 * 8];
					int len = -1;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.flush();
				} finally {
					ipStreamClose(in);
					fopStreamClose(out);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed whether the unpack succeeded or failed.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static void fopStreamClose(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void ipStreamClose(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same quiet close, for a RandomAccessFile.
	 */
	public static void raFileClose(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
