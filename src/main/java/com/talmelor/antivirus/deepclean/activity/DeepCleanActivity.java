package com.talmelor.antivirus.deepclean.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class DeepCleanActivity extends BaseActivity {
}
