/*
 * Orders file names case-insensitively by comparing their lower-cased forms, so "b.cr2" sorts
 * after "A.JPG"; both arguments must be Strings.
 */
package it.fc.cr2downloaddemo;

import java.util.Comparator;

public final class NameComparator implements Comparator
{
	final ThumbnailTask	activity;

	public NameComparator(ThumbnailTask activity)
	{
		this.activity = activity;
	}

	@Override
	public final int compare(Object fn1, Object fn2)
	{
		final String string1 = (String) fn1;
		final String string2 = (String) fn2;

		final String t1 = string1.toLowerCase();
		final String t2 = string2.toLowerCase();

		return t1.compareTo(t2);
	}

}
