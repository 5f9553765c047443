/*
 * Robolectric tests of the card flow against CardServer, started on a temporary card folder.
 * phoneNearCard starts the server, points FlashAirClient at it through the flashair.url property,
 * and fakes the Wi-Fi state. joinCard picks the card's network in the Wi-Fi dialog, and download
 * selects photos and picks a mode. The tests cover joining, listing the card photos, downloading
 * now or through DownloadBackgroundFlashAirService, saving an open network, and refusing a
 * background download on full storage. stopCard resets the property, the notification log and the
 * server after each test.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import it.fc.cr2downloaddemo.db.SqliteSettingsStore;
import it.fc.cr2downloaddemo.host.AppHost;
import it.fc.cr2downloaddemo.host.CardServer;
import it.fc.cr2downloaddemo.util.DownloadBackgroundFlashAirService;
import it.fc.cr2downloaddemo.util.Prefs;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardTest.Notifications.class)
public class CardTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private CardServer card;

	@After
	public void stopCard() {
		// Clearing the property sends FlashAirClient back to the CARD prefix. The static posted
		// list would otherwise carry notifications over into the next test.
		System.clearProperty("flashair.url");
		Notifications.posted.clear();
		if (card != null)
			card.stop();
	}

	/** The phone on its home network (saved, id 0) sees the card's network, saved too (id 1); the card holds a CR2 and a JPG of 15 March 2017. */
	static CardServer phoneNearCard(File cardDir) throws Exception {
		File cr2 = TestPhotos.make(new File(cardDir, "DCIM/100CANON/IMG_0001.CR2"), 1, 1);
		File jpg = TestPhotos.make(new File(cardDir, "DCIM/100CANON/IMG_0002.JPG"), 1, 2);
		// GregorianCalendar counts months from 0, so the 2 here is the third month. Downloads are
		// filed in a folder named after this day, as the download tests check.
		long day = new java.util.GregorianCalendar(2017, 2, 15, 12, 0).getTimeInMillis();
		cr2.setLastModified(day);
		jpg.setLastModified(day);
		CardServer card = CardServer.start(cardDir);
		// card.url() is only known once the server runs; from here on every FlashAirClient GET to
		// the card reaches this server.
		System.setProperty("flashair.url", card.url());
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The order of addNetwork fixes the ids: HOME comes first and gets 0, the id the
		// connection info below claims.
		wifi.addNetwork(network("HOME"));
		wifi.addNetwork(network("FA_CARD"));
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("HOME");
		shadowOf(home).setNetworkId(0);
		shadowOf(wifi).setConnectionInfo(home);
		shadowOf(wifi).setScanResults(Arrays.asList(scanResult("HOME"), scanResult("FA_CARD")));
		return card;
	}

	private static WifiConfiguration network(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// Saved configurations hold the SSID in quotes, as WifiManager expects, while scan results
		// carry it bare; the tests strip the quotes when comparing.
		config.SSID = "\"" + ssid + "\"";
		return config;
	}

	private static ScanResult scanResult(String ssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// The WPA2 entry marks the network as secured; connectingToAnOpenNetworkSavesItWithoutAKey
		// swaps it for a bare ESS entry.
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return result;
	}

	/** Up to the tap: the Wi-Fi menu item, then the card's network in the list. Returns the names the list showed. */
	static List<String> joinCard(Cr2MainActivity activity) {
		activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_network_wifi));
		AppHost.waitForTasks();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's ListView is found by walking its decor view, since the test has no id for
		// it.
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add((String) list.getItemAtPosition(i));
		// The list items are the SSID strings; performItemClick with a null view picks the card by
		// its index among them.
		list.performItemClick(null, names.indexOf("FA_CARD"), 0);
		AppHost.waitForTasks();
		return names;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search that returns the first view of the type, the starting view included,
		// or null when none matches.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void wifiDialogJoinsTheSavedCardNetworkAndKeepsTheHomeOne() throws Exception {
		card = phoneNearCard(temp.newFolder("card"));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		Cr2MainActivity activity = AppHost.open(temp.newFolder("phone"));
		assertEquals(Arrays.asList("HOME", "FA_CARD"), joinCard(activity));
		// The connection info now carries the card's SSID in quotes, so the quotes are removed
		// before comparing.
		assertEquals("FA_CARD", wifi.getConnectionInfo().getSSID().replace("\"", ""));
		// The settings store still holds id 0, the home network, which the background test later
		// sees the phone rejoin.
		assertEquals(Integer.valueOf(0), new SqliteSettingsStore().getIdNet(activity));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void joiningListsTheCardPhotosAsSelectable() throws Exception {
		card = phoneNearCard(temp.newFolder("card"));
		Cr2MainActivity activity = AppHost.open(temp.newFolder("phone"));
		joinCard(activity);
		assertEquals(Arrays.asList("IMG_0001.CR2", "IMG_0002.JPG"), AppHost.photoNames(activity));
		assertTrue(activity.optionsMenu.findItem(R.id.action_shot).isVisible());
	}

	/** Taps the first photos of the card's grid, then the download item, and picks the mode (0 background, 1 now) in its dialog. */
	private void download(Cr2MainActivity activity, int photos, int mode) {
		GridView grid = activity.findViewById(R.id.griglia);
		for (int i = 0; i < photos; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.item).performClick();
		activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_download));
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(modes).clickOnItem(mode);
		// Confirming the mode dialog starts the download in the chosen mode.
		modes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitForTasks();
	}

	@Test
	public void downloadNowSavesTheSelectedPhotosInTheirDateFolder() throws Exception {
		card = phoneNearCard(temp.newFolder("card"));
		// Moving the JPG's time to the next day puts the two photos in different day folders, so
		// the test can tell that only the selected CR2 was saved.
		new File(temp.getRoot(), "card/DCIM/100CANON/IMG_0002.JPG").setLastModified(new java.util.GregorianCalendar(2017, 2, 16, 12, 0).getTimeInMillis());
		File phone = temp.newFolder("phone");
		Cr2MainActivity activity = AppHost.open(phone);
		joinCard(activity);
		download(activity, 1, 1); // the CR2 of 15 March, not the JPG of the 16th
		File day = new File(phone, "CR2Download/20170315");
		// Downloaded files are named with the day folder's name followed by the card name.
		assertEquals(Arrays.asList("20170315IMG_0001.CR2"), sorted(day.list()));
		assertFalse(new File(phone, "CR2Download/20170316").exists());
		// A length equal to the card file's shows that the whole body was copied.
		assertEquals(new File(temp.getRoot(), "card/DCIM/100CANON/IMG_0001.CR2").length(), new File(day, "20170315IMG_0001.CR2").length());
		assertEquals(Arrays.asList("20170315IMG_0001.CR2"), AppHost.photoNames(activity));
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_ok_download), shadowOf(ok).getTitle());
		// The old list object is kept so that the wait can tell that pressing OK replaced the list
		// and finished loading, rather than reading the old one.
		Object downloadedGrid = activity.photoAdapter.photos;
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> activity.photoAdapter.photos != downloadedGrid && !activity.photoAdapter.loading);
		// OK moves the screen to the day folder the photo went to.
		assertEquals(day.getPath(), activity.currentFolder);
		assertEquals(Arrays.asList("20170315IMG_0001.CR2"), AppHost.photoNames(activity));
	}

	@Test
	public void downloadInBackgroundSavesTheSelectedPhotoNotifiesAndRejoinsHome() throws Exception {
		card = phoneNearCard(temp.newFolder("card"));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		File phone = temp.newFolder("phone");
		Cr2MainActivity activity = AppHost.open(phone);
		joinCard(activity);
		download(activity, 1, 0);
		// Robolectric only records the service start, so the test builds the service from the
		// recorded intent and starts it by hand; isRunning turns false when the job ends.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadBackgroundFlashAirService.class, start).create().startCommand(0, 1);
		AppHost.waitFor(() -> !DownloadBackgroundFlashAirService.isRunning());
		File day = new File(phone, "CR2Download/20170315");
		assertEquals(Arrays.asList("20170315IMG_0001.CR2"), Arrays.asList(day.list()));
		List<String> shown = new ArrayList<>();
		for (Notification n : Notifications.posted)
			shown.add(n.extras.getInt(Notification.EXTRA_PROGRESS) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		String text = activity.getString(R.string.textProcessDownloadFlashair);
		assertEquals(Arrays.asList("100 " + text, "0 " + activity.getString(R.string.titleProcessDownloadFlashairFinished)), shown);
		// Prefs' storage dir is moved to the day folder.
		assertEquals(day.getPath(), Prefs.getStorageDir(activity));
		// Network id 0 shows the phone is back on HOME.
		assertEquals(0, wifi.getConnectionInfo().getNetworkId());
		// the system restarts the killed service with no intent
		DownloadBackgroundFlashAirService restarted = Robolectric.buildService(DownloadBackgroundFlashAirService.class).create().get();
		// onStartCommand must accept the null intent and leave the service not running.
		restarted.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2);
		assertFalse(DownloadBackgroundFlashAirService.isRunning());
	}

	@Test
	public void connectingToAnOpenNetworkSavesItWithoutAKey() throws Exception {
		card = phoneNearCard(temp.newFolder("card"));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ScanResult cafe = scanResult("CAFE");
		// A capability string with only ESS carries no security, and the test expects the app to
		// treat CAFE as open.
		cafe.capabilities = "[ESS]";
		shadowOf(wifi).setScanResults(Arrays.asList(scanResult("HOME"), scanResult("FA_CARD"), cafe));
		Cr2MainActivity activity = AppHost.open(temp.newFolder("phone"));
		activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_network_wifi));
		AppHost.waitForTasks();
		ListView list = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
		// The first click selects the row, then the connect button of a freshly built row view for
		// the same position is clicked.
		list.performItemClick(null, 2, 0); // CAFE, not saved yet
		list.getAdapter().getView(2, null, list).findViewById(R.id.connect).performClick();
		AppHost.waitForTasks();
		// The saved configuration is found by its quoted SSID; an open network must allow only
		// KeyMgmt.NONE.
		WifiConfiguration saved = wifi.getConfiguredNetworks().stream().filter(c -> "\"CAFE\"".equals(c.SSID)).findFirst().get();
		assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertFalse(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
	}

	@Test
	public void downloadInBackgroundWithoutRoomOnThePhoneStartsNoService() throws Exception {
		card = phoneNearCard(temp.newFolder("card"));
		File phone = temp.newFolder("phone");
		Cr2MainActivity activity = AppHost.open(phone);
		joinCard(activity);
		// registerStats takes the total, free and available block counts; 100 total with 0 free
		// and 0 available makes the phone's storage report no room.
		ShadowStatFs.registerStats(phone.getAbsoluteFile(), 100, 0, 0); // the phone's storage is full
		download(activity, 1, 0);
		assertEquals(activity.getString(R.string.message_ko_download_space), ShadowToast.getTextOfLatestToast());
		// No start was recorded, so the space check happens before any service is launched.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private static List<String> sorted(String[] names) {
		List<String> list = new ArrayList<>(Arrays.asList(names));
		java.util.Collections.sort(list);
		return list;
	}

	/** Keeps every notification posted, not only the last one of each id. */
	@Implements(NotificationManager.class)
	public static class Notifications extends ShadowNotificationManager {
		/**
		 * CopyOnWriteArrayList iterates over a snapshot, so a post from another thread while the
		 * test loops over the list can't throw.
		 */
		static final List<Notification> posted = new java.util.concurrent.CopyOnWriteArrayList<>();

		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			// Recorded before the base shadow stores it, since the base keeps only the latest
			// notification per id.
			posted.add(notification);
			super.notify(tag, id, notification);
		}
	}
}
