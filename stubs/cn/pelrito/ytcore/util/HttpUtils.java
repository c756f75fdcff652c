// Stand-in for the YouTui share SDK's helper that deletes a shared image file.
package cn.pelrito.ytcore.util;

import java.io.File;

public class HttpUtils {

	public static void deleteImage(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
