/*
 * Acts only while the SAFE_BROWSING preference is on. On the first change it sees while
 * IS_FIRST_VISIT_BROWSER is still set, it also posts a one-time first-visit message and clears
 * that flag. The lastUrl field is written before each scan thread starts, so a URL reported
 * repeatedly is not scanned twice in a row. Verdicts are cached in the shared BrowserManager under
 * the lowercased MD5 of the full URL. The same manager holds the domains the user chose to ignore,
 * and these are checked before any alert is sent.
 */
package com.talmelor.antivirus.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.DeviceInfo;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.util.NetUtils;
import com.talmelor.antivirus.browser.struct.UrlFlowType;
import com.talmelor.antivirus.browser.struct.UrlRecord;
import com.talmelor.antivirus.browser.struct.UrlSafeType;
import com.talmelor.antivirus.browser.struct.UrlWhiteList;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches one history provider. On each change it reads the newest non-bookmark URL and scans it
 * off the main thread: whitelist, then cache, then cloud. Malicious, non-ignored domains go to the
 * handler as MSG_SYSTEM_BROWSER or MSG_CHROME_BROWSER.
 */
public class BrowserHistoryObserver extends ContentObserver {

	private Handler handler;
	private Context context;
    private UrlFlowType flowType;
    private Uri historyUri;
    private String lastUrl = "";
    private BrowserManager browserManager = BrowserManager.getInstance();
	
	public BrowserHistoryObserver(Context context, Handler handler, Uri historyUri, UrlFlowType type) {
		super(handler);
		this.context = context;
		this.handler = handler;
		this.historyUri = historyUri;
		this.flowType = type;
	}

	/**
	 * Returning true makes changes caused by this observer itself still reach onChange.
	 */
	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
            if (AppUtils.getPreferences(context, "SAFE_BROWSING", false)) {
                if (AppUtils.getPreferences(context, "IS_FIRST_VISIT_BROWSER", true)) {
                    LogUtil.d("ObserverBrowser", "first toast | observer ");
                    Message msg = Message.obtain();
                    msg.what = AppConstants.MSG_FIRST_VISIT_BROWSER;
                    handler.sendMessage(msg);
                    // Cleared right after posting so the tip goes out once; the same key also ends
                    // MonitorService's traffic watcher loop.
                    AppUtils.setPreferences(context,"IS_FIRST_VISIT_BROWSER", false);
                }
                queryLatestUrl(historyUri);
             }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    private void queryLatestUrl(Uri historyUri) {
        Cursor cursor = null;
        try {
            String[] proj = new String[] {
                "url",
                "date"
            };
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                // The limit is appended to the sort order, so the query returns only the newest
                // non-bookmark row.
                cursor = contentResolver.query(historyUri, proj, "bookmark = 0", null,
                    "date desc limit 1");
                if (cursor != null) {
                    int nameIndex;
                    // Reads only when a row exists and url is the first result column; a missing
                    // url column throws and is caught below, and finally closes the cursor in
                    // every case.
                    if (cursor.moveToNext() && cursor.getColumnIndexOrThrow("url") == 0) {
                        nameIndex = cursor.getColumnIndex("url");
                        String url = cursor.getString(nameIndex);
                        scanUrl(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void scanUrl(String url) {
        // Since lastUrl is set before the thread starts, another change notification for the same
        // newest URL starts no second scan.
        if (!TextUtils.isEmpty(url) && !url.equals(lastUrl)) {
            try {
                lastUrl = url;
                LogUtil.d("ObserverBrowser", "scanUrl: " + url);
                UrlScanTask task = new UrlScanTask(url);
                // Each scan runs on its own thread, so the whitelist check, cache lookup and
                // network call stay off the handler's thread.
                new Thread(task).start();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class UrlScanTask implements Runnable {
        private String url;
        UrlScanTask(String url) {
            this.url = url;
        }
        @Override
        public void run() {
            LogUtil.d("ObserverBrowser", "----------- white -----------");
            if (isWhitelisted(url)) {
                return;
            }
            LogUtil.d("ObserverBrowser", "----------- recent -----------");
            if (checkRecentRecord(url)) {
                return;
            }
            LogUtil.d("ObserverBrowser", "----------- http -----------");
            cloudScan(url);
        }
    }

    /**
     * Tries the host's last two labels, then its last three: for m.news.example.com it hashes
     * example.com, then news.example.com, and looks up the lowercased MD5 among the whitelist
     * keys. A null or unparsable host gives false.
     */
    private boolean isWhitelisted(String url)
    {
        try {
            String domain = extractDomain(url);
            if (!TextUtils.isEmpty(domain)) {
                String[] domainItems = domain.split("\\.");
                int itemCount = domainItems.length;
                if (itemCount >= 2) {
                    domain = String.format("%s.%s", domainItems[itemCount - 2], domainItems[itemCount - 1]);
                    if (!TextUtils.isEmpty(domain)) {
                        String keyString = AppUtils.getStringMd5(domain).toLowerCase();
                        if (UrlWhiteList.mWhiteUrlMap.containsKey(keyString)) {
                            LogUtil.d("ObserverBrowser", domain + "|" + keyString);
                            return true;
                        }
                    }
                }
                if (itemCount >= 3) {
                    domain = String.format("%s.%s.%s", domainItems[itemCount - 3], domainItems[itemCount - 2], domainItems[itemCount - 1]);
                    if (!TextUtils.isEmpty(domain)) {
                        String keyString = AppUtils.getStringMd5(domain).toLowerCase();
                        if (UrlWhiteList.mWhiteUrlMap.containsKey(keyString)) {
                            LogUtil.d("ObserverBrowser", domain + "|" + keyString);
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean checkRecentRecord(String url)
    {
        String keyString = AppUtils.getStringMd5(url).toLowerCase();
        UrlRecord record = browserManager.getRecord(keyString);
        LogUtil.d("ObserverBrowser", "isRecentRecord: " + keyString);
        // A cached record counts only if its url field holds a 32-character hash; the verdict is
        // stored in count and compared against TYPE_BLACK.
        if (record != null && record.url != null && record.url.length() == 32) {
            if (record.count == UrlSafeType.TYPE_BLACK.getValue()) {
                LogUtil.d("ObserverBrowser", url + "| recent black");
                String domain = extractDomain(url);
                if (!isIgnored(domain)) {
                    sendDomainMessage(domain);
                }
            } else {
                LogUtil.d("ObserverBrowser", url + "| recent white");
            }
            // Any valid cached verdict, black or not, ends the scan here, so no cloud request is
            // made.
            return true;
        }
        LogUtil.d("ObserverBrowser", "recent not exist");
        return false;
    }

    private void cloudScan(String url)
    {
        // Base64 with default flags may add line breaks, and its output can contain +, / and =, so
        // the result is URL-encoded as well; if UTF-8 were unsupported, the unescaped Base64 would
        // be sent.
        String newUrl = new String(Base64.encode(url.getBytes(), 0));
        try {
            newUrl = URLEncoder.encode(newUrl, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("cookie", "token=" + DeviceInfo.getToken());
        params.put("urls", newUrl);
        params.put("version", AppUtils.getVersionName(context));
        try {
            // Offline, the URL stays unscanned and uncached, and because lastUrl already holds it,
            // it is retried only after a different URL has been seen.
            if (NetUtils.isNetworkConnected(context)) {
                String response = NetUtils.httpPost(AppConstants.URL_BROWSER_SCAN, headers, params);
                LogUtil.d("ObserverBrowser", "cloudScan: " + response);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonRoot = new JSONObject(response);
                    // A missing status or data key throws JSONException, which is caught below;
                    // results are stored only when status is positive.
                    int status = jsonRoot.getInt("status");
                    JSONArray jsonArray = jsonRoot.getJSONArray("data");
                    if (status > 0 && jsonArray != null) {
                        saveCloudResults(url, jsonArray);
                    }
                }
            } else {
                LogUtil.d("ObserverBrowser", "cloudScan: Network unavailable.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveCloudResults(String url, JSONArray jsonArray)
    {
        // Each array element becomes a record keyed by the same URL hash, with the raw URL as
        // title and the element's result as verdict; a malformed element is skipped without
        // stopping the loop.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                long now = System.currentTimeMillis();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                UrlRecord record = new UrlRecord();
                record.url = AppUtils.getStringMd5(url).toLowerCase();
                record.title = url;
                record.count = jsonObject.getInt("result");
                record.timestamp = now;
                record.lastVisited = 0;
                LogUtil.d("ObserverBrowser", "updateRecentResult: " + record.url + "|" + record.title + "|" + record.count);
                // Only a black verdict stamps lastVisited and may raise an alert; other verdicts
                // leave lastVisited at 0.
                if (record.count == UrlSafeType.TYPE_BLACK.getValue()) {
                    record.lastVisited = now;
                    String domain = extractDomain(url);
                    if (!isIgnored(domain)) {
                        sendDomainMessage(domain);
                    }
                }
                browserManager.prepareRecords();
                browserManager.addRecord(record);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendDomainMessage(String domain)
    {
        Bundle bundle = new Bundle();
        bundle.putString("domain", domain);
        Message msg = new Message();
        // Picks the message code from the observer's flow type; any other type leaves what at 0.
        switch (flowType) {
            case TYPE_BROWSER:
                msg.what = AppConstants.MSG_SYSTEM_BROWSER;
                break;
            case TYPE_CHROME:
                msg.what = AppConstants.MSG_CHROME_BROWSER;
                break;
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Returns the lowercased host, or null for an empty or malformed URL.
     */
    private String extractDomain(String url) {
        String domain = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL urlo = new URL(url);
                domain = urlo.getHost().toLowerCase();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("ObserverBrowser", "getDomain: " + domain);
        return domain;
    }
    
    /**
     * A domain is ignored when BrowserManager returns a non-empty entry for it; a null or empty
     * domain is never treated as ignored, so its alert still goes out.
     */
    private boolean isIgnored(String domain) {
        LogUtil.d("ObserverBrowser", "----------- ignore -----------");
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(browserManager.getIgnoredDomain(domain))) {
            LogUtil.d("ObserverBrowser", "isRecentRecord: " + domain + "| ignore");
            return true;
        }
        return false;
    }

}
