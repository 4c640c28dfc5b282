package com.common.image_loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

/**
 * Manager the Image of sdcard
 * Deal the image,Cache
 */
public class LocalImageManager {

	public static final int SUCCESS = 0;
	public static final int ERR_SD_INVALID = -1;
	public static final int ERR_NO_SPACE = -2;
	public static final int ERR_FILE_EXISTS = -3;
	public static final int ERR_CREATE_FILE = -4;
	public static final int ERR_IO = -5;

	/* Age in milliseconds after which a cached file counts as expired */
	public static final long MAX_CACHE_INTERVAL = 15 * 60 * 1000 * 1000L;

	public static String dbPath = Environment.getExternalStorageDirectory()
			+ File.separator + "SampleWallet2" + File.separator;

	public static String path = dbPath;

	/**
	 * p must end with File.separator, since names are appended to it directly. dbPath is not
	 * changed, and deleteExpiredCache still scans dbPath.
	 */
	public static void setPath(String p){
		path = p;
	}
	
	static {
		// Runs at class load, before any setPath call can take effect, so it always prepares
		// dbPath.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Clean all the file in the path
	 */
	public static void clean() {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			// Only direct children are removed; File.delete fails on a non-empty subdirectory,
			// which is then kept.
			File[] children = file.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					children[i].delete();
				}
			}
		}
	}

	/**
	 * Save Bitmap as PNG
	 * @param bmp An Bitmap Instance
	 * @param name The name of bitmap file
	 * @return operationCode
	 */
	public static int saveBmp(Bitmap bmp, String name) {
		// A null bitmap returns ERR_IO. An existing file is never overwritten.
		int result = ERR_IO;
		try {
			if (bmp != null) {
				File file = new File(path + name);
				if (file.exists()) {
					result = LocalImageManager.ERR_FILE_EXISTS;
				} else {
					if (file.createNewFile()) {
						FileOutputStream stream = new FileOutputStream(file);
						bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
						stream.flush();
						stream.close();
						result = LocalImageManager.SUCCESS;
					} else {
						result = LocalImageManager.ERR_CREATE_FILE;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("finish write:" + name);
		}
		return result;
	}

	/**
	 * Save Image
	 * @param name The name of Image fileName
	 * @param in InputStream
	 * @return
	 */
	public static int saveImage(String name, InputStream in) {
		// The stream is closed on every path, including when the file already exists.
		int result = SUCCESS;
		try {
			long start = System.currentTimeMillis();
			long sumReadLen = 0;
			File file = new File(path + name);
			if (!file.exists()) {
				if (file.createNewFile()) {
					FileOutputStream stream = new FileOutputStream(file);
					int count = 0;
					byte[] temp = new byte[512];
					try {
						// runs until the end of the stream
						while (true) {
							count = in.read(temp);
							if (count == -1) break;
							stream.write(temp, 0, count);
							sumReadLen = sumReadLen + count;
					    }
						
					} catch (Exception e) {
						e.printStackTrace();
						result = ERR_IO;
					}
					stream.flush();
					stream.close();
					// A copy cut short by a read error leaves no part of the image behind.
					if (result == ERR_IO) {
						file.delete();
					}
				}else {
					result = ERR_CREATE_FILE;
				}
			}else{
				result = ERR_FILE_EXISTS;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			result = ERR_IO;
		} finally{
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Save Image
	 * @param name The name of Image fileName
	 * @param data byte[] Image Data
	 * @return
	 */
	public static int saveImage(String name, byte[] data) {
		int result = LocalImageManager.SUCCESS;
		try {
			File file = new File(path + name);
			// Never overwrites, unlike setInputStream, which replaces any existing file.
			if (file.exists()) {
				result = LocalImageManager.ERR_FILE_EXISTS;
			} else if (file.createNewFile()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} else {
				result = LocalImageManager.ERR_CREATE_FILE;
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("finish write:" + name);
			result =LocalImageManager. ERR_IO;
		}
		return result;
	}
	/**
	 * Load Image from sdcard,this image is already saved in sdcard
	 * <p> if this image doesn't exist ,return null
	 * @param name ImageName 
	 * @return Bitmap
	 */
	public static Bitmap loadImage(String name) {
		String filePath = path + name;
		Bitmap result = null;
		try {
			// decodeFile returns null for a missing or undecodable file rather than throwing; the
			// catch deletes the file only when an exception escapes.
			result = BitmapFactory.decodeFile(filePath);
			// Touching the file on each load keeps recently used images from expiring in
			// deleteExpiredCache.
			updateFileTime(filePath);
		} catch (Exception e) {
			delImage(name);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return result;
	} 

	/**
	 * Get The Size of File 
	 * @param name The File Which is exist
	 * @return Size of File,if "-1"
	 */
	public static long getFileSize(String name) {
		File file = new File(path + name);
		if (!file.exists()) {
			// -1 marks a missing file, distinct from the 0 of an empty file.
			return -1;
		}
		return file.length();
	}

	/**
	 * Delete the Image
	 * @param name File Name
	 * @return
	 */
	public static boolean delImage(String name) {
		boolean result = false;
		try {
			File file = new File(path + name);
			if (file.exists())
				result = file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * update file time
	 * @param path filepath
	 */
	public static void updateFileTime(String path) {
		try {
			// The argument is a full path; the static path is not prepended here.
			File file = new File(path);
			long newModifiedTime = System.currentTimeMillis();
			file.setLastModified(newModifiedTime);
		} catch (Exception e) {
		}
	}
    /**
     * Orders files by last modified time, oldest first
     */
	private static class FileLastModifSort implements Comparator<File> {
		public int compare(File first, File second) {
			if (first.lastModified() > second.lastModified()) {
				return 1;
			} else if (first.lastModified() == second.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

    /*
     * Deletes, on a background thread, cached files older than MAX_CACHE_INTERVAL
     */
	public static void deleteExpiredCache() {
		new Thread(new Runnable() {
			public void run() {
				File file = new File(dbPath);
				File[] files = file.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						File fileOne = files[i];
						long nowtime = System.currentTimeMillis();
						// MAX_CACHE_INTERVAL is 900,000,000 ms, about 10.4 days. Since loadImage
						// updates the file time, age counts from the last load.
						if (nowtime - fileOne.lastModified() > MAX_CACHE_INTERVAL)
							fileOne.delete();
					}

				}
			}
		}).start();
	}

	/**
	 * Returns null if the file is missing or cannot be opened; the caller owns the stream and must
	 * close it.
	 */
	public static InputStream getInputStream(String name,boolean isAbsolute) {
		String filePath = name;
		if(!isAbsolute){
			filePath = path + name;
		}
		File file = new File(filePath);
		InputStream result = null;
		if (file.exists()) {
			try {
				result = new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
		}
		return result;
	}
	
	/**
	 * Overwrites any existing file, closes ins on every path, and returns true even when an I/O
	 * error was caught.
	 */
	public static boolean setInputStream(String name, InputStream ins,boolean isAbsolute) {
		String filePath = name;
		if(!isAbsolute){
			filePath = path + name;
		}
		File file = new File(filePath);
		FileOutputStream stream = null;
		try {
			byte[] buffer = new byte[1024];
			stream = new FileOutputStream(file);
			for (int n; (n = ins.read(buffer)) != -1;) {
				stream.write(buffer, 0, n);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				ins.close();
				if (stream != null) {
					stream.flush();
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
