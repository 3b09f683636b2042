package com.brivavex.tools.text;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the maker's file helper.
 */
public class FileUtils {

	/**
	 * Makes sure the folder that will hold the given file exists (the path itself where it ends with a separator).
	 */
	public static void chkFolder(String path) {
		File f = new File(path);
		File folder = path.endsWith("/") || path.endsWith(File.separator) ? f : f.getAbsoluteFile().getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * The whole file as UTF-8 text; empty where it can't be read.
	 */
	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
