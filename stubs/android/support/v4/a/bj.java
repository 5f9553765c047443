// Stand-in for the support library's NotificationCompat.Builder (not served): collects the notification's parts and builds it with the framework Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bj {

	/** Title. */
	public CharSequence b;
	/** Intent sent when the notification is tapped. */
	public PendingIntent d;
	/** Holds the icon, the time and the flags of the notification. */
	public Notification B = new Notification();

	private final Context context;
	private CharSequence text;
	private int progressMax;
	private int progress;

	public bj(Context context) {
		this.context = context;
		B.when = System.currentTimeMillis();
	}

	/** Returns the text, cut to 5120 characters. */
	public static CharSequence b(CharSequence value) {
		if (value != null && value.length() > 5120)
			value = value.subSequence(0, 5120);
		return value;
	}

	/** Sets the text. */
	public bj a(CharSequence text) {
		this.text = b(text);
		return this;
	}

	/** Turns a Notification.FLAG_* flag on or off. */
	public void a(int flag, boolean on) {
		if (on)
			B.flags |= flag;
		else
			B.flags &= ~flag;
	}

	/** Sets the progress bar; max 0 and progress 0 hide it. */
	public bj a(int max, int progress) {
		this.progressMax = max;
		this.progress = progress;
		return this;
	}

	/** Builds the notification. */
	public Notification a() {
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(b)
				.setContentText(text)
				.setContentIntent(d)
				.setSmallIcon(B.icon)
				.setWhen(B.when)
				.setProgress(progressMax, progress, false);
		Notification notification = builder.build();
		notification.flags |= B.flags;
		return notification;
	}
}
