// Stand-in for the com.redfoundry.viz runtime, which no registry serves: only what the app calls.
package com.redfoundry.viz.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

/** Text files kept in a folder under the app's cache dir. */
public class TextCache {

	private final File dir;

	public TextCache(Context context) {
		dir = new File(context.getCacheDir(), "text");
		dir.mkdirs();
	}

	public void storeText(String name, String text) {
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes cached files, oldest first, until maxBytes bytes are gone. from and to bound the
	 * files' last-modified times; 0 is no bound.
	 */
	public void clearCache(Context context, long from, long to, int maxBytes) {
		File[] files = dir.listFiles();
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		long removed = 0;
		for (File file : files) {
			long modified = file.lastModified();
			if (removed >= maxBytes || (from != 0 && modified < from) || (to != 0 && modified > to)) {
				continue;
			}
			removed += file.length();
			file.delete();
		}
	}
}
