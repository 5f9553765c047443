/*
 * AboutDialog subclass whose only addition is a final back-reference to Cr2MainActivity; the
 * context given to super is passed separately and need not be that activity.
 */
package it.fc.cr2downloaddemo;

import android.content.Context;

import it.fc.cr2downloaddemo.util.AboutDialog;

/**
 * The welcome and change-log dialog: an AboutDialog built on the given context that also keeps
 * the activity that created it.
 */
final class WelcomeDialog extends AboutDialog
{
	final Cr2MainActivity	activity;

	WelcomeDialog(Cr2MainActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}
}
