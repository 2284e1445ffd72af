package com.fenbedor.smartlink6production;

import android.os.Bundle;

import com.fenbedor.norvibex.NorviBexPlugin;
import com.getcapacitor.BridgeActivity;

/**
 * The app's start: the Capacitor host. It registers the Capacitor plugins that the web page calls;
 * the Cordova plugins come from res/xml/config.xml.
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(NorviBexPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
