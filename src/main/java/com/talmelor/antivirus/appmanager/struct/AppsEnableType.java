/*
 * Two states, enabled or disabled, for app lists.
 */
package com.talmelor.antivirus.appmanager.struct;

public enum AppsEnableType {
	TYPE_ENABLE,
	TYPE_DISABLE,
}
