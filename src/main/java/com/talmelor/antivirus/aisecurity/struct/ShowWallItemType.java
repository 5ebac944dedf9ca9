/*
 * Item kinds for the show wall, one constant per listed feature.
 */
package com.talmelor.antivirus.aisecurity.struct;

public enum ShowWallItemType {
	BOOST,
	DEEP_CLEAN,
	APP_LOCK,
	WIFI,
	BROWSER,
}
