package com.talmelor.antivirus.applock.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class AppLockActivity extends BaseActivity {
}
