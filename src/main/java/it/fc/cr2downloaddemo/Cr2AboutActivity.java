/*
 * About screen that installs CrashReporter as the default uncaught-exception handler before
 * anything else runs, then shows its layout with the app icon in the action bar. It wires the
 * aboutApp row to AboutDialogListener and the aboutInfo row to ShowAboutListener.
 */
package it.fc.cr2downloaddemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import it.fc.cr2downloaddemo.util.CrashReporter;

/**
 * About screen: each of its two rows opens a dialog when tapped.
 */
public class Cr2AboutActivity extends AppCompatActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set CrashReporter as an Exception Handler
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.activity_cr2_about);
        // getSupportActionBar returns null when the theme has no action bar, so these two calls
        // need an action-bar theme.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_cr2);
        findViewById(R.id.aboutApp).setOnClickListener(new AboutDialogListener(this));
        findViewById(R.id.aboutInfo).setOnClickListener(new ShowAboutListener(this));
	}
}
