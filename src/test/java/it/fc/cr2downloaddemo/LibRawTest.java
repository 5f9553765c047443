/*
 * Robolectric tests, with native graphics, of LibRaw's static methods on files made by TestPhotos.
 * They check the preview size, thumbnail size and orientation of a raw, the bit depth of a TIFF
 * conversion, and the null or non-zero results for a file that is not a raw. bitsPerSample reads
 * the TIFF header by hand to check the depth.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.util.ImageUtils;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's JNI glue (libfclr) over LibRaw, through LibRaw's own methods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibRawTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void previewAndOrientationOfARaw() throws Exception {
		// MakeRaw embeds a 480x360 JPEG preview and a 160x120 thumbnail; EXIF orientation 8 is LibRaw's flip 5
		String raw = TestPhotos.make(new File(dir.getRoot(), "IMG_0001.CR2"), 8, 1).getPath();
		byte[] jpeg = LibRaw.getThumbnailBytes(raw);
		Bitmap whole = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals("480x360", whole.getWidth() + "x" + whole.getHeight());
		// Asking for 1080 still yields 480x360, so a preview smaller than the request comes back
		// at its own size.
		Bitmap thumb = LibRaw.getThumbnail(raw, 1080);
		assertEquals("480x360", thumb.getWidth() + "x" + thumb.getHeight());
		assertEquals(5, LibRaw.getOrientation(raw));
		// mapOrientation turns LibRaw's flip back into the EXIF value, matching the 8 given to
		// TestPhotos.
		assertEquals(8, ImageUtils.mapOrientation(LibRaw.getOrientation(raw)));
	}

	@Test
	public void tiffHasTheAskedBitDepth() throws Exception {
		String raw = TestPhotos.make(new File(dir.getRoot(), "IMG_0002.CR2"), 1, 2).getPath();
		for (int bits : new int[] { 8, 16 }) {
			File tiff = new File(dir.getRoot(), "out" + bits + ".tiff");
			// A return of 0 means success; compare the non-zero result for the text file below.
			assertEquals(0, LibRaw.convertToTiff(raw, tiff.getPath(), bits));
			assertEquals(bits, bitsPerSample(Files.readAllBytes(tiff.toPath())));
		}
	}

	@Test
	public void fileThatIsNotARawGivesNullAndNonZero() throws Exception {
		File text = dir.newFile("NOTE.CR2");
		Files.write(text.toPath(), "not a raw photo".getBytes());
		assertNull(LibRaw.getThumbnailBytes(text.getPath()));
		assertNull(LibRaw.getThumbnail(text.getPath(), 1080));
		assertNotEquals(0, LibRaw.convertToTiff(text.getPath(), new File(dir.getRoot(), "x.tiff").getPath(), 16));
	}

	/** BitsPerSample (tag 258) of the first IFD: inline for one or two samples, else at its offset. */
	private static int bitsPerSample(byte[] tiff) {
		// A TIFF starts with II for little-endian or MM for big-endian; checking the first byte is
		// enough.
		ByteBuffer b = ByteBuffer.wrap(tiff).order(tiff[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		// The offset of the first IFD sits at byte 4, after the byte-order mark and the 42 marker.
		int ifd = b.getInt(4);
		for (int i = 0, n = b.getShort(ifd); i < n; i++) {
			// An IFD starts with a 2-byte entry count, and each entry is 12 bytes: tag, type,
			// count, then the value or an offset. Entry 3 of an IFD at offset 8 starts at 8 + 2 +
			// 36 = 46.
			int entry = ifd + 2 + i * 12;
			if (b.getShort(entry) == 258)
				return b.getShort(b.getInt(entry + 4) > 2 ? b.getInt(entry + 8) : entry + 8);
		}
		throw new AssertionError("no BitsPerSample");
	}
}
