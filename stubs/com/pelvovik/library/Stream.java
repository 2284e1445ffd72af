/*
 * Stand-in for the Pelvovik stream engine (the device's video-call SDK, which can't be had): a plain
 * simulation that lets PelvovikCallFragment run. It takes its configuration, surface and microphone
 * volume from the StreamAdapter and reports to the StreamListener on the main thread. While it runs,
 * each second brings the packets of each medium that the device's SDP offer announces (a medium
 * offered on port 0 brings none); StreamQuality counts them, and its stall reports reach the listener
 * from the counting thread. No network, decoding or drawing.
 */
package com.pelvovik.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Stream implements StreamQuality.StreamQualityListener {

    public interface StreamAdapter {
        StreamConfiguration getStreamConfigurationForStream(Stream stream);

        Surface getSurfaceForVideoStream(Stream stream);

        float getMicrophoneVolumeForAudioStream(Stream stream);
    }

    public interface StreamListener {
        void streamDidInit(Stream stream, boolean initSucceeded);

        void streamDidStart(Stream stream, boolean streamSucceeded);

        void streamPlaying(Stream stream);

        void streamDidStop(Stream stream);

        void streamDidFailToStartReceivingVideoPackets(Stream stream, int reason);

        void streamDidFailToReceiveVideoConfigPackets(Stream stream, int reason);

        void streamDidStopReceivingVideoPackets(Stream stream, int seconds);

        void streamDidStopReceivingAudioPackets(Stream stream, int seconds);
    }

    private static final long CYCLE_MILLIS = 1000;
    /** 20 ms audio frames and 25 video frames a second, one packet each. */
    private static final int AUDIO_PACKETS_PER_CYCLE = 50;
    private static final int VIDEO_PACKETS_PER_CYCLE = 25;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StreamQuality streamQuality = new StreamQuality();
    private StreamAdapter streamAdapter;
    private StreamListener streamListener;
    private ScheduledExecutorService counting;
    private SDPMessage sdpMessage;
    private Surface surface;
    private float microphoneVolume;
    private boolean paused;
    private boolean videoPaused;
    private boolean destroyed;
    private long audioPacketsReceived;
    private long videoPacketsReceived;

    public Stream(Context context) {
        this.context = context;
        streamQuality.setStreamQualityListener(this);
    }

    public void setStreamAdapter(StreamAdapter streamAdapter) {
        this.streamAdapter = streamAdapter;
    }

    public void setStreamListener(StreamListener streamListener) {
        this.streamListener = streamListener;
    }

    /** Inits from the adapter's configuration (it needs the device's SDP offer), then starts and plays. */
    public synchronized void start() {
        StreamConfiguration configuration = streamAdapter.getStreamConfigurationForStream(this);
        sdpMessage = configuration != null ? configuration.getSdpMessage() : null;
        boolean initSucceeded = sdpMessage != null;
        report(() -> streamListener.streamDidInit(this, initSucceeded));
        if (!initSucceeded) {
            return;
        }
        surface = streamAdapter.getSurfaceForVideoStream(this);
        microphoneVolume = streamAdapter.getMicrophoneVolumeForAudioStream(this);
        counting = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Stream");
            thread.setDaemon(true);
            return thread;
        });
        counting.scheduleAtFixedRate(this::countPackets, CYCLE_MILLIS, CYCLE_MILLIS, TimeUnit.MILLISECONDS);
        report(() -> streamListener.streamDidStart(this, true));
        report(() -> streamListener.streamPlaying(this));
    }

    /** One cycle: what the device sent since the last one, lost counts before received ones, as StreamQuality needs. */
    private synchronized void countPackets() {
        if (paused || counting == null) {
            return;
        }
        streamQuality.setCumulativeAudioPacketsLost(0);
        audioPacketsReceived += sdpMessage.getAudioPort() > 0 ? AUDIO_PACKETS_PER_CYCLE : 0;
        streamQuality.setCumulativeAudioPacketsReceived(audioPacketsReceived);
        if (!videoPaused) {
            streamQuality.setCumulativeVideoPacketsLost(0);
            videoPacketsReceived += sdpMessage.getVideoPort() > 0 ? VIDEO_PACKETS_PER_CYCLE : 0;
            streamQuality.setCumulativeVideoPacketsReceived(videoPacketsReceived);
        }
    }

    public synchronized void stop() {
        if (counting == null) {
            return;
        }
        counting.shutdownNow();
        counting = null;
        report(() -> streamListener.streamDidStop(this));
    }

    public synchronized void pause() {
        paused = true;
    }

    /** Goes on after pause(), drawing into the surface the adapter gives now. */
    public synchronized void play() {
        paused = false;
        if (counting != null) {
            surface = streamAdapter.getSurfaceForVideoStream(this);
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void pauseVideo() {
        videoPaused = true;
    }

    /** Goes on with the video after pauseVideo(), drawing into the surface the adapter gives now. */
    public synchronized void resumeVideo() {
        videoPaused = false;
        if (counting != null) {
            surface = streamAdapter.getSurfaceForVideoStream(this);
        }
    }

    public synchronized boolean isVideoPaused() {
        return videoPaused;
    }

    /** This stand-in sends no video of the phone's own. */
    public void pauseVideoSender() {
    }

    /** This stand-in plays no sound. */
    public void playBack() {
    }

    public synchronized void destroy() {
        if (counting != null) {
            counting.shutdownNow();
            counting = null;
        }
        destroyed = true;
        surface = null;
    }

    @Override
    public void streamDidStopReceivingVideoPackets(int seconds) {
        streamListener.streamDidStopReceivingVideoPackets(this, seconds);
    }

    @Override
    public void streamDidStopReceivingAudioPackets(int seconds) {
        streamListener.streamDidStopReceivingAudioPackets(this, seconds);
    }

    /** The listener has no resume reports. */
    @Override
    public void streamDidResumeReceivingVideoPackets() {
    }

    @Override
    public void streamDidResumeReceivingAudioPackets() {
    }

    private void report(Runnable report) {
        mainHandler.post(() -> {
            if (!destroyed) {
                report.run();
            }
        });
    }
}
