/*
 * Checks that a photo already in the app's folder shows on first launch: one JPG is made under
 * CR2Download in a temporary external storage, the launcher screen opens there, and the grid's
 * cell names are compared.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;

import it.fc.cr2downloaddemo.host.AppHost;
import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Test
	public void startShowsTheFolderPhotoInTheGrid() throws Exception {
		TestPhotos.make(new File(storage.getRoot(), "CR2Download/IMG_0001.JPG"), 1, 1);
		Cr2MainActivity activity = AppHost.open(storage.getRoot());
		assertEquals(Arrays.asList("IMG_0001.JPG"), AppHost.photoNames(activity));
	}
}
