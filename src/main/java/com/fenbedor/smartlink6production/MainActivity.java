package com.fenbedor.smartlink6production;

import android.os.Bundle;

import com.fenbedor.d3.D3VideoStream;
import com.fenbedor.norvibex.NorviBexPlugin;
import com.fenbedor.yivideostream.YiVideoStreamPlugin;
import com.getcapacitor.BridgeActivity;
import com.syvolin.base.bean.YiStatistic;
import com.syvolin.player.PlayerStatisticHelper;

/**
 * The app's start: the Capacitor host. It registers the Capacitor plugins that the web page calls;
 * the Cordova plugins come from res/xml/config.xml.
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(YiVideoStreamPlugin.class);
        registerPlugin(D3VideoStream.class);
        registerPlugin(NorviBexPlugin.class);
        super.onCreate(savedInstanceState);
        // the camera SDK's statistics go to the app's analytics service
        PlayerStatisticHelper.setYiStatistic(new YiStatistic());
    }
}
