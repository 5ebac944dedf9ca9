package com.talmelor.antivirus.browser;

import com.talmelor.antivirus.browser.struct.UrlRecord;
import com.talmelor.antivirus.browser.struct.WhiteListItem;

import java.util.ArrayList;
import java.util.List;

public class BrowserManager {

	private static volatile BrowserManager instance = null;

	public static synchronized BrowserManager getInstance() {
		if (instance == null) {
			instance = new BrowserManager();
		}
		return instance;
	}

	public static synchronized void Uninit() {
		instance = null;
	}

	public UrlRecord getRecord(String urlMd5) {
		return null;
	}

	public void prepareRecords() {
	}

	public void addRecord(UrlRecord record) {
	}

	public String getIgnoredDomain(String domain) {
		return "";
	}

	public void updateIgnoredDomain(String domain) {
	}

	public List<WhiteListItem> getWhiteList() {
		return new ArrayList<WhiteListItem>();
	}

	public void removeFromWhiteList(String url) {
	}
}
