/*
 * Runs the photo tool as a child java process from this JVM's own Java home, passing the path,
 * EXIF orientation and seed as arguments, and returns the file it made.
 */
package it.fc.cr2downloaddemo;

import java.io.File;

/** Makes test photos (CR2 or JPG by the name, with EXIF and thumbnails) with the project's ../shared/tools/MakeRaw.java. */
public final class TestPhotos {
	private TestPhotos() {
	}

	public static File make(File file, int orientation, int seed) throws Exception {
		file.getParentFile().mkdirs();
		Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "../shared/tools/MakeRaw.java",
				file.getPath(), String.valueOf(orientation), String.valueOf(seed)).inheritIO().start();
		// A non-zero exit or a missing file throws here, so a test never goes on with a photo that
		// was not written.
		if (run.waitFor() != 0 || !file.isFile())
			throw new IllegalStateException("MakeRaw failed for " + file);
		return file;
	}
}
