/*
 * Keys for sorting apps by size, date or name.
 */
package com.talmelor.antivirus.appmanager.struct;

public enum AppsSortTag {
	TYPE_SIZE,
	TYPE_DATE,
	TYPE_NAME,
}
