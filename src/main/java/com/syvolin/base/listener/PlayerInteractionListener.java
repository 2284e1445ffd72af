package com.syvolin.base.listener;

import android.view.View;

import com.xiaomi.fastvideo.PhotoView;

/**
 * What the player screen offers to the panels it hosts (direction, presets, messages).
 */
public interface PlayerInteractionListener {
    void updatePreset();

    void updatePresetPhoto(PhotoView.PhotoSnapCallback callback);

    View findTabByPage(int page);

    void selectMessageByTime(long time);

    void startPanoramaCapture();

    int doSeekByMessage(long timeSec);

    int getCurrentPage();

    void setTabLayoutVisibility(boolean visible);

    void toggleTabLayoutVisibility();

    void showIsRecordingPrompt();

    boolean isCameraPlayerError();
}
