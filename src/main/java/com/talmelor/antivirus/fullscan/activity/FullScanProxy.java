/*
 * Callbacks FullScanActivity implements to update its header color, button, groups and file count.
 */
package com.talmelor.antivirus.fullscan.activity;

public interface FullScanProxy {
    public void checkContain(boolean contain);
    public void checkButton(int state);
	public void groupExpand();
	void ScanFileDone(String path);
}
