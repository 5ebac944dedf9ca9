package com.talmelor.antivirus.ansomware.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class AntiRansomWareActivity extends BaseActivity {
}
