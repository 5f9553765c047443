/*
 * Plain mutable holder with public fields and no logic; callers assign and read the fields
 * directly. Label fields such as exposureTimeLabel keep display text apart from their raw partners
 * such as exposureTime.
 */
package it.fc.cr2downloaddemo.model;

/**
 * EXIF values of one photo, filled by ExifHelper.readExifInfo and written back by writeExifInfo.
 * The shown values default to "-"; the raw numbers and the unshown ones stay null until read.
 */
public class ExifData {

	public String model = "-";
	public String make = "-";
	public String exposureTimeLabel = "-";
	/**
	 * Null by default, unlike its label, so any use must handle null until a read fills it.
	 */
	public String exposureTime;
	public String fNumberLabel = "-";
	public String fNumber;
	public String isoSpeed = "-";
	public String focalLength = "-";
	public String focalLengthValue;
	public String imageSize = "-";
	public String dateTime = "-";
	public String dateTimeValue;
	public String whiteBalance;
	public String exposureMode;
	public String colorSpace;
	public String cameraOwner;
	public String copyright;
}
