package edu.ucsd.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileIOUtils {

	public static boolean existsDirectory(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * Returns the path of the only file in the folder, or null when the folder is missing or
	 * holds no file or more than one.
	 */
	public static String getSingleFileInDirectory(String path) {
		File[] files = new File(path).listFiles(File::isFile);
		if (files == null || files.length != 1) {
			return null;
		}
		return files[0].getPath();
	}

	public static int countLine(String filename) throws IOException {
		int lines = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
			while (reader.readLine() != null) {
				lines++;
			}
		}
		return lines;
	}
}
