// Stand-in for the USB side of a camera plugged into the phone (a device), with the user who answers the
// permission dialog: a Robolectric shadow of UsbManager, over Robolectric's ShadowUsbManager. attach()
// lists a camera with one still-image interface (class 6, subclass 1, protocol 1) without permission;
// requestPermission grants it and sends the app's PendingIntent with EXTRA_DEVICE and
// EXTRA_PERMISSION_GRANTED, as the system does when the user allows. The camera's storage is ShadowMtpDevice.
// Enable both per test or start: @Config(shadows = {UsbCamera.class, ShadowMtpDevice.class}).
package it.fc.cr2downloaddemo.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.io.File;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class UsbCamera extends ShadowUsbManager {

	/** The folder served as the camera's storage; when null, the system property "camera". */
	public static File folder;

	static File folder() {
		String property = System.getProperty("camera");
		return folder != null ? folder : property != null ? new File(property).getAbsoluteFile() : null;
	}

	/** Plugs the camera in, its storage the folder given: the phone lists it, without permission yet. */
	public static UsbDevice attach(File storage) {
		folder = storage.getAbsoluteFile();
		UsbInterface stillImage = new UsbInterface(0, 0, "Still Image", 6, 1, 1);
		stillImage.setEndpoints(new UsbEndpoint[0]);
		UsbConfiguration configuration = new UsbConfiguration(1, "MTP", 0xC0, 1);
		configuration.setInterfaces(new UsbInterface[] { stillImage });
		IUsbSerialReader serial = new IUsbSerialReader.Stub() {
			@Override
			public String getSerial(String packageName) {
				return "0001";
			}
		};
		UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04A9, 0x0001, 0, 0, 0, "Camera",
				"Stand-in camera", "1.00", new UsbConfiguration[] { configuration }, "0001",
				false, false, false, false, false).build(serial);
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		((ShadowUsbManager) Shadow.extract(manager)).addOrUpdateUsbDevice(camera, false);
		return camera;
	}

	/** The user allows: permission granted, then the app's PendingIntent sent with the answer. */
	@Implementation
	protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
		grantPermission(device);
		Intent answer = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
		try {
			pendingIntent.send(RuntimeEnvironment.getApplication(), 0, answer);
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
	}
}
