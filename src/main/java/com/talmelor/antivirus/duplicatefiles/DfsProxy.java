/*
 * Callback contract for a file walker: one method per file category, each given the classified
 * file, plus a single completion signal once the walk ends.
 */
package com.talmelor.antivirus.duplicatefiles;

import java.io.File;

public interface DfsProxy {
	
	public void ScanVideoCallBack(File file);
	
	public void ScanOtherCallBack(File file);
	
	public void ScanImageCallBack(File file);
	
	public void ScanFileDone();
	
	public void ScanDocumentCallBack(File file);
	
	public void ScanAudioCallBack(File file);
	
	public void ScanThumbCallBack(File file);
	
	public void ScanApkCallBack(File file);
	
	public void ScanTempCallBack(File file);
}
