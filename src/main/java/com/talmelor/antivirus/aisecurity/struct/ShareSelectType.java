/*
 * The kinds of share picker; TYPE_FRIEND is the only constant.
 */
package com.talmelor.antivirus.aisecurity.struct;

public enum ShareSelectType {
	TYPE_FRIEND,
}
