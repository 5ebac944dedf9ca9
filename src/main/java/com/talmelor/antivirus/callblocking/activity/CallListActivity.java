package com.talmelor.antivirus.callblocking.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class CallListActivity extends BaseActivity {
}
