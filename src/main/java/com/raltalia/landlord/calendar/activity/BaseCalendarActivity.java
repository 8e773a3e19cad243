/*
 * Sets up the calendar screen in a fixed order: the base activity first, then the navigation bar,
 * then the fragment. Subclasses can override initNavigatorBar or initFragment to change either
 * part.
 */
package com.raltalia.landlord.calendar.activity;

import android.os.Bundle;

import com.raltalia.common.activitys.BaseActivity;
import com.raltalia.landlord.R;

public class BaseCalendarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigatorBar();
        initFragment();
    }

    protected void initNavigatorBar() {
        setNavigationBarView(R.layout.snavigation_bar);
    }

    protected void initFragment() {
        showFragment(new BaseCalendarFragment());
    }
}
