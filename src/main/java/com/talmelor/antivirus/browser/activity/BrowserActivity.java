package com.talmelor.antivirus.browser.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class BrowserActivity extends BaseActivity {
}
