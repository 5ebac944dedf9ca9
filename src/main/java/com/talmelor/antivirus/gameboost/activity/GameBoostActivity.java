package com.talmelor.antivirus.gameboost.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class GameBoostActivity extends BaseActivity {
}
