package com.talmelor.antivirus.browser.struct;

import java.util.HashMap;
import java.util.Map;

public class UrlWhiteList {

	public static final Map<String, String> mWhiteUrlMap = new HashMap<String, String>();
}
