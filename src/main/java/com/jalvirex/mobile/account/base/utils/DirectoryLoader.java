/*
 * Lists storage roots: the primary external storage path comes first, then each colon-separated
 * SECONDARY_STORAGE entry that exists as a directory.
 */
package com.jalvirex.mobile.account.base.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryLoader {

	/**
	 * 存储卡根目录，内置存储卡在前，其后是 SECONDARY_STORAGE 中存在的外置存储卡
	 */
	public static List<String> getExtSDCardPaths() {
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		// When this variable is unset, the list holds only the primary path.
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String path : secondary.split(":")) {
				if (new File(path).isDirectory()) {
					paths.add(path);
				}
			}
		}
		return paths;
	}
}
