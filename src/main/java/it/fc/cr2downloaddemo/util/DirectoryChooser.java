/*
 * Builds and shows a folder-browsing dialog whose state it shares with the listener classes beside
 * it. showChooser must run first: it resolves the start folder, lists it, and creates the views
 * and the adapter over the entries list. The tap, back-key, up-arrow and new-folder listeners then
 * change currentPath and call reloadList. reloadList refills the same entries list in place and
 * updates the labels. The OK listener hands currentPath to the DirectoryCallback.
 */
package it.fc.cr2downloaddemo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.fc.cr2downloaddemo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser dialog
 */
public final class DirectoryChooser {

	/**
	 * When false, the new-folder button is built but hidden; set it before showChooser for it to
	 * take effect.
	 */
	public boolean newFolderEnabled = true;
	Context context;
	/**
	 * Canonical external storage path, used as the start folder when the requested one is missing
	 * or not a folder.
	 */
	private String storageRoot = "";
	/**
	 * Parent of the system root directory; navigation stops here, so back and up do nothing at
	 * this path.
	 */
	String rootDir = "";
	String currentPath = "";
	/**
	 * The list the adapter shows; reloadList changes it in place, so assigning a new list after
	 * showChooser would leave the adapter showing the old one.
	 */
	List entries = null;
	DirectoryCallback listener = null;
	ArrayAdapter adapter = null;
	/**
	 * Number of files accepted by ImageUtils.hasExtension(name, 1) in the last listed folder, set
	 * by listEntries and shown in countView.
	 */
	int fileCount = 0;

	TextView pathView;
	TextView countView;
	ImageView upButton;

	public DirectoryChooser(Context context, DirectoryCallback listener) {
		this.context = context;
		this.storageRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		this.rootDir = Environment.getRootDirectory().getParentFile()
				.getAbsolutePath();
		this.listener = listener;
		try {
			// If canonicalisation fails, storageRoot keeps the absolute path from Environment.
			this.storageRoot = (new File(this.storageRoot)).getCanonicalPath();
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.e("ERROR",
					"DIRECTORYCHOOSER IOException: " + ex.getMessage());
		}

	}

    /**
     * Needs showChooser to have run, since entries, pathView, countView and adapter are null
     * before it; notifyDataSetChanged at the end makes the list redraw.
     */
    void reloadList() {
        this.entries.clear();
        this.entries.addAll(this.listEntries(this.currentPath));
        this.pathView.setText(this.currentPath);
        // At rootDir the up arrow is hidden (GONE); elsewhere it is shown (VISIBLE).
        if (this.currentPath.equals(this.rootDir) && this.upButton != null) {
            this.upButton.setVisibility(View.GONE);
        } else {
            if (!this.currentPath.equals(this.rootDir) && this.upButton != null) {
                this.upButton.setVisibility(View.VISIBLE);
            }

        }
        this.countView.setText(this.context.getResources().getString(R.string.choose_dir) + " " + String.valueOf(this.fileCount));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Directories come first, then accepted files, each group sorted with NameComparator; other
     * files are left out. For a folder with subfolders b and a and one accepted file x, the result
     * is the two folders in comparator order followed by x, and fileCount is 1. Any exception ends
     * the scan with the entries collected so far; if listFiles returns null, the result is empty.
     */
    final List listEntries(String currentPath) {
        ArrayList dirs = new ArrayList();
        ArrayList files = new ArrayList();
        // Reset before listing, so a folder that cannot be listed shows a count of 0.
        this.fileCount = 0;

        try {
            File f = new File(currentPath);
            if (f.exists() && f.isDirectory()) {
                File[] files1 = f.listFiles();
                int length = files1.length;

                for(int i = 0; i < length; ++i) {
                    File file = files1[i];
                    if (file.isDirectory()) {
                        dirs.add(file.getName());
                    } else if (ImageUtils.hasExtension(file.getName(), 1)) {
                        ++this.fileCount;
                        files.add(file.getName());
                    }
                }

                if (dirs.size() > 0 || files.size() > 0) {
                    java.util.Comparator comparator = new it.fc.cr2downloaddemo.NameComparator(null);
                    Collections.sort(dirs, comparator);
                    Collections.sort(files, comparator);
                    dirs.addAll(files);
                }
            }
        } catch (Exception ex) {
            // a folder that cannot be listed keeps the entries found so far
        }

        return dirs;
    }

    public final void showChooser(String currentPath) {
        File proposedPath = new File(currentPath);
        // A start path that is missing or not a folder is replaced by storageRoot; canonicalising
        // then resolves links and dot segments, and if it fails no dialog is shown.
        if (!proposedPath.exists() || !proposedPath.isDirectory()) {
            currentPath = this.storageRoot;
        }

        try {
            currentPath = (new File(currentPath)).getCanonicalPath();
        } catch (IOException ex) {
            return;
        }

        this.currentPath = currentPath;
        this.entries = this.listEntries(currentPath);
        // The same list object goes to the adapter below, which is what lets reloadList update the
        // rows shown.
        List entriesh = this.entries;
        DirectoryItemClickListener onitemlistener = new DirectoryItemClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_DARK);
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.RIGHT);
        LinearLayout pathContainer = new LinearLayout(this.context);
        LinearLayout countContainer = new LinearLayout(this.context);
        pathContainer.setOrientation(LinearLayout.HORIZONTAL);
        pathContainer.setGravity(Gravity.RIGHT);
        countContainer.setOrientation(LinearLayout.HORIZONTAL);
        countContainer.setGravity(Gravity.LEFT);
        TextView titleView = new TextView(this.context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextAppearance(this.context, android.R.style.TextAppearance_Large);
        titleView.setTextColor(this.context.getResources().getColor(android.R.color.white));
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setText(this.context.getResources().getString(R.string.choose_title));
        titleView.setTextSize(16.0F);
        titleView.setPadding(0, 10, 0, 10);
        this.pathView = new TextView(this.context);
        this.countView = new TextView(this.context);
        this.pathView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.pathView.setTextAppearance(this.context, android.R.style.TextAppearance_Large);
        this.pathView.setTextColor(this.context.getResources().getColor(android.R.color.white));
        this.pathView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.pathView.setText(currentPath);
        this.pathView.setTextColor(Color.GREEN);
        this.pathView.setTextSize(14.0F);
        this.pathView.setPadding(0, 10, 0, 10);
        this.countView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.countView.setTextAppearance(this.context, android.R.style.TextAppearance_Large);
        this.countView.setTextColor(this.context.getResources().getColor(android.R.color.white));
        this.countView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.countView.setText(this.context.getResources().getString(R.string.choose_dir) + " " + String.valueOf(this.fileCount));
        this.countView.setTextColor(Color.YELLOW);
        this.countView.setTextSize(14.0F);
        this.countView.setPadding(0, 10, 0, 10);
        Button newDirButton = new Button(this.context);
        newDirButton.setTextColor(Color.WHITE);
        newDirButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        newDirButton.setText(this.context.getResources().getString(R.string.new_folder));
        newDirButton.setOnClickListener(new NewFolderClickListener(this));
        if (!this.newFolderEnabled)
            newDirButton.setVisibility(android.view.View.GONE);
        this.upButton = new ImageView(this.context);
        this.upButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_action_undo));
        this.upButton.setLeft(0);
        // The up arrow starts hidden when the dialog opens at rootDir; reloadList updates it on
        // later moves.
        if (this.currentPath.equals(this.rootDir)) {
            this.upButton.setVisibility(View.GONE);
        }

        this.upButton.setOnClickListener(new ParentClickListener(this));
        pathContainer.addView(this.upButton);
        pathContainer.addView(newDirButton);
        layout.addView(titleView);
        layout.addView(this.pathView);
        layout.addView(pathContainer);
        countContainer.addView(this.countView);
        layout.addView(countContainer);
        builder.setCustomTitle(layout);
        //noinspection unchecked
        this.adapter = new FolderListAdapter(this.context, entriesh);
        // -1 leaves no row checked; each tap goes to DirectoryItemClickListener, which navigates
        // instead of selecting.
        builder.setSingleChoiceItems(this.adapter, -1, onitemlistener);
        // Not cancelable, so the dialog closes only through OK or Cancel, and the back key is left
        // to DirectoryKeyListener for going up.
        builder.setCancelable(false);
        builder.setPositiveButton(this.context.getResources().getString(R.string.ok), new DirectoryChooserOkListener(this));
        builder.setNegativeButton(this.context.getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DirectoryKeyListener(this));
        dialog.show();
    }
}
