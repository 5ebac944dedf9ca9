/*
 * AppScanner hands it to AIScanner and calls ScanAppDone itself; ScanVirusActivity maps the calls
 * to progress steps.
 */
package com.talmelor.antivirus.scan.activity;

/**
 * Progress callbacks of a virus scan. They arrive on the scanning thread.
 */
public interface ScanVirusProxy {

	void ScanStart();

	void ScanFileDone(String path);

	void ScanAppDone();

	void LocalScanNum(int num);
}
