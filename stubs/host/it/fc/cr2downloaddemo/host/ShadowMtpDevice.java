// Stand-in for the USB camera's storage (a device): a Robolectric shadow of android.mtp.MtpDevice that
// serves a folder of this machine (UsbCamera.folder, or -Dcamera=DIR) as the camera's one storage. Every
// file and folder below it is an object (handles numbered as first seen, so files added later are
// listed too); a photo's thumbnail is its EXIF thumbnail; importFile copies the file.
// Enable with @Config(shadows = {UsbCamera.class, ShadowMtpDevice.class}).
package it.fc.cr2downloaddemo.host;

import android.hardware.usb.UsbDeviceConnection;
import android.mtp.MtpConstants;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifThumbnailDirectory;
import com.drew.metadata.jpeg.JpegDirectory;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MtpDevice.class)
public class ShadowMtpDevice {

	static final int STORAGE_ID = 0x00010001;

	/** The objects seen so far; an object's handle is its index + 1. */
	private final List<File> objects = new ArrayList<>();
	private File root;

	@Implementation
	protected boolean open(UsbDeviceConnection connection) {
		root = UsbCamera.folder();
		return root != null && root.isDirectory();
	}

	@Implementation
	protected void close() {
		root = null;
	}

	@Implementation
	protected int[] getStorageIds() {
		return root == null ? null : new int[] { STORAGE_ID };
	}

	/** Handles of the storage's objects: parent 0 all of them, 0xFFFFFFFF those at the root; format 0 any. */
	@Implementation
	protected synchronized int[] getObjectHandles(int storageId, int format, int parent) {
		if (root == null || (storageId != STORAGE_ID && storageId != 0xFFFFFFFF))
			return null;
		see(root);
		List<Integer> handles = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			File object = objects.get(i);
			if (object.exists() && (parent == 0 || parentOf(object) == (parent == 0xFFFFFFFF ? 0 : parent))
					&& (format == 0 || formatOf(object) == format))
				handles.add(i + 1);
		}
		return handles.stream().mapToInt(Integer::intValue).toArray();
	}

	@Implementation
	protected MtpObjectInfo getObjectInfo(int handle) {
		File object = object(handle);
		if (object == null)
			return null;
		byte[] thumbnail = thumbnail(object);
		int[] thumbSize = jpegSize(thumbnail);
		return new MtpObjectInfo.Builder().setObjectHandle(handle).setStorageId(STORAGE_ID)
				.setFormat(formatOf(object)).setParent(parentOf(object)).setName(object.getName())
				.setCompressedSize(object.isFile() ? object.length() : 0)
				.setDateCreated(object.lastModified()).setDateModified(object.lastModified())
				.setThumbFormat(thumbnail == null ? 0 : MtpConstants.FORMAT_EXIF_JPEG)
				.setThumbCompressedSize(thumbnail == null ? 0 : thumbnail.length)
				.setThumbPixWidth(thumbSize[0]).setThumbPixHeight(thumbSize[1]).build();
	}

	@Implementation
	protected byte[] getThumbnail(int handle) {
		File object = object(handle);
		return object == null ? null : thumbnail(object);
	}

	@Implementation
	protected boolean importFile(int handle, String destPath) {
		File object = object(handle);
		if (object == null || !object.isFile())
			return false;
		try {
			Files.copy(object.toPath(), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Adds the files and folders below dir not seen yet, in name order. */
	private void see(File dir) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		Arrays.sort(children);
		for (File child : children) {
			if (!objects.contains(child))
				objects.add(child);
			if (child.isDirectory())
				see(child);
		}
	}

	private synchronized File object(int handle) {
		File object = root != null && handle > 0 && handle <= objects.size() ? objects.get(handle - 1) : null;
		return object != null && object.exists() ? object : null;
	}

	/** The parent's handle, 0 at the storage's root. */
	private synchronized int parentOf(File object) {
		return objects.indexOf(object.getParentFile()) + 1;
	}

	private static int formatOf(File object) {
		String name = object.getName().toUpperCase();
		if (object.isDirectory())
			return MtpConstants.FORMAT_ASSOCIATION;
		return name.endsWith(".JPG") || name.endsWith(".JPEG") ? MtpConstants.FORMAT_EXIF_JPEG : MtpConstants.FORMAT_UNDEFINED;
	}

	/** The photo's EXIF thumbnail (JPEG, or CR2 read as TIFF), or null. */
	private static byte[] thumbnail(File object) {
		if (!object.isFile())
			return null;
		try {
			ExifThumbnailDirectory exif = ImageMetadataReader.readMetadata(object).getDirectory(ExifThumbnailDirectory.class);
			return exif != null && exif.hasThumbnailData() ? exif.getThumbnailData() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Width and height of a JPEG, 0 and 0 if unknown. */
	private static int[] jpegSize(byte[] jpeg) {
		try {
			JpegDirectory size = ImageMetadataReader.readMetadata(new BufferedInputStream(new ByteArrayInputStream(jpeg)), false)
					.getDirectory(JpegDirectory.class);
			return new int[] { size.getImageWidth(), size.getImageHeight() };
		} catch (Exception e) {
			return new int[] { 0, 0 };
		}
	}
}
