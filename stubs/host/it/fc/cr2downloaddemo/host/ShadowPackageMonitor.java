// Host part Robolectric lacks (not the app): the framework's package monitor, which the share provider's activity
// chooser registers; Robolectric's package manager has no registerPackageMonitorCallback. Registration is taken
// and no package change is ever reported (the host installs no packages).
package it.fc.cr2downloaddemo.host;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

	@Implementation
	protected void register(Context context, UserHandle user, Handler handler) {
	}
}
