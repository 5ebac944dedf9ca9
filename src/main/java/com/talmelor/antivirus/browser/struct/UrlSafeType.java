/*
 * Three URL safety states, each with a fixed int code from 0 to 2 returned by getValue.
 */
package com.talmelor.antivirus.browser.struct;

public enum UrlSafeType {
    TYPE_UNKNOWN(0),
    TYPE_WHITE(1),
    TYPE_BLACK(2);

    private int value;

    private UrlSafeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
