package com.veltedor.service;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes text files to external storage.
 */
public class FileService {

	/**
	 * Saves the content as a file of that name in the top folder of external storage, replacing
	 * an earlier one.
	 */
	public void saveToSDCard(String name, String content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// FileOutputStream truncates an existing file of that name. The content is encoded in the
		// platform default charset.
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes());
		out.close();
	}
}
