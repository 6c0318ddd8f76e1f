package com.alipay.mobile.framework.app.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stands in for the mPaaS framework's base activity: an AppCompatActivity, which is all the app's
 * activities use of it.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
