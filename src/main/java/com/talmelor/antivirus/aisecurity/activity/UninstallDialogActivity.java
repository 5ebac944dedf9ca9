/*
 * Dialog-style screen that reports how much space a removal freed. The total arrives as a string
 * extra, is formatted into a localized HTML message and shown in the size text. A later intent to
 * the running instance repeats the same step through onNewIntent.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.aisecurity.service.RemoveService;

public class UninstallDialogActivity extends BaseActivity {

    private TextView sizeText = null;

    private void loadBanner(Context context, LinearLayout layout) {
        // Intentionally empty: no banner is loaded into the layout.
    }

    /**
     * Parses the extra as a long, turns it into readable size text with SizeFormatter and places
     * that into the localized format string. Any failure is caught: with no extras the text is
     * cleared, while a non-numeric extra leaves the raw string, which is then shown as HTML.
     */
    private boolean showRemovedSize(Intent intent) {
        boolean result = true;
        String removeSize = null;
        try {
            Bundle bundle = intent.getExtras();
            removeSize = bundle.getString(RemoveService.REMOVE_TOTAL_SIZE);
            LogUtil.e(removeSize);
            String string = this.getResources().getString(R.string.remove_use_detail);
            removeSize = String.format(string, SizeFormatter.makeSizeToString(Long.valueOf(removeSize)));
            LogUtil.e(removeSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(removeSize != null) {
            sizeText.setText(Html.fromHtml(removeSize));
        } else {
            sizeText.setText("");
        }
        loadBanner(this, (LinearLayout) findViewById(R.id.uninstall_ad));
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_uninstall_dialog);
        // Touches outside the dialog do not dismiss it, so it closes through the close icon or
        // Back rather than a stray tap.
        setFinishOnTouchOutside(false);

        sizeText = (TextView)findViewById(R.id.uninstall_size);

        ImageView closeButton = (ImageView)findViewById(R.id.uninstall_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean result = showRemovedSize(getIntent());
        if(!result) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showRemovedSize(intent);
    }
}
