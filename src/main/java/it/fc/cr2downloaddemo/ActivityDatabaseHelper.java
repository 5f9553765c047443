package it.fc.cr2downloaddemo;

import android.content.Context;

import it.fc.cr2downloaddemo.util.AboutDialog;

/**
 * An AboutDialog built on the given context that also keeps the activity that created it.
 */
final class ActivityDatabaseHelper extends AboutDialog
{
	final Cr2MainActivity	activity;

	ActivityDatabaseHelper(Cr2MainActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}
}
