package com.talmelor.antivirus.payment.activity;

import com.talmelor.antivirus.aisecurity.activity.BaseActivity;

public class PaymentInActivity extends BaseActivity {
}
