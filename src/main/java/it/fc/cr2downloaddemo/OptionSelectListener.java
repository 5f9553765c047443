package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

import it.fc.cr2downloaddemo.db.SqliteSettingsStore;

final class OptionSelectListener implements android.content.DialogInterface.OnClickListener
{

	OptionSelectListener(Cr2SettingActivity activity, String options[])
	{
		this.activity = activity;
		this.options = options;
	}

	/**
	 * Stores the index, not the text, so options must stay in the order the stored indices expect.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		new SqliteSettingsStore().setPrefixFile(activity, which);
		activity.prefixView.setText(options[which]);
		dialog.dismiss();
	}

	final Cr2SettingActivity activity;
	private final String options[];
}
