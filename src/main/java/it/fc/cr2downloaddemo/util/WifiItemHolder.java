/*
 * Caches one Wi-Fi row's views and its current list position, so listeners reach both through a
 * view tag.
 */
package it.fc.cr2downloaddemo.util;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewHolder for WifiListAdapter
 */
final class WifiItemHolder {
	TextView titleView;
	EditText passwordField;
	Button connectButton;
	LinearLayout authLayout;
	Integer position;
}
