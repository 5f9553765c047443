// Stand-in for the support library's NotificationCompat (not served): its Builder collects the notification's parts and builds it with the framework Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Collects a notification's title, text, tap intent, icon, time, progress and the auto-cancel and
 * ongoing flags in Builder, then build() passes them to the framework Notification.Builder and ORs
 * the collected flags onto the notification it returns.
 */
public class NotificationCompat {

	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence text;
		private PendingIntent contentIntent;
		private int smallIcon;
		private long when = System.currentTimeMillis();
		private int flags;
		private int progressMax;
		private int progress;
		private boolean indeterminate;

		public Builder(Context context) {
			this.context = context;
		}

		/** Returns the value, cut to 5120 characters. */
		private static CharSequence limitCharSequenceLength(CharSequence value) {
			if (value != null && value.length() > 5120)
				value = value.subSequence(0, 5120);
			return value;
		}

		public Builder setContentTitle(CharSequence title) {
			this.title = limitCharSequenceLength(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			this.text = limitCharSequenceLength(text);
			return this;
		}

		/** Intent sent when the notification is tapped. */
		public Builder setContentIntent(PendingIntent intent) {
			this.contentIntent = intent;
			return this;
		}

		public Builder setSmallIcon(int icon) {
			this.smallIcon = icon;
			return this;
		}

		public Builder setWhen(long when) {
			this.when = when;
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
			return this;
		}

		public Builder setOngoing(boolean ongoing) {
			setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
			return this;
		}

		private void setFlag(int flag, boolean on) {
			if (on)
				flags |= flag;
			else
				flags &= ~flag;
		}

		/** Sets the progress bar; max 0 and progress 0 hide it. */
		public Builder setProgress(int max, int progress, boolean indeterminate) {
			this.progressMax = max;
			this.progress = progress;
			this.indeterminate = indeterminate;
			return this;
		}

		public Notification build() {
			Notification notification = new Notification.Builder(context)
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(contentIntent)
					.setSmallIcon(smallIcon)
					.setWhen(when)
					.setProgress(progressMax, progress, indeterminate)
					.build();
			notification.flags |= flags;
			return notification;
		}
	}
}
