package com.syvolin.bindcamera;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Host of the Wi-Fi diagnosis pages, from the first one on; back returns to the page before.
 */
public class BindDiagnosisActivity extends AppCompatActivity implements FragmentTransactionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DiagnosisWifiFirstFragment()).commit();
        }
    }

    @Override
    public void onFragmentSwitch(Fragment nextFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, nextFragment).addToBackStack(null).commit();
    }
}
