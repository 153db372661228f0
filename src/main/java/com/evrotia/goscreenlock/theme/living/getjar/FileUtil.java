package com.evrotia.goscreenlock.theme.living.getjar;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** SD-card files of the theme. */
final class FileUtil {
	static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Same test as hasSdCard.
	 */
	static boolean isSdCardMounted() {
		return hasSdCard();
	}

	/** The SD card's root, without a trailing slash. */
	static String getRootDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	static boolean fileExists(String path) {
		// False for folders and for missing paths.
		return new File(path).isFile();
	}

	/** The file's bytes, or null when it can't be read. */
	static byte[] readFileBytes(String path) {
		File file = new File(path);
		// The buffer is sized from the length at call time. A missing file has length 0 and then
		// fails to open, which returns null.
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int n = 0;
				while (n < data.length) {
					int read = in.read(data, n, data.length - n);
					// If the file shrinks while being read, the loop ends early and the rest of
					// the array stays zero.
					if (read < 0) {
						break;
					}
					n += read;
				}
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the file, making its folders first. */
	static void writeFileBytes(byte[] data, String path) {
		File file = new File(path);
		// The path must have a parent folder, since getParentFile gives null otherwise.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write failures are only printed, and the caller is not told.
			e.printStackTrace();
		}
	}
}
