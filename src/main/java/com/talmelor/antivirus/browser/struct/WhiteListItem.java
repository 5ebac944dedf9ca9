/*
 * One white list entry. The adapter shows entries and removes them by their url.
 */
package com.talmelor.antivirus.browser.struct;

public class WhiteListItem {
    public String title;
    public String url;
    public long addedTime = 0;
    public int count = 0;
}
