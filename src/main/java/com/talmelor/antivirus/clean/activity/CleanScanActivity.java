package com.talmelor.antivirus.clean.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class CleanScanActivity extends BaseActivity {
}
