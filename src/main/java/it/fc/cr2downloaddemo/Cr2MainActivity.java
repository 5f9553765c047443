/*
 * Runs the main screen of a photo downloader: it finds a camera over USB, shows photos from a
 * local folder or from the device in a paged grid, and lets the user select, save, delete, share
 * or fetch them over Wi-Fi. Work is handed to tasks started with execute (ThumbnailTask,
 * MtpLoadTask, ImportTask, SavePhotosTask, DeleteTask and others). Each task gets this activity
 * and reads or fills its shared fields, such as foldersMap, batchItems, photoList and the page
 * window pageStart..pageEnd. Setup runs in onCreate, or in onRequestPermissionsResult when
 * write-storage permission must be granted first. The USB receiver is registered during setup and
 * on each resume, and onStop removes it together with the Wi-Fi scan receiver unless
 * permissionPending shows setup has not run yet.
 */
package it.fc.cr2downloaddemo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.mtp.MtpDevice;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;

import it.fc.cr2downloaddemo.util.BitmapDiskCache;
import it.fc.cr2downloaddemo.util.CrashReporter;
import it.fc.cr2downloaddemo.util.DirectoryChooser;
import it.fc.cr2downloaddemo.util.DownloadBackgroundFlashAirService;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.Options;
import it.fc.cr2downloaddemo.util.PhotoGridAdapter;
import it.fc.cr2downloaddemo.util.PhotoItem;
import it.fc.cr2downloaddemo.util.Prefs;
import it.fc.cr2downloaddemo.util.WifiListDialog;
import it.fc.cr2downloaddemo.util.WifiScanReceiver;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Cr2MainActivity extends AppCompatActivity {
	
	/**
	 * Number of grid columns; setup replaces it with the integer parsed from the numColumns string
	 * resource.
	 */
	private static int numColumns  = 3;
	/**
	 * Padding in dp computed by setupGridColumns as base spacing plus leftover spacing; it is
	 * static, so every instance shares it.
	 */
	private static int gridPadding = 0;
	private PendingIntent usbPermissionIntent;
	private IntentFilter usbPermissionFilter;
	/**
	 * The MTP device currently open; scanUsbDevices closes the earlier one before opening another,
	 * and onDestroy closes it.
	 */
	private MtpDevice   mtpDevice;
	/**
	 * Left pointing at the last device visited by the scan loop in scanUsbDevices, which need not
	 * be the camera that was opened.
	 */
	private UsbDevice   usbDevice;
	private UsbManager  usbManager;
	/**
	 * Column width in pixels, set by setupGridColumns.
	 */
	int  columnWidth;
	
	ProgressBar progressBar; 
	ProgressDialog progressDialog;
	
	GridView    photoGrid;
	TextView    noFolderText;
	AlertDialog.Builder okDialogBuilder;
	private AlertDialog.Builder deleteDialogBuilder;
	private AlertDialog.Builder folderDialogBuilder;
    private String saveFormat;
    int saveDimension;
    String selectedFolder;
    public Menu optionsMenu;
    BitmapDiskCache thumbnailCache;
    /**
     * Photos keyed by an integer index and kept in ascending key order; the batch menu actions
     * read their selected flags and act only when the map is non-empty.
     */
    TreeMap<Integer, PhotoItem> batchItems    = new TreeMap<Integer, PhotoItem>();
	/**
	 * Items toggled by the select-all action; their ascending key order decides which six get
	 * selected.
	 */
	TreeMap<Integer, PhotoItem> selectableItems    = new TreeMap<Integer, PhotoItem>();
	/**
	 * Raw map whose values are TreeMaps of PhotoItem, as the casts in clearSelection, noneSelected
	 * and the share action require; any other value type makes those casts throw
	 * ClassCastException.
	 */
	HashMap foldersMap    = new HashMap();
	ArrayList photoList, selectedList;
	PhotoGridAdapter photoAdapter;
	private boolean  allSelected = false;
	boolean sendPending = false;
	String rootFolder = "";
	String currentFolder = "";
	private boolean searchMode  = true;
	private boolean usbFound    = false;
	int itemCount = 0;
	/**
	 * pageStart and pageEnd bound the window of photos a reload shows; the forward and back
	 * actions move it in steps of 96, clamped to 0 and totalCount.
	 */
	int pageStart = 0;
	int pageEnd   = 0;
	int totalCount = 0;
	boolean fileListReady = true;
	private boolean anySelected = false;
	boolean    batchMode      = false;
	
	org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Cr2MainActivity.class);
	
	int       pageIndex 	= 0;
	boolean   loadingActive = false;

	/**
	 * Checked by the download action; while true, a toast is shown instead of starting an import.
	 */
	private					  boolean downloadRunning = false;

    /**
     * Cleared when an MTP device is opened; while false, Back recreates the activity instead of
     * leaving it, until allowBack sets it again.
     */
    boolean        backAllowed  = true;
    int photoCount = 0;

    WifiScanReceiver          wifiScanReceiver = null;
    WifiListDialog wifiConnector  	   = null;
	/**
	 * True while the Wi-Fi dialog is in use; Back is ignored, and the download action shows the
	 * download-mode dialog instead of importing over USB.
	 */
	boolean        wifiScanActive      = false;
	private AlertDialog wifiDialog  = null;
	private AlertDialog.Builder shootDialogBuilder = null;
	private AlertDialog.Builder downloadModeBuilder = null;
	/**
	 * Chosen shoot and download modes; each is set to the first option when its dialog is built.
	 */
	String                                                          shootMode = "";
	String                                                          downloadMode = "";
	/**
	 * Set while the storage permission request from onCreate is unanswered, so that onStop skips
	 * unregistering receivers that setup has not yet registered.
	 */
	private boolean permissionPending = false;
	
	/**
	 * Receives the USB permission broadcast whose action string matches usbPermissionFilter.
	 */
	private final BroadcastReceiver usbPermissionReceiver  = new UsbPermissionReceiver(this);
		  
	Handler  mainHandler     = new UiHandler(this);
    Handler  downloadHandler     = new ProgressMessageHandler(this);
    Handler  reloadHandler    = new MainProgressHandler(this);
    Handler deleteHandler = new DeleteAllHandler(this);
    Handler saveHandler    = new SaveAllHandler(this);

    /**
     * Static entry points that take the activity as argument, change its fields or start a task;
     * this one prepares the progress views, then runs FlashAirListTask.
     */
    static void startPhotoLoad (Cr2MainActivity activity)
    {
		activity.showProgress();
		new FlashAirListTask(activity).execute(new String[0]);
    }

    static void resetPageStart (Cr2MainActivity activity)
    {
		activity.pageStart = 0;
    }

    /**
     * Prepares the progress views and runs FlashAirDownloadTask with no arguments.
     */
    static void startBatchProcess (Cr2MainActivity activity)
    {
		activity.showProgress();
		new FlashAirDownloadTask(activity).execute(new Void[0]);
    }

    static void saveCollection (Cr2MainActivity activity, Collection photos)
    {
		activity.loadCollection(photos);
    }
	
    /**
     * Runs SavePhotosTask on the given collection; the save action passes foldersMap.values(), so
     * each element is a per-folder TreeMap rather than a single photo.
     */
    private void loadCollection (Collection photos) 
	{
		showProgress();
		SavePhotosTask savePhotos = new SavePhotosTask(this);
		savePhotos.execute(photos);
	}

   /**
    * Maps the cache size label from settings to bytes by comparing it with the three cache
    * strings; a label matching none of them falls back to 50 MiB (52428800 bytes), the same as the
    * cache50 choice.
    */
   private int cacheSizeBytes(String cacheSizeLabel) {
	   int retval = 50*1024*1024;
	   if(cacheSizeLabel.equals(getResources().getString(R.string.cache50))) 
	   {
		   retval = 50*1024*1024;
	   }
	   else if(cacheSizeLabel.equals(getResources().getString(R.string.cache100))) {
		   retval = 100*1024*1024;
	   }   
	   else if(cacheSizeLabel.equals(getResources().getString(R.string.cache200))) {
		   retval = 200*1024*1024;
	   }
	   return retval;
   }
   
   /**
    * Fits numCols columns across the screen, with the same spacing at the edges and between
    * columns, then applies width, padding and spacing to the grid; photoGrid must already be
    * found. Example, 1080 px screen where 5 dp = 15 px, 3 columns: raw column (1080 - 4*15)/3 =
    * 340, leftover spacing (1080 - 1020)/4 - 5 = 10, padding 15 dp = 45 px, columnWidth (1080 -
    * 4*45)/3 = 300 px.
    */
   private void setupGridColumns (int numCols)
   {
	   Resources resources = getResources();

	   final float IMAGES_SPACING_DP = 5;

	   float spacingPx = TypedValue.applyDimension(
		   TypedValue.COMPLEX_UNIT_DIP, IMAGES_SPACING_DP, resources.getDisplayMetrics());

	   // Unrounded column width; targetWidth is the same value truncated, so targetWidth + delta
	   // gives back exactly this value.
	   double colWidthDouble = (ImageUtils.getScreenWidth(this) - ((numCols + 1) * spacingPx))/numCols;

	   int targetWidth = (int)((ImageUtils.getScreenWidth(this) - spacingPx * (numCols + 1))/numCols);
	   double delta = colWidthDouble - targetWidth;

	   double expectedWidth = targetWidth + delta;

	   // space left beside the columns, less the base spacing
	   double expectedSpacing = (ImageUtils.getScreenWidth(this) - expectedWidth*numCols)/((double)numCols + 1.0d) - IMAGES_SPACING_DP;

	   // Both parts are truncated to whole numbers before the sum is converted from dp back to
	   // pixels.
	   float spacePadding = (int)expectedSpacing + (int)IMAGES_SPACING_DP;
	   float spacingPx2 = TypedValue.applyDimension(
		   TypedValue.COMPLEX_UNIT_DIP, spacePadding, resources.getDisplayMetrics());

	   gridPadding = (int)expectedSpacing + (int)IMAGES_SPACING_DP;

	   // Recomputed with the new spacing, so the columns plus numCols+1 gaps fill the screen width
	   // up to truncation.
	   columnWidth = (int)((ImageUtils.getScreenWidth(this) - ((numCols + 1) * spacingPx2))/numCols);
	   photoGrid.setNumColumns(numCols);
	   photoGrid.setColumnWidth(columnWidth);
	   photoGrid.setPadding((int) spacingPx2, (int) spacingPx2, (int) spacingPx2, (int) spacingPx2);
	   photoGrid.setHorizontalSpacing((int) spacingPx2);
	   photoGrid.setVerticalSpacing((int) spacingPx2);
   };

    static void setSaveDimension (Cr2MainActivity activity, String dimensionLabel)
    {
		// Stores the index that ImageUtils.dimensionToIndex returns for the chosen size label.
		activity.saveDimension = ImageUtils.dimensionToIndex(dimensionLabel, activity);
    }
    
    /**
     * Ensures an app folder directly under external storage, saves its path as the download
     * directory and makes it the root folder. mkdir makes only the last path level, and the path
     * is saved and used whether or not the folder already existed.
     */
    private void createAppFolder(String folderName)
    {
    	File dirFole = new File(Environment.
    			getExternalStorageDirectory().getAbsolutePath() + File.separator + folderName);
    	if(!dirFole.exists())
    	{
    		dirFole.mkdir();
    	}
		Prefs.saveDownloadDirs(this, "", dirFole.getAbsolutePath());
		rootFolder = dirFole.getAbsolutePath();
    }

	// Decodes a FAT-packed date: year since 1980, month and day in bit fields
	 static Date parseFatDate (String fatDate) {
		
		// A non-numeric string leaves sDate null, and the method returns null. Example: a value
		// whose low five bits are 15 and next four bits are 3 gives day 15 and month 3, and the
		// next nine bits are added to 1980 for the year. SimpleDateFormat is lenient by default,
		// so an out-of-range field such as month 0 rolls into a neighbouring month instead of
		// failing.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date retval = null;
		String sDate = null;
		try {
		    Integer asInt = Integer.parseInt(fatDate);
		    int day   = asInt & 0x1F;
		    int month = (asInt >> 5) & 0xF;
		    int year  = ((asInt >> 9) & 0x1FF) + 1980;
		    
		    sDate  = String.format("%04d", year) + "/" + 
		    		 String.format("%02d", month) +  "/" + 
		    		 String.format("%02d", day);
		} catch (NumberFormatException e){}
		
		if(sDate != null)
		{
		  try {           
			  retval = dateFormat.parse(sDate);    
		  } catch (ParseException e) {	}
		}
		return (retval);
	}	

	/**
	 * If the network picked in the Wi-Fi dialog differs from the current connection's network id,
	 * it disconnects, enables Wi-Fi and reconnects to the picked id; with no connector or no
	 * selection it does nothing. onDestroy calls it only when the background service is not
	 * running.
	 */
	final void reconnectWifi ()
	{
		if(wifiConnector != null) 
		{
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo(); 
		  	
			if(info != null) 
			{
				int networkId = info.getNetworkId();
			    Integer selectedPos = wifiConnector.selectedPosition;
		  		// selectedPos is unboxed for the comparison with the int id, so the null check
		  		// must come first.
		  		if((selectedPos != null) && (selectedPos != networkId)) 
		  		{
	       	        wifiManager.disconnect();
			        wifiManager.setWifiEnabled(true);
			        wifiManager.enableNetwork(selectedPos, true);
			        wifiManager.reconnect();
	            }		
			}
		}	
	}

    /**
     * Clears paging, folder and batch data before a fresh reload; selectableItems, totalCount and
     * currentFolder keep their values.
     */
    final void resetState ()
	{
		pageStart  = 0;
		pageEnd    = 0;
		foldersMap = new HashMap();
		batchItems = new TreeMap();
		photoList  = new ArrayList();
		pageIndex  = 0;
		photoCount = 0;
		allSelected = false;
	}
	
	/**
	 * Unselects every photo in every folder map; the single-mode action uses it when leaving batch
	 * mode.
	 */
	final void clearSelection ()
	{
		if(foldersMap != null && foldersMap.size() > 0)
		{
			Collection mapCollection = foldersMap.values();
			for (Object aMapCollection : mapCollection) {
				TreeMap photos = (TreeMap) aMapCollection;
				if (photos != null && photos.size() > 0) {
					Collection photosCollection = photos.values();
					for (Object aPhotosCollection : photosCollection) {
						PhotoItem item = (PhotoItem) aPhotosCollection;
						item.selected = false;
					}
				}
			}
		}
	}
	/**
	 * Looks up the progress bar, resets it to 0 of 100, and replaces progressDialog with a new
	 * horizontal dialog that cannot be cancelled; the dialog is configured here, not shown.
	 */
	final void showProgress ()
	{
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setProgress(0);
		progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
		progressDialog.setTitle(getResources().getString(R.string.title_progress));
		progressDialog.setMessage(getResources().getString(R.string.message_progress));
		progressBar.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setMax(100);
		progressDialog.setCancelable(false);
		
	}	
	
	   /**
	    * Builder for a message the user cannot cancel, whose OK button is handled by
	    * MainMenuRefreshListener.
	    */
	   private void initOkDialog()
	   {
		    okDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		    okDialogBuilder.setCancelable(false);
		    okDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),  
		    		new MainMenuRefreshListener(this));
	   }

	static void allowBack (Cr2MainActivity activity)
	{
		activity.backAllowed = true;
	}
	   
		/**
		 * Looks for a USB device with an interface of class 6, subclass 1, protocol 1. If
		 * permission is held, it opens that device as an MtpDevice, blocks Back and starts
		 * MtpLoadTask; otherwise it asks for permission. usbFound ends true if any such interface
		 * was seen, with or without permission. Exceptions are swallowed, leaving the fields as
		 * they were when the exception was thrown.
		 */
		final void scanUsbDevices () 
		{
			usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
			
			try 
			{
				if(usbManager != null) 
				{
					Iterator <UsbDevice> deviceIterator  =  usbManager.getDeviceList().values().iterator();
					// Reset only when the manager exists; if it is null, usbFound keeps its
					// earlier value.
					usbFound = false;
					while(deviceIterator.hasNext()) 
					{
						usbDevice = deviceIterator.next();
						if(usbManager.hasPermission(usbDevice))
						{
							   int count = usbDevice.getInterfaceCount();
							   
							   for(int i = 0; i < count; i++) 
							   {	
								  UsbInterface dInterface = usbDevice.getInterface(i);
								  if(dInterface.getInterfaceClass() == 6 && 
											  dInterface.getInterfaceSubclass() == 1 &&
											  dInterface.getInterfaceProtocol() == 1) {
									   usbFound = true;
									   // The earlier device is closed before the field is
									   // overwritten by the new one.
									   if(mtpDevice != null) 
									   {    
										   mtpDevice.close();
									   }
									   mtpDevice = new MtpDevice(usbDevice);
									   UsbDeviceConnection conn = usbManager.openDevice(usbDevice);
									   mtpDevice.open(conn);
									   backAllowed  = false;
									   MtpDevice myDevice = mtpDevice;
									   showProgress();
									   MtpLoadTask myTask = new MtpLoadTask(this);
									   myTask.execute(new MtpDevice[] {myDevice});
									   // Leaves only the interface loop; the outer loop still
									   // visits the remaining devices, and a later match would
									   // replace mtpDevice again.
									   break;
								  }	  
							   }
						}	
						else if(!usbManager.hasPermission(usbDevice))
						{
							int count = usbDevice.getInterfaceCount();
							   for(int i = 0; i < count; i++) 
							   {	
								  UsbInterface dInterface = usbDevice.getInterface(i);
								  if(dInterface.getInterfaceClass() == 6 && 
											  dInterface.getInterfaceSubclass() == 1 &&
											  dInterface.getInterfaceProtocol() == 1) 
								  {	
								      // The answer arrives as the USB_PERMISSION broadcast handled
								      // by usbPermissionReceiver. usbFound is still set, so onCreate
								      // skips the local folder reload.
								      usbManager.requestPermission(usbDevice, usbPermissionIntent);
								      usbFound = true;
								  }	  
							   }
						}						
					}
				}
			} catch (Exception e) {
				
			}
		}

	/**
	 * Prepares the progress views and runs ThumbnailTask with no arguments; callers set
	 * currentFolder and the page window first.
	 */
	final void startReload ()
	{
		showProgress();
		ThumbnailTask thumbTask = new ThumbnailTask(this);
		thumbTask.execute();
	}
	
	private void showWelcomeDialog () 
	{
		WelcomeDialog dialog = new WelcomeDialog(this, this);
		dialog.show();
	}

	/**
	 * Shows the welcome dialog once per upgrade by comparing the stored lastVersion (1 when
	 * absent) with the installed versionCode. If package info cannot be read, currentVersion stays
	 * 0 and the dialog is not shown.
	 */
	private void checkVersionUpdate ()
	{
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		int currentVersion  = 0;
		try
		{
			PackageManager pm = getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
	        currentVersion = pi.versionCode;
		}
		catch(PackageManager.NameNotFoundException nameEx)
		{
			ImageUtils.logError(logger, getLocalClassName(), nameEx, null);
		}
	    int lastVersion = prefs.getInt("lastVersion", 1);
	    if (currentVersion > lastVersion){
	        // update the shared preferences with the current app versionCode
	        showWelcomeDialog();
	        prefs.edit().putInt("lastVersion", currentVersion).commit();
	    }
	}
	
	/**
	 * Stores the installed versionCode as lastVersion without comparing, so checkVersionUpdate
	 * stays quiet until the next upgrade; if package info fails, it stores 0.
	 */
	private void saveVersionCode ()
	{
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		int currentVersion  = 0;
		try
		{
			PackageManager pm = getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
	        currentVersion = pi.versionCode;
		}
		catch(PackageManager.NameNotFoundException nameEx)
		{
			ImageUtils.logError(logger, getLocalClassName(), nameEx, null);
		}
	    prefs.edit().putInt("lastVersion", currentVersion).commit();
	}
	
	/**
	 * Builds the shoot-mode chooser with entry 0 preselected; shootMode gets Options.modes[0] in
	 * advance, so pressing OK without tapping an entry still has a mode.
	 */
	private void buildShootDialog ()
	{
		String[] values = new String[] {
				getResources().getString(R.string.shootd),
				getResources().getString(R.string.shoot)
			};
		shootDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		shootDialogBuilder.setTitle(getResources().getString(R.string.titleShootAlert));
		shootDialogBuilder.setCancelable(true);
		
		int position   = 0;
		shootMode = Options.modes[position];
		shootDialogBuilder.setSingleChoiceItems(values, position, new ShotTypeListener(this));
		shootDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), 
				new DialogDismissListener(this));
		shootDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), 
				new ShootStartListener(this));
	}
	
	/**
	 * Builds the download-mode chooser; downloadMode gets Options.priorities[0] in advance,
	 * matching the preselected first entry, the background download.
	 */
	private void buildDownloadModeDialog ()
	{
		String[] values = new String[] {
				getResources().getString(R.string.download_flashair_background),
				getResources().getString(R.string.download_flashair_normal)
			};
		downloadModeBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		downloadModeBuilder.setTitle(getResources().getString(R.string.messageDownloadFlashairAlert));
		downloadModeBuilder.setCancelable(true);
		
		int position   = 0;
		downloadMode = Options.priorities[position];
		downloadModeBuilder.setSingleChoiceItems(values, position, new DownloadTypeListener(this));
		downloadModeBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DownloadDialogDismissListener(this));
		downloadModeBuilder.setPositiveButton(getResources().getString(R.string.ok),
				new DownloadConfirmListener(this));
	}

	// true when no photo of any folder is selected
	static boolean noneSelected (Cr2MainActivity activity)
	{
		// The break leaves only the inner loop; later folders are still scanned, but result cannot
		// turn true again.
		boolean result = true;
		if(activity.foldersMap != null && activity.foldersMap.size() > 0)
		{
			for (Object aMapCollection : activity.foldersMap.values()) {
				TreeMap photos = (TreeMap) aMapCollection;
				if (photos != null && photos.size() > 0) {
					for (Object aPhotosCollection : photos.values()) {
						PhotoItem item = (PhotoItem) aPhotosCollection;
						if (item.selected) {
							result = false;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	static void stopLoading (Cr2MainActivity activity)
	{
		activity.loadingActive = false;
	}
	
	/**
	 * Public entry point that starts the FlashAir list load through startPhotoLoad.
	 */
	public final void refreshPhotos ()
	{
		   startPhotoLoad(this);
	}

	/**
	 * Prepares the progress views and runs DeleteTask.
	 */
	final void deleteSelected ()
	{
		   showProgress();
		   DeleteTask deleteTask = new DeleteTask(this);
		   deleteTask.execute();
	}
	
	/**
	 * Request 1 with result cancel or save recreates the activity. Request 3 with setting cache
	 * first deletes the thumbnail disk cache, logging the stack trace if that fails, then
	 * recreates it. Every other result rescans USB and hides the download action: settings
	 * returned without cache, the about screen (4), or a cancelled request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
			 boolean handled = false;
			 if(requestCode == 1) {
			     if (resultCode == RESULT_OK) { 
			        if (data != null) {
			           String result = data.getStringExtra("result");
			    	   if(result != null) 
			    	   {
			    		   if(result.equals("cancel") || result.equals("save")) 
			    		   {
			    		      recreate();
			    		      handled = true;
			    		   }
			    	   }
			        }
			     }
			 }
			 else if (requestCode == 3)
			 {
			     if (resultCode == RESULT_OK) {
			    	 if(data != null)
			    	 {
						 String result = data.getStringExtra("setting");
						 if(result != null)
						 {
							 if(result.equals("cache"))
							 {
								 if(thumbnailCache.diskCache != null)
								 {
									 try
									 {
										 thumbnailCache.diskCache.delete();
									 } catch (IOException e) {
										 StringWriter sw = new StringWriter();
										 PrintWriter pw = new PrintWriter(sw);
										 e.printStackTrace(pw);
										 ImageUtils.logError(BitmapDiskCache.logger,
												 BitmapDiskCache.class.getName(), null, sw.toString());
									 }
								 }
								 recreate();
								 handled = true;
							 }
						 }
					 }
				 }
			 }
			 if(!handled) {
			   scanUsbDevices();
			   // optionsMenu is null until onCreateOptionsMenu has run; in that case allSelected
			   // is left unchanged too.
			   if(optionsMenu != null) 
               {
 		          optionsMenu.findItem(R.id.action_download).setVisible(false);
		          allSelected = false;
               }
			 }

	}
	
	/**
	 * Back does nothing while the Wi-Fi dialog is active; while a USB camera is open (backAllowed
	 * false), it recreates the activity instead of leaving it.
	 */
	@Override
	public void onBackPressed() { 
		if(!wifiScanActive) 
		{
		  if(backAllowed) 
		  {
			  super.onBackPressed();
		  }
		  else 
		  {
			  recreate();
		  }
		}
	}
	
	/**
	 * The receiver is registered before scanUsbDevices, so a permission request made there can be
	 * answered, and photoGrid is found before setupGridColumns uses it. On API 23 and later
	 * without write permission, all setup waits for onRequestPermissionsResult with request code
	 * 1.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uncaught exceptions on threads that have no handler of their own go to CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		setContentView(R.layout.activity_cr2_main);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_cr2);
		// The intent and the filter use the same action string, so the permission answer reaches
		// usbPermissionReceiver.
		usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("it.fc.cr2download.USB_PERMISSION"), 0);
		usbPermissionFilter = new IntentFilter("it.fc.cr2download.USB_PERMISSION");
		if (Build.VERSION.SDK_INT >= 23 &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			permissionPending = true;
		} else {
			ImageUtils.initLogging(this);
			noFolderText = (TextView) findViewById(R.id.noCartella);
			photoGrid    = (GridView) findViewById(R.id.griglia);
			String cacheLabel = Prefs.getCacheLabel(this);
			thumbnailCache = BitmapDiskCache.getInstance(ImageUtils.getCacheDir(this, "thumbnails"),
					cacheSizeBytes(cacheLabel));
			registerReceiver(usbPermissionReceiver, usbPermissionFilter);
			scanUsbDevices();
			showProgress();
			initOkDialog();
			buildShootDialog();
			buildDownloadModeDialog();
			// Throws NumberFormatException if the numColumns resource is not an integer.
			numColumns = Integer.parseInt(getResources().getString(R.string.numColumns));
			setupGridColumns(numColumns);
			rootFolder = Prefs.getSecondaryDir(this);
			currentFolder = Prefs.getStorageDir(this);
			// The app folder is created when no root is stored or when the stored root no longer
			// exists.
			if (rootFolder == null || "".equals(rootFolder)) {
				createAppFolder(getResources().getString(R.string.folder_app_name));
			} else {
				File topDir = new File(rootFolder);
				if (!topDir.exists()) {
					createAppFolder(getResources().getString(R.string.folder_app_name));
				}
			}
			// Set before the folder load starts, since its task fills them at once.
			batchItems = new TreeMap();
			photoList = new ArrayList();
			if (!usbFound) {
				// A cache index of 0 is treated as a first run: welcome dialog, settings reset,
				// and the version saved so that the upgrade check stays quiet.
				if (Prefs.getCacheIndex(this) == 0) {
					showWelcomeDialog();
					Prefs.resetSettings(this);
					saveVersionCode();
				} else {
					checkVersionUpdate();
				}
				if (currentFolder == null || "".equals(currentFolder)) {
					currentFolder = rootFolder;
				}
				// Folder photos load only when no USB camera was found; otherwise scanUsbDevices
				// has already started the device load or a permission request.
				loadingActive = true;
				startReload();
			}
			deleteDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
			deleteDialogBuilder.setCancelable(true);
			deleteDialogBuilder.setTitle(getResources().getString(R.string.title_question_delete));
			deleteDialogBuilder.setMessage(getResources().getString(R.string.message_question_delete_all));
			deleteDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
					new PositiveClickListener(this));
			deleteDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
					new DismissClickListener(this));
			AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);
			AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
			AdBuddiz.cacheAds(this);
			// The Wi-Fi connector is built only when coarse location is granted; otherwise the
			// Wi-Fi action asks for it with request code 2.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				wifiConnector = new WifiConnectTask(this, this);
				wifiScanReceiver = new WifiScanReceiver(wifiConnector);
				wifiDialog = wifiConnector.create();
				wifiConnector.setDialog(wifiDialog);
			}
			ImageUtils.logInfo(logger, getLocalClassName(), "CR2MainActivity created!");
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) 
	{
		getMenuInflater().inflate(R.menu.cr2_main, menu);
		optionsMenu = menu;
		return true;
	}
	
	/**
	 * Closes the USB device; unless the background download service is still running, Wi-Fi goes
	 * back to the network picked in the dialog. AdBuddiz cleanup runs after super.onDestroy.
	 */
	@Override
	protected void onDestroy () 
	{
		if(mtpDevice != null) 
		{
			mtpDevice.close();
		}
		if (!DownloadBackgroundFlashAirService.isRunning()) {
			reconnectWifi();
		}
		ImageUtils.logInfo(logger, getLocalClassName(), "CR2MainActivity destroyed!");
		super.onDestroy();
		AdBuddiz.onDestroy();
	}
	
    /**
     * A new intent for the running activity clears state and reloads from the first page.
     */
    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        resetState();
        startReload();
    }
	
	/**
	 * Each action has its own if, so only the branch matching the item id does work, and the super
	 * result is always returned.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			Intent intent = new Intent(this, Cr2SettingActivity.class);
			startActivityForResult(intent, 3);
		}
		if(id == R.id.action_exit)
		{
			finish();
		}
		
		if(id == R.id.action_select_all) 
		{
		    if(selectableItems != null) 
		    {
		      if(selectableItems.size() > 0) 
		      {
		    	if(photoAdapter != null) 
		    	{
		    		Collection collectionItems = selectableItems.values();
		    		if(collectionItems != null) 
		    		{
		    			Iterator iterator = collectionItems.iterator();
		    			// Toggle: when everything is already selected, a press clears every item.
		    			// Otherwise the first six items in ascending key order are selected and
		    			// the rest cleared; with ten items, six are set and four cleared.
		    			if(allSelected) 
		    			{
		    				while (iterator.hasNext()) 
		    				{
		    					PhotoItem item2 = (PhotoItem) iterator.next();
		    					item2.selected = false;
		    				}
		    				allSelected = false;
		    			}
		    			else 
		    			{
		    				int amount = 0;
		    				while (iterator.hasNext()) 
		    				{
		    					if(amount < 6) {
		    					   PhotoItem item2 = (PhotoItem) iterator.next();
		    					   item2.selected = true;
		    					}
		    					else {
		    					   PhotoItem item2 = (PhotoItem) iterator.next();
		    					   item2.selected = false;
		    					}
		    					amount++;
		    				}
			    		    allSelected = true;
			    		    Toast.makeText(this, getResources().getString(R.string.maxSelected), Toast.LENGTH_SHORT).show();
		    			}
		    		}
	    		    photoAdapter.notifyDataSetChanged();
		    	}
		      }
		    }
		    // The download action is visible only after a select-all.
		    if(allSelected) 
			{
		        optionsMenu.findItem(R.id.action_download).setVisible(true);
			}
			else {
		        optionsMenu.findItem(R.id.action_download).setVisible(false);
			}
		}
		
		if(id == R.id.action_download) 
		{ 
			// The download action is hidden while the work starts. When the Wi-Fi dialog is
			// active, the download-mode dialog appears instead of a USB import, and the Wi-Fi flag
			// is cleared so that the next press imports over USB.
			if(!downloadRunning) {
	        optionsMenu.findItem(R.id.action_download).setVisible(false);
	        if(!wifiScanActive) {
	        MtpDevice myDevice = mtpDevice;
            showProgress();
		    ImportTask importTask = new ImportTask(this);
		    importTask.execute(new MtpDevice[] {myDevice});
	        }else {
	        	downloadModeBuilder.show();	
	        	wifiScanActive = false;
	        }
			}else {
				Toast.makeText(this, getResources().getString(R.string.dateDownloaded), Toast.LENGTH_SHORT).show();	
			}
		}
		if(id == R.id.action_search) 
		{
				// searchMode false turns off new-folder creation in the chooser;
				// FolderSelectListener receives the chosen folder.
				searchMode = false;
				DirectoryChooser dirChooser = new DirectoryChooser(this, new FolderSelectListener(this));
				dirChooser.newFolderEnabled = searchMode;
				dirChooser.showChooser(currentFolder);
			
		}
		// With no camera interface found, a dialog says so; otherwise the device load has started
		// or permission was requested, and the earlier selection is dropped.
		if(id == R.id.action_usb) {
			scanUsbDevices();
			if(!usbFound) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
				builder.setCancelable(true);
				builder.setTitle(getResources().getString(R.string.title_no_usb));
				builder.setMessage(getResources().getString(R.string.message_no_usb));
				builder.setPositiveButton(getResources().getString(R.string.ok),  new MainCloseListener(this));
				builder.show();
			}else 
			{
		          optionsMenu.findItem(R.id.action_download).setVisible(false);
		          allSelected = false;
			}
		}
		
		   if(id == R.id.action_circa) 
		   {
			  Intent intent = new Intent(this, Cr2AboutActivity.class);
			  startActivityForResult(intent, 4);
		   }
		if(id == R.id.action_forward) 
		{
			 // Moves the window one page of 96 forward, capped at totalCount; for example, pageEnd
			 // 96 and totalCount 150 give pageStart 96 and pageEnd 150. Batch and list data are
			 // cleared so that the reload fills them again.
			 pageStart = pageEnd;
			 pageEnd  += 96;
			 if(pageEnd > totalCount) 
			 {
				pageEnd = totalCount;
			 }
			 
			 if(currentFolder == null || currentFolder.equals("")) 
			 {
			    currentFolder = rootFolder;
			 }
			 batchItems.clear();
			 photoList.clear();
			 pageIndex = 0;
			 
		     startReload();
		}
		if(id == R.id.action_back) 
		{
				 // Moves back one page of 96, floored at 0; for example, pageStart 96 gives
				 // pageEnd 96 and pageStart 0, and on the first page both end up 0.
				 pageEnd   = pageStart;
				 pageStart = pageEnd - 96;
				 if(pageStart < 0) 
				 {
					pageStart = 0;
				 }
				 if(currentFolder == null || currentFolder.equals("")) 
				 {
				    currentFolder = rootFolder;
				 }
				 batchItems.clear();
				 photoList.clear();
				 pageIndex = 0;
				 
			     startReload();
		}
		
		// Switches the menu to batch mode; the adapter enters selection mode only if there are
		// batch items, otherwise only the menu changes.
		if(id == R.id.action_batch) 
		{
			   optionsMenu.findItem(R.id.action_usb).setVisible(true);
		       optionsMenu.findItem(R.id.action_shot).setVisible(false);
			   optionsMenu.findItem(R.id.action_network_wifi).setVisible(true);
			   optionsMenu.findItem(R.id.action_search).setVisible(false);
	    	   optionsMenu.findItem(R.id.action_select_batch).setVisible(true);
		       optionsMenu.findItem(R.id.action_single).setVisible(true);
		       optionsMenu.findItem(R.id.action_batch).setVisible(false);
		       optionsMenu.findItem(R.id.action_discard_batch).setVisible(false);
		       optionsMenu.findItem(R.id.action_save_batch).setVisible(false);
			   if(batchItems != null)  
			   {
			     if(batchItems.size() > 0) 
			     {
			       batchMode   = true;
			       photoAdapter.setSelectionMode(true);
			       photoAdapter.notifyDataSetChanged();
			     }
			   }
		}
		
		// Reverse of the batch action, also hiding send; with batch items present, it leaves
		// selection mode, resets both adapter flags and unselects every photo.
		if(id == R.id.action_single) 
		{
			   optionsMenu.findItem(R.id.action_usb).setVisible(true);
		       optionsMenu.findItem(R.id.action_shot).setVisible(false);
			   optionsMenu.findItem(R.id.action_network_wifi).setVisible(true);
			   optionsMenu.findItem(R.id.action_search).setVisible(true);
	    	   optionsMenu.findItem(R.id.action_select_batch).setVisible(false);
		       optionsMenu.findItem(R.id.action_single).setVisible(false);
		       optionsMenu.findItem(R.id.action_batch).setVisible(true);
		       optionsMenu.findItem(R.id.action_discard_batch).setVisible(false);
		       optionsMenu.findItem(R.id.action_save_batch).setVisible(false);
			   optionsMenu.findItem(R.id.action_sendBatch).setVisible(false);
			   if(batchItems != null)  
			   {
			     if(batchItems.size() > 0) 
			     {
			       batchMode   = false;
			       photoAdapter.setSelectionMode(false);
			       photoAdapter.setSelectAll(false);
			       photoAdapter.setDeselectAll(false);
			       photoAdapter.notifyDataSetChanged();
			       clearSelection();
			     }
			   }
		}
		
		// If any batch item is selected, the adapter is told to deselect all, otherwise to select
		// all; the two flags are always set opposite each other.
		if(id == R.id.action_select_batch) 
		{
		       if(batchItems != null)  
		        {
			       if(batchItems.size() > 0) 
			       { 		
		              Collection values = batchItems.values();
		              Iterator iter = values.iterator();
		              anySelected = false;
		              while(iter.hasNext()) 
		              {
		            	 PhotoItem photoItem = (PhotoItem) iter.next();
		            	 if(photoItem.selected) 
		            	 {
		            	   anySelected = true;
		            	}
		              }
		            if(!anySelected) 
		            {
		               photoAdapter.setSelectAll(true);
		               photoAdapter.setDeselectAll(false);
		            } 
		            else 
		            {
		               photoAdapter.setDeselectAll(true);
		               photoAdapter.setSelectAll(false);
		            }
		            photoAdapter.notifyDataSetChanged();
		        }
		      }		      	
		}	
		
	     if(id == R.id.action_discard_batch) 
	     {
	    	 deleteDialogBuilder.show();
	     }
	     
	     if(id == R.id.action_save_batch) 
	     {
	    	 // Only the JPG format is handled. Dimension index 3 opens a chooser of three sizes,
	    	 // and its listeners continue from there; any other index saves every folder at once
	    	 // through SavePhotosTask.
	    	 saveFormat = Prefs.getFormatLabel(this);
		     saveDimension = ImageUtils.dimensionSettingIndex(this);
		     if(saveFormat.equals("JPG")) 
		     {
			     if(saveDimension == 3) 
			     {
				    String[] values = new String[] {
						   getResources().getString(R.string.dim0),
						   getResources().getString(R.string.dim1),
						   getResources().getString(R.string.dim2)
					};
				    folderDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
				    folderDialogBuilder.setTitle(getResources().getString(R.string.espPhoto));
				    folderDialogBuilder.setCancelable(true);
				    int position   = 0;
				    // The preselected first size is stored now, so OK without a tap uses it.
				    saveDimension = position;
				    folderDialogBuilder.setSingleChoiceItems(values, position, new ItemClickListener(this, values));
				    folderDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new SaveSizeCancelListener(this));
				    folderDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new SaveSizeConfirmListener(this));
				    folderDialogBuilder.show();
			    }
			    else if(foldersMap != null) 
			    {
				     if(foldersMap.size() > 0) 
				     {
				        loadCollection(foldersMap.values());
				     }
			    }
			}
	     }
	     
	     // getButton returns the button only after show, so the rescan listener replaces the
	     // positive button's handler once the dialog is visible.
	     if(id == R.id.action_network_wifi) 
	     {
	    	 if(wifiConnector != null) 
	    	 {
		    	 wifiConnector.onWifiEnabled();
		    	 wifiDialog.show();
		    	 wifiScanActive = true;
		    	 Button scanButton = wifiDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		    	 scanButton.setOnClickListener(new MainRescanListener(this));		    	
	    	 }
	    	 else
			 {
				 if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				 {
					 ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
				 }
			 }
	     }
	     
	     if(id == R.id.action_shot) 
	     {
	    	 shootDialogBuilder.show();
	     }
	     
	     // Shares a file URI for every photo in every folder, selected or not, through the system
	     // chooser; nothing is sent when the list is empty.
	     if(id == R.id.action_sendBatch) 
	     {
	    	 ArrayList uriArray = new ArrayList();
	    	 Collection mapCollection = foldersMap.values();
	    	 if(mapCollection != null) {
				 for (Object aMapCollection : mapCollection) {
					 TreeMap photos = (TreeMap) aMapCollection;
					 if (photos != null && photos.size() > 0) {
						 Collection photosCollection = photos.values();
						 if (photosCollection != null && photosCollection.size() > 0) {
							 for (Object aPhotosCollection : photosCollection) {
								 PhotoItem photoItem = (PhotoItem) aPhotosCollection;
								 if (photoItem != null) {
									 File storedFile = new File(photoItem.imagePath);
									 uriArray.add(Uri.fromFile(storedFile));
								 }
							 }
						 }
					 }
				 }
	    	 }
	    	 if(uriArray != null) 
	    	 {
	    		 if(uriArray.size() > 0) 
	    		 {
		    	     Intent sendIntent = new Intent();
		    	     sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		    	     sendIntent.putParcelableArrayListExtra
		    	           (Intent.EXTRA_STREAM, uriArray);         
		    	     sendIntent.setType("image/*");
		    	     startActivity(Intent.createChooser
		    	       (sendIntent, getResources().getString(R.string.action_send_now)));
	    		 }
	    	 }
	     }
		
		return super.onOptionsItemSelected(item);
	}
    /**
     * Request 1 (write storage): when granted, it repeats the onCreate setup, with
     * MainConfirmListener and MainCancelListener on the delete dialog and no Wi-Fi connector;
     * otherwise the activity closes. Request 2 (coarse location): it builds the Wi-Fi connector
     * and opens its dialog at once, or shows a toast when refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String perms[],
                                           int[] grantResults) {
        switch (requestCode) {
			case 1:
				// Answered: onStop unregisters the receivers from now on.
				permissionPending = false;
				// An empty result array, as when the request is interrupted, also leads to finish.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					ImageUtils.initLogging(this);
					noFolderText = (TextView) findViewById(R.id.noCartella);
					photoGrid = (GridView) findViewById(R.id.griglia);
					String cacheLabel = Prefs.getCacheLabel(this);
					thumbnailCache = BitmapDiskCache.getInstance(ImageUtils.getCacheDir(this, "thumbnails"),
							cacheSizeBytes(cacheLabel));
					usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("it.fc.cr2download.USB_PERMISSION"), 0);
					usbPermissionFilter = new IntentFilter("it.fc.cr2download.USB_PERMISSION");
					registerReceiver(usbPermissionReceiver, usbPermissionFilter);
					scanUsbDevices();
					showProgress();
					initOkDialog();
					buildShootDialog();
					buildDownloadModeDialog();
					numColumns = Integer.parseInt(getResources().getString(R.string.numColumns));
					setupGridColumns(numColumns);
					rootFolder = Prefs.getSecondaryDir(this);
					currentFolder = Prefs.getStorageDir(this);
					if (rootFolder == null || "".equals(rootFolder)) {
						createAppFolder(getResources().getString(R.string.folder_app_name));
					} else {
						File topDir = new File(rootFolder);
						if (!topDir.exists()) {
							createAppFolder(getResources().getString(R.string.folder_app_name));
						}
					}
					batchItems = new TreeMap();
					photoList = new ArrayList();
					if (!usbFound) {
						if (Prefs.getCacheIndex(this) == 0) {
							showWelcomeDialog();
							Prefs.resetSettings(this);
							saveVersionCode();
						} else {
							checkVersionUpdate();
						}
						if (currentFolder == null || "".equals(currentFolder)) {
							currentFolder = rootFolder;
						}
						loadingActive = true;
						startReload();
					}
					deleteDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
					deleteDialogBuilder.setCancelable(true);
					deleteDialogBuilder.setTitle(getResources().getString(R.string.title_question_delete));
					deleteDialogBuilder.setMessage(getResources().getString(R.string.message_question_delete_all));
					deleteDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
							new MainConfirmListener(this));
					deleteDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
							new MainCancelListener(this));
					AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);
					AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
					AdBuddiz.cacheAds(this);
					ImageUtils.logInfo(logger, getLocalClassName(), "CR2MainActivity created! PERMEISSION WRITE - OK");
				} else {
					finish();
				}
				break;
			case 2:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// This path builds a WifiConnectHelper, while onCreate builds a
					// WifiConnectTask; either serves as wifiConnector.
					wifiConnector = new WifiConnectHelper(this, this);
					wifiScanReceiver = new WifiScanReceiver(wifiConnector);
					wifiDialog = wifiConnector.create();
					wifiConnector.setDialog(wifiDialog);
					ImageUtils.logInfo(logger, getLocalClassName(), "CR2MainActivity created! PERMISSION LOCATION - OK");
					wifiConnector.onWifiEnabled();
					wifiDialog.show();
					wifiScanActive = true;
					Button scanButton = wifiDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					// Set after show, since getButton has no button before the dialog is shown.
					scanButton.setOnClickListener(new MainActionListener(this));
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.no_sd_function), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

    /**
     * Registers both receivers on every resume and rereads the folders from preferences, falling
     * back to the root folder, so changes made in settings take effect.
     */
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	registerReceiver(usbPermissionReceiver, usbPermissionFilter);
    	registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    	rootFolder = Prefs.getSecondaryDir(this);
        currentFolder = Prefs.getStorageDir(this);
        if (currentFolder == null || "".equals(currentFolder)) {
            currentFolder = rootFolder;
        }

    };
    
    /**
     * Unregisters the receivers registered by onResume, except while the first permission request
     * is pending; the Wi-Fi receiver is skipped when it was never created.
     */
    @Override
    protected void onStop() 
    {
    	super.onStop();
		if(!permissionPending) 
		{
			unregisterReceiver(usbPermissionReceiver);
			if (wifiScanReceiver != null) {
				unregisterReceiver(wifiScanReceiver);
			}
		}
    };
    
    
}
