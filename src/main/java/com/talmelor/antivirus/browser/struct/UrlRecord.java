/*
 * Plain data holder for a URL and its title, with times and count starting at zero.
 */
package com.talmelor.antivirus.browser.struct;

public class UrlRecord {
	public String title;
    public String url;
    public long timestamp = 0;
    public int count = 0;
    public long lastVisited = 0;
}
