package com.wellara.user.activity;

import android.app.TabActivity;

/**
 * The base of the tabbed main screen: its layout holds a TabHost with the platform ids.
 */
@SuppressWarnings("deprecation")
public class CustomTabActivity extends TabActivity {
}
