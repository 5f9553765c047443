/*
 * Tests the shooting view, which keeps listing the photos on a card served by a local CardServer.
 * startShooting joins the card from the main screen, opens the view and waits for its first
 * listing. Each test then changes the card folder or stops the server and waits for the view to
 * react. stop must end the view's polling loop before destroying it, then clear the card's URL
 * property and stop the server, so that neither reaches the next test.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import it.fc.cr2downloaddemo.host.AppHost;
import it.fc.cr2downloaddemo.host.CardServer;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShootViewTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private CardServer card;
	private ActivityController<Cr2ShootViewActivity> shootView;

	@After
	public void stop() {
		// When null, the test already closed the view itself, and there is no loop left to end.
		if (shootView != null) {
			// the view polls the card for as long as the app runs: its next listing goes to a handler that ends the loop
			AtomicBoolean listed = new AtomicBoolean();
			// Swapping the handler sends the next listing here instead of to the view. The test
			// treats that listing as the end of the poll loop and waits for it.
			shootView.get().progressHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					// Only the first message decides the flag; it is set when that message carries
					// a "step".
					listed.compareAndSet(false, m.getData().getString("step") != null);
				}
			};
			AppHost.waitFor(listed::get);
			// Destroyed only after the swapped handler got a listing, so the view is not torn down
			// in the middle of a request.
			shootView.pause().stop().destroy();
		}
		System.clearProperty("flashair.url");
		// Null when a test already stopped the server itself.
		if (card != null)
			card.stop();
	}

	/** Joins the card, starts the shooting view from its menu item and waits for its first listing. */
	private Cr2ShootViewActivity startShooting(File cardDir) throws Exception {
		// Starts the server over cardDir; the main screen is then opened in a separate phone
		// folder.
		card = CardTest.phoneNearCard(cardDir);
		Cr2MainActivity activity = AppHost.open(temp.newFolder("phone"));
		CardTest.joinCard(activity);
		// The item is passed straight to onOptionsItemSelected from the kept options menu.
		activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_shot));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitForTasks();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		shootView = Robolectric.buildActivity(Cr2ShootViewActivity.class, intent).setup();
		Cr2ShootViewActivity shoot = shootView.get();
		// firstLoad turns false once the first listing has been shown, so later changes on the
		// card count as new shots.
		AppHost.waitFor(() -> !shoot.firstLoad);
		return shoot;
	}

	@Test
	public void aPhotoAddedToTheCardAfterTheFirstListingIsShown() throws Exception {
		File cardDir = temp.newFolder("card");
		Cr2ShootViewActivity shoot = startShooting(cardDir);
		// a RAW+JPEG shot's raw half lands between the files already seen
		File shot = TestPhotos.make(new File(temp.getRoot(), "IMG_0002.CR2"), 6, 3);
		assertTrue(shot.renameTo(new File(cardDir, "DCIM/100CANON/IMG_0002.CR2")));
		// The title changes to the new file's name once a later listing has found and loaded it.
		AppHost.waitFor(() -> "IMG_0002.CR2".equals(String.valueOf(shoot.getTitle())));
		assertNotNull(shoot.imageView.getDrawable());
	}

	@Test
	public void theViewClosesWhenTheCardCanNoLongerBeListed() throws Exception {
		Cr2ShootViewActivity shoot = startShooting(temp.newFolder("card"));
		card.stop(); // out of the card's Wi-Fi range
		// Cleared so stop does not stop the server a second time.
		card = null;
		AppHost.waitFor(shoot::isFinishing);
		shootView.pause().stop().destroy();
		// Cleared so stop does not wait for a listing from a card that no longer answers.
		shootView = null;
	}
}
