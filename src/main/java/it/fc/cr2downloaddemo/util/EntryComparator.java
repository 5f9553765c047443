package it.fc.cr2downloaddemo.util;

import java.util.Comparator;

/**
 * Orders the chooser's entry names without regard to case by comparing their lower-case forms.
 */
final class EntryComparator implements Comparator
{
	final DirectoryChooser	chooser;

	EntryComparator(DirectoryChooser chooser)
	{
		this.chooser = chooser;
	}

	@Override
	public final int compare(Object fn1, Object fn2)
	{
		return ((String) fn1).toLowerCase().compareTo(((String) fn2).toLowerCase());
	}
}
