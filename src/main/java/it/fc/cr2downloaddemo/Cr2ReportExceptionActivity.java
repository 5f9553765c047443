/*
 * Shows the crash text passed in the "error" extra and at once opens a cancelable dialog about
 * sending a report, with OK going to SendReportListener and Cancel to ReportCancelListener.
 * CrashReporter is installed as the default uncaught-exception handler here too.
 */
package it.fc.cr2downloaddemo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import it.fc.cr2downloaddemo.util.CrashReporter;

/**
 * Reporting exception details
 */
public class Cr2ReportExceptionActivity extends AppCompatActivity {

	private TextView errorView;
	String errorText;
	private AlertDialog.Builder reportDialogBuilder;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set CrashReporter as an Exception Handler
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.activity_cr2_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_cr2);
        errorView = (TextView) findViewById(R.id.error);
        // A missing extra leaves errorText null, which is then handed to the TextView as it is.
        errorText = getIntent().getStringExtra("error");
        errorView.setText(errorText);
        reportDialogBuilder = new AlertDialog.Builder(Cr2ReportExceptionActivity.this, AlertDialog.THEME_HOLO_DARK);
        reportDialogBuilder.setCancelable(true);
        reportDialogBuilder.setTitle(getResources().getString(R.string.reportALertTitle));
        reportDialogBuilder.setMessage(getResources().getString(
                R.string.reportALertMessage));
        reportDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new SendReportListener(this));
        reportDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new ReportCancelListener(this));
        reportDialogBuilder.show();
	}
}
