/*
 * Common base for the app's screens; it adds nothing to AppCompatActivity.
 */
package com.dorvodex.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
