package com.talmelor.antivirus.scan.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class DangerActivity extends BaseActivity {
}
