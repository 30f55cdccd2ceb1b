/*
 * Writes bytes to a path, replacing any file already there, and first creates missing parent
 * directories.
 */
package com.obmerex.channel.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static void writeFile(byte[] bytes, String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Closing in finally releases the file even when the write throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
