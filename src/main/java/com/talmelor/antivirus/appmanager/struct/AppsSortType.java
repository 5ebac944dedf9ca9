/*
 * Sort direction values, plus one for no sorting.
 */
package com.talmelor.antivirus.appmanager.struct;

public enum AppsSortType {
	TYPE_DEST,
	TYPE_ASCE,
	TYPE_NULL,
}
