/*
 * Holds widely used domains that safe browsing never checks, keyed by the lower-case md5 of each
 * domain.
 */
package com.talmelor.antivirus.browser.struct;

import com.talmelor.antivirus.aisecurity.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Widely used domains that safe browsing never checks, keyed by the lower-case md5 of the domain.
 */
public class UrlWhiteList {

	private static final String[] DOMAINS = { "google.com", "youtube.com", "facebook.com", "wikipedia.org",
			"amazon.com", "twitter.com", "instagram.com", "yahoo.com", "bing.com", "linkedin.com", "apple.com",
			"microsoft.com", "netflix.com", "reddit.com", "whatsapp.com" };

	public static final Map<String, String> mWhiteUrlMap = new HashMap<String, String>();

	static {
		for (String domain : DOMAINS) {
			// Lower-casing the hash makes lookups match keys written in lower case elsewhere,
			// whatever case getStringMd5 returns.
			mWhiteUrlMap.put(AppUtils.getStringMd5(domain).toLowerCase(), domain);
		}
	}
}
