package it.fc.cr2downloaddemo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import it.fc.cr2downloaddemo.R;

public abstract class AboutDialog  extends AlertDialog.Builder
{
    private String[] descriptions;
    private String[] changeLogEntries;

    public AboutDialog(final Context context) 
    {
        // THEME_HOLO_DARK gives a dark background, against which the white and gray text below is
        // drawn.
        super(context, AlertDialog.THEME_HOLO_DARK);

        //property for title
        LinearLayout aboutTextLayout = new LinearLayout(context);
        aboutTextLayout.setOrientation(LinearLayout.VERTICAL);
        aboutTextLayout.setGravity(Gravity.RIGHT);
        
        LinearLayout aboutLayoutFull = new LinearLayout(context);
        aboutLayoutFull.setOrientation(LinearLayout.VERTICAL);

        TextView aboutTitle = new TextView(context);
        LayoutParams paramsTextTitles =
            new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        aboutTitle.setLayoutParams(paramsTextTitles);
        aboutTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
        // Colour and size are set after setTextAppearance because that call overwrites both;
        // reversing the order would restore the Large appearance's values.
        aboutTitle.setTextColor(context.getResources().getColor(android.R.color.white));  
        aboutTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        aboutTitle.setText(
            context.getResources().getString(R.string.alertFirstInstallationTitle) 
            + " " + 
            ImageUtils.getAppVersion(context) + " " +
            context.getResources().getString(R.string.changeLog2Date));  
        // setTextSize takes scaled pixels, while setPadding below takes raw pixels; the 00
        // literals are plain zero.
        aboutTitle.setTextSize(14);
        aboutTitle.setPadding(00, 10, 00, 10);
        aboutTextLayout.addView(aboutTitle);

        //property for all text
        TextView aboutText = new TextView(context);
        LayoutParams paramsText =
            new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        aboutText.setLayoutParams(paramsText);
        aboutText.setTextAppearance(context, android.R.style.TextAppearance_Large);  
        aboutText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        aboutText.setText(context.getResources().getString(R.string.copyright));  
        aboutText.setTextColor(Color.WHITE);  
        aboutText.setTextSize(14);
        aboutText.setPadding(10, 20, 00, 10);
        aboutLayoutFull.addView(aboutText);
        
        //now add Description
        this.descriptions = context.getResources().getStringArray(R.array.description);

        int counterTextView = 0;
        if ( this.descriptions != null && this.descriptions.length > 0){
            while (this.descriptions.length > counterTextView){
                TextView aboutTextDescription = new TextView(context);
                LayoutParams paramsTextDescription =
                    new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                aboutTextDescription.setLayoutParams(paramsTextDescription);
                aboutTextDescription.setTextAppearance(context, android.R.style.TextAppearance_Large);  
                aboutTextDescription.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                aboutTextDescription.setText(this.descriptions[counterTextView]);
                aboutTextDescription.setTextColor(Color.GRAY);  
                aboutTextDescription.setTextSize(12);
                aboutTextDescription.setPadding(10, 20, 10, 10);
                aboutLayoutFull.addView(aboutTextDescription);
                
                counterTextView++;
            }
        }
        
        //now add ChangeLogs
        ListView changeLog = new ListView(context);
        this.changeLogEntries = context.getResources().getStringArray(R.array.changeLogNewVersion);
        // simple_list_item_1 with text1 shows each change log string as one row, in the order of
        // the resource array.
        ArrayAdapter<String> listAdapter = 
            new ArrayAdapter<String>(
                context, 
                android.R.layout.simple_list_item_1,
                android.R.id.text1, 
                this.changeLogEntries);
        changeLog.setAdapter(listAdapter);
        aboutLayoutFull.addView(changeLog);
        
        
        // The title layout replaces the builder's standard title, and the full layout becomes the
        // dialog body.
        this.setCustomTitle(aboutTextLayout);
        this.setView(aboutLayoutFull);

        this.setPositiveButton(context.getResources().getString(R.string.ok), new DismissClickListener(this));
        // Cancelable lets the back key close the dialog as well as the button.
        this.setCancelable(true);

    }
}
