/*
 * Callbacks by which a scan item is queued for deletion or removed at once.
 */
package com.talmelor.antivirus.fullscan.adapter;

import com.talmelor.antivirus.fullscan.model.FullScanItem;

public interface FullScanAdapterProxy {
	
	public void notifyDelete(FullScanItem item);
	
	public void notifyRecord(FullScanItem item);

}
