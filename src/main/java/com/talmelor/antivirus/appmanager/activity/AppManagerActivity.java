/*
 * Builds a three-page pager of installed apps, preinstalled apps and APK files found on storage,
 * with actions to uninstall, enable or disable, install and delete. onCreate creates the
 * AppManagerUtil first, because each page builder reads its lists from it. The same AppManagerUtil
 * later reports sizes through getAppSize, which collects them in one shared map and refreshes the
 * uninstaller and preinstalled pages. The sort order lives in two fields that the sort buttons
 * change and sortUserApps reads. After an uninstall returns, onActivityResult drops the apps that
 * are gone.
 */
package com.talmelor.antivirus.appmanager.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.appmanager.adapter.ManagerAdapter;
import com.talmelor.antivirus.appmanager.adapter.PreinstalledAdapter;
import com.talmelor.antivirus.appmanager.adapter.UninstallerAdapter;
import com.talmelor.antivirus.appmanager.adapter.ViewPagerAdapter;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.struct.AppsEnableType;
import com.talmelor.antivirus.appmanager.struct.AppsSortTag;
import com.talmelor.antivirus.appmanager.struct.AppsSortType;
import com.talmelor.antivirus.appmanager.util.AppManagerProxy;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Three pages: the user apps to uninstall, the preinstalled apps and the APK files on storage.
 */
public class AppManagerActivity extends BaseActivity implements AppManagerProxy {

	/**
	 * Request code for uninstalls started here and from UninstallerInfoDialog; onActivityResult
	 * reacts only to this one.
	 */
	public static final int REQUEST_UNINSTALL = 10;
	public static final int REQUEST_INSTALL = 11;

	private AppManagerUtil util;
	private List<AppInfo> userApps;
	private UninstallerAdapter uninstallerAdapter;
	private PreinstalledAdapter preinstalledAdapter;
	private ManagerAdapter managerAdapter;
	/**
	 * Until a sort button is tapped, the list sorts by size, largest first.
	 */
	private AppsSortTag sortTag = AppsSortTag.TYPE_SIZE;
	private AppsSortType sortType = AppsSortType.TYPE_DEST;
	/**
	 * Package name to size, filled one entry at a time by getAppSize on the main thread and handed
	 * to both adapters on every update.
	 */
	private HashMap<String, Long> sizes = new HashMap<String, Long>();

	private void sortUserApps() {
		// Sorts userApps in place, the same list the uninstaller adapter shows, so a refresh is
		// enough to show the new order.
		Collections.sort(userApps, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo a, AppInfo b) {
				int result;
				switch (sortTag) {
				case TYPE_DATE:
					result = a.getInstallDate().compareTo(b.getInstallDate());
					break;
				case TYPE_NAME:
					result = a.getAppName().compareToIgnoreCase(b.getAppName());
					break;
				// TYPE_SIZE and any other tag land here, so size is also the fallback order.
				default:
					result = Long.compare(a.getSize(), b.getSize());
					break;
				}
				// Descending negates the comparison: for sizes 5 and 9, Long.compare gives -1,
				// TYPE_DEST returns 1, and the 9 comes first.
				return sortType == AppsSortType.TYPE_ASCE ? result : -result;
			}
		});
		// The adapter is given the tag so it can mark which order is active.
		uninstallerAdapter.setSortTag(sortTag);
		uninstallerAdapter.notifyDataSetChanged();
	}

	/**
	 * A tap on the current order turns it around; a tap on another starts it descending.
	 */
	private void bindSort(View page, int id, final AppsSortTag tag) {
		page.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With size descending active, a second tap on size gives size ascending, and a
				// tap on name gives name descending.
				if (sortTag == tag) {
					sortType = sortType == AppsSortType.TYPE_DEST ? AppsSortType.TYPE_ASCE : AppsSortType.TYPE_DEST;
				} else {
					sortTag = tag;
					sortType = AppsSortType.TYPE_DEST;
				}
				sortUserApps();
			}
		});
	}

	private View buildUninstallerPage(LayoutInflater inflater) {
		View page = inflater.inflate(R.layout.am_page_uninstaller, null);
		// This list is kept in a field because sortUserApps and onActivityResult change it in
		// place.
		userApps = util.getUserApps();
		uninstallerAdapter = new UninstallerAdapter(this);
		uninstallerAdapter.setApps(userApps);
		((ListView) page.findViewById(R.id.am_uninstaller_list)).setAdapter(uninstallerAdapter);
		bindSort(page, R.id.am_sort_size, AppsSortTag.TYPE_SIZE);
		bindSort(page, R.id.am_sort_date, AppsSortTag.TYPE_DATE);
		bindSort(page, R.id.am_sort_name, AppsSortTag.TYPE_NAME);
		page.findViewById(R.id.am_uninstall_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManagerUtil.uninstallApp(AppManagerActivity.this, uninstallerAdapter.getCheckedPackageNames(), REQUEST_UNINSTALL);
			}
		});
		// Sizes arrive later through getAppSize, so the first rows show whatever size each AppInfo
		// already holds.
		util.requestUserAppSizes();
		return page;
	}

	private View buildPreinstalledPage(LayoutInflater inflater) {
		View page = inflater.inflate(R.layout.am_page_preinstalled, null);
		// Both lists are read once, and the tab listener swaps between them without querying
		// again.
		final List<AppInfo> enabled = util.getEnabledSystemApps();
		final List<AppInfo> disabled = util.getDisabledSystemApps();
		preinstalledAdapter = new PreinstalledAdapter(this);
		preinstalledAdapter.setApps(enabled);
		((ListView) page.findViewById(R.id.am_preinstalled_list)).setAdapter(preinstalledAdapter);
		final TextView enabledTab = (TextView) page.findViewById(R.id.am_preinstalled_enabled);
		final TextView disabledTab = (TextView) page.findViewById(R.id.am_preinstalled_disabled);
		enabledTab.setText(getString(R.string.am_enabled, enabled.size()));
		disabledTab.setText(getString(R.string.am_disabled, disabled.size()));
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the two tabs apart by the view tapped, since one listener serves both.
				boolean showEnabled = v == enabledTab;
				preinstalledAdapter.setApps(showEnabled ? enabled : disabled);
				// The sizes are passed again on each switch so the newly shown list gets the sizes
				// collected so far.
				preinstalledAdapter.updateSizes(sizes);
				// The action offered is the opposite of the list shown: enabled apps can be
				// disabled, disabled apps can be enabled.
				preinstalledAdapter.setEnableType(showEnabled ? AppsEnableType.TYPE_DISABLE : AppsEnableType.TYPE_ENABLE);
				preinstalledAdapter.notifyDataSetChanged();
			}
		};
		enabledTab.setOnClickListener(tabListener);
		disabledTab.setOnClickListener(tabListener);
		util.requestEnabledSystemAppSizes();
		util.requestDisabledSystemAppSizes();
		return page;
	}

	private View buildApkPage(LayoutInflater inflater) {
		View page = inflater.inflate(R.layout.am_page_apk, null);
		List<AppInfo> installed = new ArrayList<AppInfo>();
		List<AppInfo> notInstalled = new ArrayList<AppInfo>();
		// isSystem() decides the group: true goes to the installed group and false to the
		// not-installed group.
		for (AppInfo apk : util.getSdcardApps()) {
			(apk.isSystem() ? installed : notInstalled).add(apk);
		}
		managerAdapter = new ManagerAdapter(this);
		managerAdapter.setInstalledApps(installed);
		managerAdapter.setUninstalledApps(notInstalled);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.am_apk_list);
		// A null indicator hides the default expand arrow on the groups.
		list.setGroupIndicator(null);
		list.setAdapter(managerAdapter);
		page.findViewById(R.id.am_apk_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each selected file is deleted before the rows go, so rows and files change
				// together.
				for (AppInfo apk : managerAdapter.getSelectedApps()) {
					AppManagerUtil.DeleteFile(AppManagerActivity.this, apk.getFilePath());
				}
				managerAdapter.removeSelectedApps();
			}
		});
		page.findViewById(R.id.am_apk_install).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> paths = new ArrayList<String>();
				for (AppInfo apk : managerAdapter.getSelectedApps()) {
					paths.add(apk.getFilePath());
				}
				AppManagerUtil.InstallApp(AppManagerActivity.this, paths, REQUEST_INSTALL);
				// After an install is started the selection is cleared but the rows stay, because
				// the files remain on storage.
				managerAdapter.clearSelection();
			}
		});
		return page;
	}

	/**
	 * Called by ManagerInfoDialog once it deleted an APK file.
	 */
	public void removeApk(AppInfo apk) {
		// The current selection is dropped and only this APK is added before removeSelectedApps
		// runs.
		managerAdapter.clearSelection();
		managerAdapter.getSelectedApps().add(apk);
		managerAdapter.removeSelectedApps();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manager);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_app_manager));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created before any page is built, with this activity passed as the proxy that receives
		// sizes.
		util = new AppManagerUtil(this, this);
		LayoutInflater inflater = getLayoutInflater();
		List<View> pages = new ArrayList<View>();
		pages.add(buildUninstallerPage(inflater));
		pages.add(buildPreinstalledPage(inflater));
		pages.add(buildApkPage(inflater));
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.am_tab_uninstaller));
		titles.add(getString(R.string.am_tab_preinstalled));
		titles.add(getString(R.string.am_tab_apk));
		// Pages and titles are added in the same order, so the tab at each position names its
		// page.
		ViewPager pager = (ViewPager) findViewById(R.id.am_view_pager);
		pager.setAdapter(new ViewPagerAdapter(titles, pages));
		((TabLayout) findViewById(R.id.am_tab_layout)).setupWithViewPager(pager);
	}

	@Override
	public void getAppSize(final String packageName, final long size) {
		// A size may be reported off the main thread, so the map and the adapters are only touched
		// inside this runnable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sizes.put(packageName, size);
				uninstallerAdapter.updateSizes(sizes);
				// Every size that arrives sorts the list again, which keeps the size order right
				// while sizes are still coming in.
				sortUserApps();
				preinstalledAdapter.updateSizes(sizes);
				preinstalledAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every app is checked again whatever resultCode says, so a batch where only some
		// uninstalls went through is still shown correctly.
		if (requestCode == REQUEST_UNINSTALL) {
			// Iterator.remove is needed here, because removing from userApps directly while
			// looping would throw ConcurrentModificationException.
			for (Iterator<AppInfo> apps = userApps.iterator(); apps.hasNext(); ) {
				try {
					// NameNotFoundException means the package is no longer installed, so only
					// those entries are dropped.
					getPackageManager().getPackageInfo(apps.next().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					apps.remove();
				}
			}
			uninstallerAdapter.notifyDataSetChanged();
		}
	}
}
