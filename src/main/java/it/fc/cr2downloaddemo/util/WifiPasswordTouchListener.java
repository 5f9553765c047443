/*
 * Forwards each touch on a Wi-Fi password field to the field itself and requests focus for it,
 * then returns false so the list row still receives the event.
 */
package it.fc.cr2downloaddemo.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch listener for password text input
 */
final class WifiPasswordTouchListener implements View.OnTouchListener {
	final WifiListAdapter adapter;

	WifiPasswordTouchListener(WifiListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		WifiItemHolder holder = (WifiItemHolder) v.getTag();
		EditText passwordField = holder.passwordField;
		passwordField.onTouchEvent(event);
		passwordField.requestFocus();
		return false;
	}
}
