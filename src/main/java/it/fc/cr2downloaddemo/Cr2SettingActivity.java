/*
 * Settings screen that shows the stored save folder, save dimension, cache size and file prefix,
 * each in a TableLayout row whose click listener receives this activity. buildDimensionDialog,
 * buildCacheDialog and buildPrefixDialog each replace the shared settingDialogBuilder with a new
 * single-choice dialog whose preselected item matches the stored label, and none of them calls
 * show. saveFolder writes folderPath back through Prefs and refreshes its row.
 */
package it.fc.cr2downloaddemo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;
import android.widget.TextView;

import it.fc.cr2downloaddemo.util.CrashReporter;
import it.fc.cr2downloaddemo.util.Prefs;

public class Cr2SettingActivity extends AppCompatActivity{

    /**
     * Set to the stored secondary directory in onCreate; saveFolder persists whatever value it
     * holds at that moment.
     */
    String folderPath = "";
    TextView folderView, dimensionView,prefixView,cacheView;
    private TextView thumbView;
    // reference of the current selection dialog
    AlertDialog.Builder settingDialogBuilder;
    boolean thumbEnabled = true;

    // stores the chosen save folder and shows it
    void saveFolder() {
        // Passes an empty string as the first directory and folderPath as the second, then mirrors
        // the path on screen.
        Prefs.saveDownloadDirs(this, "", folderPath);
        folderView.setText(folderPath);
    }

    // builds dimension selection dialog
    void buildDimensionDialog() {
        // Stays 0 when the stored label is dim0 or matches none of the four labels; for example, a
        // stored dim2 label selects index 2.
        int selected = 0;
        String[] items = {getResources().getString(R.string.dim0),
                getResources().getString(R.string.dim1), getResources().getString(R.string.dim2),
                getResources().getString(R.string.dim3)};
        settingDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        settingDialogBuilder.setTitle(getResources().getString(R.string.espPhoto));
        settingDialogBuilder.setCancelable(true);
        String current = Prefs.getDimensionLabel(this);
        if (!current.equals(getResources().getString(R.string.dim0))) {
            if (current.equals(getResources().getString(R.string.dim1))) {
                selected = 1;
            } else if (current.equals(getResources().getString(R.string.dim2))) {
                selected = 2;
            } else if (current.equals(getResources().getString(R.string.dim3))) {
                selected = 3;
            }
        }
        // There is no positive button, so a choice is handled only through SettingChoiceListener,
        // which receives the item labels.
        settingDialogBuilder.setSingleChoiceItems(items, selected, new SettingChoiceListener(this, items));
        settingDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new SettingCancelListener(this));
    }

    // builds cache size selection dialog
    void buildCacheDialog() {
        int selected = 0;
        String[] items = {getResources().getString(R.string.cache50),
                getResources().getString(R.string.cache100),
                getResources().getString(R.string.cache200)};
        settingDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        settingDialogBuilder.setTitle(getResources().getString(R.string.cachePhoto));
        settingDialogBuilder.setCancelable(true);
        String current = Prefs.getCacheLabel(this);
        // As in the dimension dialog, an unknown cache label preselects the first item.
        if (!current.equals(getResources().getString(R.string.cache50))) {
            if (current.equals(getResources().getString(R.string.cache100))) {
                selected = 1;
            } else if (current.equals(getResources().getString(R.string.cache200))) {
                selected = 2;
            }
        }
        // Unlike the other selection listeners here, CacheOptionListener also receives the
        // preselected index.
        settingDialogBuilder.setSingleChoiceItems(items, selected, new CacheOptionListener(this, items, selected));
        settingDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new SettingDismissListener(this));
    }

    // builds file prefix selection dialog
    void buildPrefixDialog() {
        String[] items = {getResources().getString(R.string.prefixDate),
                getResources().getString(R.string.prefixNobody)};
        settingDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        settingDialogBuilder.setTitle(getResources().getString(R.string.prefixFile));
        settingDialogBuilder.setCancelable(true);
        String current = Prefs.getPrefixLabel(this);
        // Index 1 only when the label equals prefixNobody and not prefixDate; any other stored
        // value, including an unknown one, preselects index 0.
        int selected = !current.equals(getResources().getString(R.string.prefixDate))
                && current.equals(getResources().getString(R.string.prefixNobody)) ? 1 : 0;
        settingDialogBuilder.setSingleChoiceItems(items, selected, new OptionSelectListener(this, items));
        settingDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DismissOnlyListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setting CrashReporter as an Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        // action Bar
        setContentView(R.layout.activity_cr2_setting);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_cr2);
        String filePath =Prefs.getSecondaryDir(this);
        // setting save folder
        folderView = (TextView) findViewById(R.id.saveSettingFolder);
        final TableLayout folderLayout = (TableLayout) findViewById(R.id.saveFolder);
        folderPath= filePath;
        folderLayout.setOnClickListener(new FolderPickClickListener(this));
        folderView.setText(filePath);
        // setting save dimension
        dimensionView = (TextView) findViewById(R.id.saveSettingDim);
        String dimString =Prefs.getDimensionLabel(this);
        dimensionView.setText(dimString);
        final TableLayout dimensionLayout = (TableLayout) findViewById(R.id.saveDimension);
        dimensionLayout.setOnClickListener(new DimensionDialogListener(this));
        // setting cache
        cacheView = (TextView) findViewById(R.id.saveSettingCache);
        String cString =Prefs.getCacheLabel(this);
        cacheView.setText(cString);
        final TableLayout cacheLayout = (TableLayout) findViewById(R.id.saveCache);
        cacheLayout.setOnClickListener(new CacheDialogListener(this));
        // setting prefix
        prefixView = (TextView) findViewById(R.id.saveSettingPrefix);
        String pString =Prefs.getPrefixLabel(this);
        prefixView.setText(pString);
        final TableLayout prefixLayout = (TableLayout) findViewById(R.id.savePrefix);
        prefixLayout.setOnClickListener(new PrefixDialogListener(this));
        // setting thumbnail
        thumbView = (TextView) findViewById(R.id.viewSettingThumb);
        // The thumbnail row always shows the thumb1 resource rather than a stored preference.
        String thumbString = getResources().getString(R.string.thumb1);
        thumbView.setText(thumbString);
        TableLayout thumbLayout = (TableLayout) findViewById(R.id.viewThumb);
        thumbLayout.setOnClickListener(new NoThumbSizeListener(this));
    }
}
