/*
 * Two constants that tell a browser flow apart from a Chrome flow.
 */
package com.talmelor.antivirus.browser.struct;

public enum UrlFlowType {
    TYPE_BROWSER,
    TYPE_CHROME
}
