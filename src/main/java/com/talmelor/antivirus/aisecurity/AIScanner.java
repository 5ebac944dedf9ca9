/*
 * Checks installed apps against a cloud service and marks each ScanItem white, black or unknown.
 * scan notifies the optional ScanVirusProxy, runs scanOnline only when the network is up, and
 * always ends by reporting progressEnd to the ScanCallback. scanOnline hashes each app file, posts
 * the encrypted list in one request and maps the reply, keyed by file MD5, back onto the items.
 * cancel may come from another thread and stops both item loops at the next item.
 */
package com.talmelor.antivirus.aisecurity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.utils.CryptoUtil;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.util.NetUtils;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.scan.activity.ScanVirusProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIScanner {

	/**
	 * No-op base callback that the constructors substitute for null, so callback is never null
	 * inside the scanner.
	 */
	public static class ScanCallback {
		public void onProgress(float percent, int viruses) {};
	}

	/**
	 * Volatile so a cancel from another thread is seen by the loops; never reset, so a cancelled
	 * instance stays cancelled.
	 */
	volatile private boolean cancelled = false;
	private Context context = null;
	private ScanCallback callback = null;
	/**
	 * Counts black results and is never reset, so repeated scans on one instance keep adding to
	 * it.
	 */
	private int virusCount = 0;

	private ScanVirusProxy proxy = null;

	public AIScanner(Context context, ScanCallback callback)
	{
		this.context = context;
		if (callback == null)
			this.callback = new ScanCallback();
		else
			this.callback = callback;
	}
	public AIScanner(Context context, ScanCallback callback, ScanVirusProxy proxy){
		this.context = context;
		this.proxy = proxy;
		if (callback == null)
			this.callback = new ScanCallback();
		else
			this.callback = callback;
	}

	public void cancel()
	{
		this.cancelled = true;
	}

	/**
	 * Turns the four 7-hex-digit slices at offsets 0, 8, 16 and 24 into one letter each via n %
	 * 26; for a slice "000001b", n = 27 and the letter is 'b'. Uses the certificate MD5 when the
	 * file MD5 is empty, and the fixed "xxxx" suffix when the hash is shorter than 31 characters
	 * or not hex.
	 */
	private String buildVirusName(ScanItem item) {
		StringBuilder buf = new StringBuilder();
		String md5 = item.md5;
		if (md5.length() == 0)
			md5 = item.certMd5;
		try {
			for (int i = 0; i < 32;) {
				int n = Integer.parseInt(md5.substring(i, i + 7).toLowerCase(),
						16);
				buf.append((char) (n % 26 + 'a'));
				i += 8;
			}
		} catch (Exception e) {
			LogUtil.e("AIScanner", "", e);
			return "Trojan.Android.hbagent.xxxx";
		}
		return "Trojan.Android.hbagent." + buf.toString();
	}

	private void scanOnline(List<ScanItem> items, float progressStart, float progressEnd)
	{
		if (items.size() == 0) {
			callback.onProgress(progressEnd, virusCount);
			return;
		}

		JSONArray params = new JSONArray();
		PackageManager pkManager = context.getPackageManager();
		for (ScanItem item : items) {
			if (cancelled)
				return;
			// Any failure, such as a package that is no longer installed, drops that item from the
			// request, and the item then gets no cloud result.
			try {
				if (item != null) {
					PackageInfo p = pkManager.getPackageInfo(item.packageName,
							PackageManager.GET_SIGNATURES);
					item.md5 = AppUtils.getFileMd5(item.filePath);
					JSONObject m = new JSONObject();
					m.put("m", item.md5);
					m.put("p", item.packageName);
					m.put("c", item.certMd5);
					m.put("v", p.versionCode);
					m.put("s", AppUtils.getFileSize(item.filePath));  //item + 大小传云端比对
					params.put(m);
				}
			} catch (Exception e) {	}
		}

		JSONObject response = null;
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> form = new HashMap<String, String>();
		try {

			form.put("data", CryptoUtil.encryptString(params.toString()));
			String content = NetUtils.httpPost(AppConstants.URL_SCAN, headers, form);
			response = new JSONObject(content);
		} catch (Exception e) {
			LogUtil.e("AIScanner", "", e);
		}
		if (response == null) {
			callback.onProgress(progressEnd, virusCount);
			return;
		}
		// Reports 95% of the range once the reply is parsed; for a range of 0.2 to 0.6 that is 0.2
		// + 0.95 * 0.4 = 0.58.
		callback.onProgress(progressStart +  0.95f * (progressEnd  - progressStart), virusCount);

		for (ScanItem item : items) {
			if (cancelled)
				return;
			// getInt throws when the reply has no entry for this MD5 or the item is null, and the
			// item's cloudResult is then left unchanged.
			try {
				int result = response.getInt(item.md5);
				if (result == 1) {
					item.cloudResult = "white";
				} else if (result == 2) {
					item.cloudResult = "black";
					item.virusName = buildVirusName(item);
					virusCount++;
				} else {
					item.cloudResult = "unknown";
				}
			} catch (Exception e) {}
		}

		callback.onProgress(progressEnd, virusCount);
	}

	public void scan(List<ScanItem> items, float progressStart, float progressEnd)
	{

		int itemCount = items.size();

		if (proxy != null)
			proxy.ScanStart();

		Map<String, String> map = new HashMap<String, String>();
		map.put("scanDemoNumber",""+ itemCount);


		if (NetUtils.isNetworkConnected(context))
			scanOnline(items,progressStart,progressEnd);

		if (proxy != null)
			proxy.LocalScanNum(0);

		map.put("virusNumber", "" + virusCount);
		// Sent even when scanOnline already reported progressEnd, so callbacks can receive the
		// final value twice.
		callback.onProgress(progressEnd, virusCount);
	}
}
