/*
 * Two selection states used by app list views.
 */
package com.talmelor.antivirus.appmanager.struct;

public enum AppsSelectType {
	TYPE_SELECT,
	TYPE_SELECTED,
}
