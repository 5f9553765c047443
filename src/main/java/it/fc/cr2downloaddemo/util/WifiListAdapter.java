/*
 * Supplies the rows of the Wi-Fi dialog list: one SSID per row, with a password field and connect
 * button revealed only on the row marked in checked. WifiScanReceiver replaces the items list and
 * checked array after each scan. The connect and touch listeners read the row back from the holder
 * stored as a tag.
 */
package it.fc.cr2downloaddemo.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.fc.cr2downloaddemo.R;

import java.util.List;

/**
 * Adapter for Wifi list
 */
final class WifiListAdapter extends BaseAdapter {
	final WifiListDialog owner;
	private View.OnClickListener connectListener = new WifiConnectClickListener(
			this);
	List items;
	/**
	 * One flag per item, at most one of them true after selectItem; its length must match items,
	 * or getView and the loops below go out of range.
	 */
	boolean[] checked;
	Context context;
	private View.OnTouchListener touchListener = new WifiPasswordTouchListener(
			this);

	public WifiListAdapter(WifiListDialog owner, Context context,
			List stringItems) {
		super();
		this.owner = owner;
		this.context = context;
		this.items = stringItems;
		this.checked = new boolean[stringItems.size()];
	}

	public final void clearSelection() {
		for (int i = 0; i < this.items.size(); i++) {
			this.checked[i] = false;
		}
	}

	/**
	 * Clears every flag before setting p, so selecting row 2 after row 0 leaves only checked[2]
	 * true.
	 */
	public final void selectItem(int p) {
		for (int i = 0; i < this.items.size(); i++) {
			this.checked[i] = false;
		}

		this.checked[p] = true;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the SSID string's hash, so two rows with the same name share an id.
		return ((String) this.items.get(position)).hashCode();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		WifiItemHolder holder;
		// A new row is inflated only when no recycled view is given. The holder is set as the tag
		// of the row, the password field and the button, so each listener can get it from its own
		// view.
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.wifi_fa_item, null);
			TextView title = (TextView) vi.findViewById(R.id.itemWifiTextView);
			EditText password = (EditText) vi.findViewById(R.id.pwd);
			Button connect = (Button) vi.findViewById(R.id.connect);
			LinearLayout authLayout = (LinearLayout) vi
					.findViewById(R.id.authentication);
			holder = new WifiItemHolder();
			holder.titleView = title;
			holder.passwordField = password;
			holder.connectButton = connect;
			holder.authLayout = authLayout;
			vi.setTag(holder);
			holder.passwordField.setTag(holder);
			holder.connectButton.setTag(holder);
		} else {
			holder = (WifiItemHolder) vi.getTag();
		}

		holder.position = position;
		holder.titleView.setText((CharSequence) this.items.get(position));
		if (this.checked[position]) {
			holder.authLayout.setVisibility(View.VISIBLE);
			holder.passwordField.setText("");
			// Relies on row positions lining up with lastScanResults, which holds when items were
			// built from those same results in order; an OPEN network hides the password field.
			if (this.owner.lastScanResults != null
					&& WifiListDialog.getSecurity((ScanResult) this.owner.lastScanResults.get(position))
							.equals("OPEN")) {
				holder.passwordField.setVisibility(View.GONE);
			} else {
				holder.passwordField.setVisibility(View.VISIBLE);
			}
		} else {
			holder.authLayout.setVisibility(View.GONE);
		}

		holder.passwordField.clearFocus();
		holder.connectButton.setOnClickListener(this.connectListener);
		holder.passwordField.setOnTouchListener(this.touchListener);
		holder.passwordField.setOnFocusChangeListener(this.owner.focusListener);
		return vi;
	}
}
