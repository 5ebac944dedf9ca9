package com.talmelor.antivirus.appmanager.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class AppManagerActivity extends BaseActivity {
}
