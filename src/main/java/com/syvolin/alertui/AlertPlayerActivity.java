/*
 * Reached through its router path. It reads a parcelable VideoInfo under the extra "videoInfo" and
 * starts a VideoView on its filePath. With no extra or an empty path, the layout shows with
 * nothing playing.
 */
package com.syvolin.alertui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvolin.yicamerasdkcore.bean.VideoInfo;

/**
 * The alert clip screen: plays the file of the VideoInfo it is given.
 */
@Route(path = "/devicelist/player_activity")
public class AlertPlayerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_player);
        // The sender must put the VideoInfo under exactly this key, or the screen stays empty.
        VideoInfo videoInfo = getIntent().getParcelableExtra("videoInfo");
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.filePath)) {
            VideoView videoView = findViewById(R.id.alertVideoView);
            videoView.setVideoPath(videoInfo.filePath);
            videoView.start();
        }
    }
}
