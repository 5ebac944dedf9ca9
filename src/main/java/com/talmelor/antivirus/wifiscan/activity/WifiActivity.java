/*
 * Reads the Wi-Fi connection once in onCreate and finds the connected network's entry in the
 * latest scan results. It names that network's security with the static security helper and shows
 * safe or unsafe. It then stores the network name and the check time in preferences. getSsid is
 * shared with WifiReceiver for its notification title.
 */
package com.talmelor.antivirus.wifiscan.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;

/**
 * Wi-Fi security: the connected network and its security, from the system's scan results. Open
 * and WEP networks are unsafe; WPA, WPA2 and WPA3 ones are safe.
 */
public class WifiActivity extends BaseActivity {

	/**
	 * The connected network's name, without the quotes the system puts around it.
	 */
	public static String getSsid(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wifi.getConnectionInfo() == null ? "" : wifi.getConnectionInfo().getSSID();
		// Strips quotes so the name compares equal to ScanResult.SSID, which carries none.
		return ssid == null ? "" : ssid.replace("\"", "");
	}

	/**
	 * The security named in the scan result's capabilities, such as "[WPA2-PSK-CCMP][ESS]".
	 */
	static String security(String capabilities) {
		// WPA3 and WPA2 are tried before WPA because each contains it; for "[WPA2-PSK-CCMP][ESS]"
		// the loop returns WPA2.
		for (String kind : new String[] { "WPA3", "WPA2", "WPA", "WEP" }) {
			if (capabilities.contains(kind)) return kind;
		}
		// Capabilities naming only SAE or RSN still map to WPA3 or WPA2, while "[ESS]" alone gives
		// Open.
		return capabilities.contains("SAE") ? "WPA3" : capabilities.contains("RSN") ? "WPA2" : "Open";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_wifi_security));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView name = (TextView) findViewById(R.id.wifi_name);
		TextView securityText = (TextView) findViewById(R.id.wifi_security);
		TextView verdict = (TextView) findViewById(R.id.wifi_verdict);
		ImageView icon = (ImageView) findViewById(R.id.wifi_icon);
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Without a connection it shows the alert and returns before anything is stored.
		if (info == null || !info.isConnected()) {
			verdict.setText(R.string.wifi_not_connected);
			icon.setImageResource(R.drawable.icon_alert);
			return;
		}
		String ssid = getSsid(this);
		// Stays Open when no scan result matches the name; when several match, the last one wins.
		String security = "Open";
		for (ScanResult result : ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getScanResults()) {
			if (ssid.equals(result.SSID)) {
				security = security(result.capabilities);
			}
		}
		// WPA, WPA2 and WPA3 all start with WPA, while WEP and Open do not.
		boolean safe = security.startsWith("WPA");
		name.setText(ssid);
		securityText.setText(getString(R.string.wifi_security, security));
		verdict.setText(safe ? R.string.wifi_safe : R.string.wifi_unsafe);
		icon.setImageResource(safe ? R.drawable.icon_safe : R.drawable.icon_danger);
		AppUtils.setPreferences(this, "WIFI_LAST_NAME", ssid);
		AppUtils.setPreferences(this, "WIFI_LAST_TIME", String.valueOf(System.currentTimeMillis()));
	}
}
