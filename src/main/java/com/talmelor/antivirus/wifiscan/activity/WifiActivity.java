package com.talmelor.antivirus.wifiscan.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class WifiActivity extends BaseActivity {
}
