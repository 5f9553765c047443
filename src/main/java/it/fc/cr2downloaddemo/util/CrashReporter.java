/*
 * Turns any uncaught exception into a crash report. The stack trace is logged and joined with
 * device and firmware fields from Build into one text. That text goes to
 * Cr2ReportExceptionActivity as the "error" extra, and then the current process is killed. It must
 * be installed as a thread's uncaught exception handler, with an activity that can still start
 * other activities.
 */
package it.fc.cr2downloaddemo.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import it.fc.cr2downloaddemo.Cr2ReportExceptionActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Generate a report when an exception occurs.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
  private final String newline = "\n";
  /** Reference to the activity in which crash occurred. */
  private final Activity activity;
  private org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(CrashReporter.class);

  /**
   * Constructor by initializing the activity reference.
   */
  public CrashReporter(Activity activity) {
    super();
    this.activity = activity;
  }

  public void uncaughtException(Thread thread, Throwable exception) {
    final StringWriter result = new StringWriter();
    final PrintWriter printWriter = new PrintWriter(result);
    exception.printStackTrace(printWriter);
    String stacktrace = result.toString();
    String brand = Build.BRAND;
    String device = Build.DEVICE;
    String model = Build.MODEL;
    String id = Build.ID;
    String product = Build.PRODUCT;
    String sdk = Build.VERSION.SDK;
    String release = Build.VERSION.RELEASE;
    String incremental = Build.VERSION.INCREMENTAL;
    logger.error(result.toString());
    Intent intent = new Intent(activity, Cr2ReportExceptionActivity.class);
    intent.putExtra("error", "************ CAUSE OF ERROR ************\n\n" + stacktrace + newline + "************ DEVICE INFORMATION ***********\n" + "Brand: " + brand + newline + "Device: " + device + newline + "Model: " + model + newline + "Id: " + id + newline + "Product: " + product + newline + newline + "************ FIRMWARE ************\n" + "SDK: " + sdk + newline + "Release: " + release + newline + "Incremental: " + incremental + newline);
    // NEW_TASK together with CLEAR_TASK clears any existing task of the report activity and starts
    // it as the root of a new one, so the crashed screens are not kept beneath it.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
    // The process is ended right after startActivity returns; System.exit follows as a second way
    // to stop the VM, with status 10.
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(10);
  }
}
