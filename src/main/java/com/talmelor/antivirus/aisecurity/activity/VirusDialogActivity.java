/*
 * Dialog that warns about apps flagged as threats, built from the stored scan records queried with
 * the "black" tag. loadThreats fills the views for either one app or several and points the action
 * button at the matching listener. In the single case it stores the package name that the
 * uninstall listener later reads. If nothing usable is found on creation the dialog closes at
 * once; a later intent reloads the records into the open dialog.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.scan.activity.DangerActivity;

import java.util.List;

public class VirusDialogActivity extends BaseActivity {

    /**
     * Set only in the single-threat branch and read by uninstallClickListener to build the
     * uninstall request.
     */
    private String virusPackage = null;
    private TextView labelText = null;
    private TextView virusNameText = null;
    private TextView cancelText = null;
    private TextView uninstallText = null;
    private ImageView iconView = null;

    /**
     * Used when several threats are listed. It opens the danger screen with SINGLE_TOP, so an
     * instance already on top receives the intent instead of a second copy, then closes the
     * dialog; a failed start is logged and the dialog still closes.
     */
    private View.OnClickListener dangerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(VirusDialogActivity.this, DangerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    };

    private View.OnClickListener uninstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A package URI with ACTION_DELETE asks the system to show its uninstall prompt for
            // that app.
            Uri packageURI = Uri.parse("package:" + virusPackage);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
            finish();
        }
    };

    /**
     * Returns false for an empty result or for a single record with a missing or empty package
     * name. Otherwise, three records for example show the threats string formatted with 3 and the
     * danger icon, while one record shows its own label, virus name and icon.
     */
    private boolean loadThreats(Intent intent) {
        boolean result = true;
        List<ScanItem> items = DatabaseManager.getInstance().recordDao.query("black");
        if(items.size() <= 0) {
            result = false;
        } else {
            if(items.size() == 1) {
                ScanItem scanItem = items.get(0);
                if(scanItem != null && scanItem.packageName != null && !scanItem.packageName.equals("")) {
                    labelText.setText(scanItem.label);
                    // Made visible explicitly because the multi-threat branch may have hidden it
                    // on an earlier load.
                    virusNameText.setVisibility(View.VISIBLE);
                    virusNameText.setText(scanItem.virusName);
                    iconView.setBackground(scanItem.icon);
                    virusPackage = scanItem.packageName;
                    uninstallText.setOnClickListener(uninstallClickListener);
                } else {
                    result = false;
                }
            } else {
                labelText.setText(String.format(getResources().getString(R.string.antivirus_dialog_threats), items.size()));
                virusNameText.setVisibility(View.GONE);
                iconView.setBackgroundResource(R.drawable.icon_danger);
                // setOnClickListener replaces any previous listener, so the button follows the
                // latest load.
                uninstallText.setOnClickListener(dangerClickListener);
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_virus_dialog);

        labelText = (TextView)findViewById(R.id.text_label);
        virusNameText = (TextView)findViewById(R.id.text_virus_name);
        cancelText = (TextView)findViewById(R.id.text_cancel);
        uninstallText = (TextView)findViewById(R.id.text_uninstall);
        iconView = (ImageView)findViewById(R.id.image_icon);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean result = loadThreats(getIntent());
        if(!result) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadThreats(intent);
    }
}
