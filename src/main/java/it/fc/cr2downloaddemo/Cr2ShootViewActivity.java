/*
 * Lists a camera's shoots and shows them one at a time. onCreate reads the "CHOISE_SAVE" extra
 * into cameraName, loadShoots starts FileListTask, and loadShoot downloads a chosen RemoteFile
 * with DownloadTask, each first showing the progress bar. The tasks and handlers all receive this
 * activity and share fields such as shoots, newShoots, firstLoad and loading. findNewShoot
 * compares listings by path.
 */
package it.fc.cr2downloaddemo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.fc.cr2downloaddemo.util.CrashReporter;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * CR2 shooting gallery
 */
public class Cr2ShootViewActivity extends AppCompatActivity {

    TextView shootView;
    ImageViewTouch imageView;
    int orientation;
    String saveOption;
    ArrayList shoots = new ArrayList();
    ArrayList newShoots = new ArrayList();
    Bitmap previewBitmap=null;
    boolean firstLoad = true;
    boolean loading = false;
    String cameraName = "";
    ProgressBar progressBar;
    Handler progressHandler = new ShootLoadHandler(this);
    Handler loadedHandler = new ShootBitmapHandler(this);

    // looks in the current list for a shoot that is not in the old list
    static RemoteFile findNewShoot(ArrayList oldShoots, ArrayList currentShoots) {
        if (currentShoots != null && currentShoots.size() > 0) {
            int isNew = 1;
            RemoteFile found = null;
            for (RemoteFile shoot : (ArrayList<RemoteFile>) currentShoots) {
                isNew = 1;
                if (oldShoots != null) {
                    if (oldShoots.size() > 0) {
                        Iterator iterator = oldShoots.iterator();
                        found = shoot;
                        while (iterator.hasNext()) {
                            if (((RemoteFile) iterator.next()).path.equals(shoot.path)) {
                                isNew = 0;
                                found = null;
                            }
                        }
                        if (isNew != 0) {
                            return found;
                        }
                        continue;
                    }
                    found = shoot;
                }
            }
            return found;
        }
        return null;
    }

    void loadShoot(RemoteFile shoot) {
        showProgressBar();
        new DownloadTask(this, shoot).execute();
    }

    // shows the indeterminate progress bar
    final void showProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progressBarShoot);
        progressBar.setIndeterminate(true);
    }

    final void loadShoots() {
        showProgressBar();
        // The list is replaced before FileListTask runs, so each listing starts from an empty
        // list.
        shoots = new ArrayList();
        new FileListTask(this).execute();
    }

    void clearFirstLoad() {
        firstLoad = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set CrashReporter as an Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.activity_cr2_shoot);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_cr2);
        shootView = (TextView) findViewById(R.id.shoot);
        imageView = (ImageViewTouch) findViewById(R.id.imageShoot);
        cameraName = getIntent().getStringExtra("CHOISE_SAVE");
        loadShoots();

    }
}
