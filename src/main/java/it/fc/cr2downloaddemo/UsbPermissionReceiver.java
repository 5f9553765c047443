/*
 * Handles the it.fc.cr2download.USB_PERMISSION broadcast. When the permission extra is true and a
 * device extra is present, it asks the activity to scan USB devices; a denial is logged together
 * with the device.
 */
package it.fc.cr2downloaddemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

final class UsbPermissionReceiver extends BroadcastReceiver {
	final Cr2MainActivity activity;

	UsbPermissionReceiver(Cr2MainActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("it.fc.cr2download.USB_PERMISSION".equals(action)) {
			synchronized (this) {
				UsbDevice device = (UsbDevice) intent
						.getParcelableExtra("device");

				// A granted permission with no device extra does nothing, and a missing permission
				// extra counts as denied.
				if (intent.getBooleanExtra("permission", false)) {
					if (device != null)
						activity.scanUsbDevices();
				} else
					Log.e("ERROR", "permission denied for device " + device);
			}
		}
	}
}
