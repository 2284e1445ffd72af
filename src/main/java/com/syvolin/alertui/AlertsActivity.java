/*
 * Inflates the alerts layout and puts one NewAlertFragment into its container, at once through
 * commitNow.
 */
package com.syvolin.alertui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The all-alerts screen: hosts NewAlertFragment.
 */
@Route(path = "/devicelist/alerts_activity")
public class AlertsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the old one, and a second add would stack another fragment on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.alertsContainer, new NewAlertFragment()).commitNow();
        }
    }
}
