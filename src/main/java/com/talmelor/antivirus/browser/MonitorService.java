/*
 * Background service that watches for browser use and turns scan results into on-screen alerts.
 * Below API 23 it registers a BrowserHistoryObserver for each of the stock browser's and Chrome's
 * history providers. From API 23 on it instead samples those two apps' byte counts on a worker
 * thread to detect the first visit. Both paths post to one AlertHandler on the main looper, which
 * shows the first-visit toast or a system-alert dialog for a flagged domain. onDestroy must undo
 * whichever path onCreate chose.
 */
package com.talmelor.antivirus.browser;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.browser.traffic.TrafficStats;
import com.talmelor.antivirus.browser.dialog.UrlSelectDialog;
import com.talmelor.antivirus.browser.struct.UrlFlowType;

import java.util.List;

public class MonitorService extends Service {
	private BrowserHistoryObserver browserObserver;
	private BrowserHistoryObserver chromeObserver;
	
	private Uri browserHistoryUri = Uri.parse("content://browser/bookmarks");
	private Uri chromeHistoryUri = Uri.parse("content://com.android.chrome.browser/history");
	
    private BrowserManager browserManager = BrowserManager.getInstance();
    private int chromeUid;
    private int browserUid;
    private long browserTraffic;
    private long chromeTraffic;

    private AlertHandler handler;
	private Context context;
    private Thread trafficWatcher;

    public MonitorService() {
        LogUtil.d("MonitorService", "MonitorService");
    }

    private void registerObservers() {
		try {
			// Only Chrome's registration includes descendant URIs, so changes under child paths of
			// its history URI also arrive; the stock browser observer sees only its exact URI.
			context.getContentResolver().registerContentObserver(browserHistoryUri, false, browserObserver);
            context.getContentResolver().registerContentObserver(chromeHistoryUri, true, chromeObserver);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void unregisterObservers() {
		try {
			context.getContentResolver().unregisterContentObserver(browserObserver);
			context.getContentResolver().unregisterContentObserver(chromeObserver);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * TYPE_SYSTEM_ALERT lets a dialog built from the service context appear over other apps, since
	 * a service has no activity window.
	 */
	private void showUrlDialog(final String domain) {
		LogUtil.d("ObserverBrowser", "showDialog");
		try{
			UrlSelectDialog dop = new UrlSelectDialog(context);
            dop.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dop.setPositiveListener(new DialogInterface.OnClickListener() {   
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.d("ObserverBrowser", "update ignore");
                    // Once the domain is ignored, isIgnored returns true for it in the observer,
                    // so later flagged visits raise no dialog; the negative button only closes the
                    // dialog.
                    browserManager.updateIgnoredDomain(domain);
				}  
			});
			dop.setNegativeListener(null);
			dop.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the handler and the registration helpers read context.
        context = this;

        // The main looper puts toasts and dialogs on the UI thread, although messages come from
        // scan and watcher threads.
        handler = new AlertHandler(Looper.getMainLooper());

        BrowserManager.getInstance();
        // below API 23 the history providers are observed, otherwise browser traffic is polled
        if (Build.VERSION.SDK_INT < 23) {
            browserObserver = new BrowserHistoryObserver(this, handler, browserHistoryUri, UrlFlowType.TYPE_BROWSER);
            chromeObserver = new BrowserHistoryObserver(this, handler, chromeHistoryUri, UrlFlowType.TYPE_CHROME);
            registerObservers();
        }
        else {
            // Must run before the watcher starts, since it supplies the uids and the baseline byte
            // counts the watcher compares against.
            collectBrowserUids();
            LogUtil.d("MonitorService", "" + browserUid + "," + browserTraffic + "|" + chromeUid + "," + chromeTraffic);
            trafficWatcher = new Thread(new TrafficWatcher());
            trafficWatcher.start();
        }    
	}

    /**
     * Samples every 3 s while SAFE_BROWSING is on and the first visit is still pending. A uid of 0
     * means the package was not found and is skipped. The thread ends once the first visit has
     * been shown, here or elsewhere, or when onDestroy interrupts it.
     */
    private class TrafficWatcher implements Runnable {
        @Override
        public void run() {
            // Starting from the counts taken in collectBrowserUids means any traffic since the
            // service started counts as a visit.
            long lastBrowserTraffic = browserTraffic;
            long lastChromeTraffic = chromeTraffic;
            while (AppUtils.getPreferences(context, "IS_FIRST_VISIT_BROWSER", true)) {
                if (AppUtils.getPreferences(context, "SAFE_BROWSING", false)) {
                    if (browserUid > 0) {
                        long newBrowserTraffic = TrafficStats.getTotalBytesManual(browserUid);
                        // Any change in the byte count, up or down, counts as a visit; otherwise
                        // the new reading becomes the baseline for the next 3-second sample.
                        if (Math.abs(newBrowserTraffic - lastBrowserTraffic) > 0) {
                            notifyFirstVisit();
                            break;
                        } else {
                            lastBrowserTraffic = newBrowserTraffic;
                        }
                    }
                    if (chromeUid > 0) {
                        long newChromeTraffic = TrafficStats.getTotalBytesManual(chromeUid);
                        if (Math.abs(newChromeTraffic - lastChromeTraffic) > 0) {
                            notifyFirstVisit();
                            break;
                        } else {
                            lastChromeTraffic = newChromeTraffic;
                        }
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        private void notifyFirstVisit() {
            LogUtil.d("MonitorService", "first toast | uid ");
            Message msg = Message.obtain();
            msg.what = AlertHandler.URL_TOAST_FIRST;
            handler.sendMessage(msg);
            // Clearing the shared flag ends this loop and also stops BrowserHistoryObserver from
            // sending its own first-visit message.
            AppUtils.setPreferences(context,"IS_FIRST_VISIT_BROWSER", false);
        }
    }

    private class AlertHandler extends Handler {
        /**
         * Aliases of the AppConstants codes, so messages from the observers and from the watcher
         * reach the same switch.
         */
        static final int URL_TOAST_FIRST = AppConstants.MSG_FIRST_VISIT_BROWSER;
        static final int URL_ALERT_BROWSER = AppConstants.MSG_SYSTEM_BROWSER;
        static final int URL_ALERT_CHROME = AppConstants.MSG_CHROME_BROWSER;

        AlertHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            String domain;
            switch(msg.what) {
                case URL_TOAST_FIRST:
                    Toast.makeText(context, context.getResources().getString(R.string.url_first_tip), Toast.LENGTH_LONG).show();
                    break;
                // Stock browser and Chrome alerts are handled identically; codes not listed here
                // are ignored.
                case URL_ALERT_BROWSER:
                    bundle = msg.getData();
                    domain = bundle.getString("domain");
                    showUrlDialog(domain);
                    break;
                case URL_ALERT_CHROME:
                    bundle = msg.getData();
                    domain = bundle.getString("domain");
                    showUrlDialog(domain);
                    break;
            }
        }
    }

	@Override
	public void onDestroy() {
	    // Same API check as onCreate: observers exist only below 23, the traffic watcher from 23 on.
	    if (Build.VERSION.SDK_INT < 23) {
            unregisterObservers();
	    } else {
            trafficWatcher.interrupt();
	    }

        BrowserManager.Uninit();
		super.onDestroy();
	}

    private void collectBrowserUids() {
        try {
            List<PackageInfo> packageList = getPackageManager().getInstalledPackages(
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
            for(PackageInfo item : packageList) {
                // Considers only packages that request INTERNET, and of those only the stock
                // browser and Chrome package names; each match records its uid and current byte
                // count as the baseline.
                String[] permissions = item.requestedPermissions;
                if (permissions == null || permissions.length <= 0) {
                    continue;
                }
                for(String permission : permissions) {
                    if (android.Manifest.permission.INTERNET.equals(permission)) {
                        if (item.packageName.equals("com.android.browser")) {
                            browserUid = item.applicationInfo.uid;
                            browserTraffic = TrafficStats.getTotalBytesManual(browserUid);
                        }
                        if (item.packageName.equals("com.android.chrome")) {
                            chromeUid = item.applicationInfo.uid;
                            chromeTraffic = TrafficStats.getTotalBytesManual(chromeUid);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
