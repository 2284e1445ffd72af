/*
 * Detects stalls and recoveries in incoming audio and video by comparing each cumulative packet
 * counter with the value before it. A caller passes cumulative lost counts to the Lost setters and
 * cumulative received counts to the Received setters. Only a Received setter runs the check, after
 * moving the previous value into the matching mLast field. When a cycle's lost and received
 * increases sum to zero, the listener hears a stop with the seconds since the stall began. On the
 * first cycle with packets after that, it hears one resume; audio and video keep separate counters
 * and stall times but share one listener.
 */
package com.pelvovik.library;

import java.util.Date;

public class StreamQuality {

    private static final String TAG = StreamQuality.class.getSimpleName();

    private enum PacketLossLevel {
        Low,
        Medium,
        High,
        NonValid
    }


    /**
     * Stop callbacks repeat on every stalled cycle with a growing seconds count, while a resume
     * comes once per stall.
     */
    public interface StreamQualityListener {
        void streamDidStopReceivingVideoPackets(int seconds);
        void streamDidStopReceivingAudioPackets(int seconds);

        void streamDidResumeReceivingVideoPackets();
        void streamDidResumeReceivingAudioPackets();
    }


    /**
     * May be null; stalls are then still tracked and only the callbacks are skipped.
     */
    private StreamQualityListener mStreamQualityListener;
    /**
     * Each cumulative counter pairs with an mLast field that holds the value from the setter call
     * before, and their difference is that cycle's delta.
     */
    private long mCumulativeVideoPacketsLost;
    private long mLastCumulativeVideoPacketsLost;
    private long mCumulativeAudioPacketsLost;
    private long mLastCumulativeAudioPacketsLost;
    private long mCumulativeVideoPacketsReceived;
    private long mLastCumulativeVideoPacketsReceived;
    private long mCumulativeAudioPacketsReceived;
    private long mLastCumulativeAudioPacketsReceived;
    /**
     * Wall-clock millis when the current stall was first seen; 0 means no stall is open, and both
     * the stop and resume paths test for it.
     */
    private long mStreamDidStopReceivingVideoPacketsInMillis;
    private long mStreamDidStopReceivingAudioPacketsInMillis;


    public StreamQualityListener getStreamQualityListener() {
        return mStreamQualityListener;
    }

    public void setStreamQualityListener(StreamQualityListener streamQualityListener) {
        mStreamQualityListener = streamQualityListener;
    }

    /**
     * Counters are used as given, so a counter that drops, e.g. from 500 to 20, gives a negative
     * delta; a negative total is not zero and is never taken as a stall.
     */
    public void setCumulativeVideoPacketsReceived(long cumulativeVideoPacketsReceived) {
        mLastCumulativeVideoPacketsReceived = mCumulativeVideoPacketsReceived;
        mCumulativeVideoPacketsReceived = cumulativeVideoPacketsReceived;
        calculateVideoStreamQuality();
    }

    public void setCumulativeAudioPacketsReceived(long cumulativeAudioPacketsReceived) {
        mLastCumulativeAudioPacketsReceived = mCumulativeAudioPacketsReceived;
        mCumulativeAudioPacketsReceived = cumulativeAudioPacketsReceived;
        calculateAudioStreamQuality();
    }

    /**
     * This does not run the check, and its delta persists until the next call. Set the lost count
     * before the received count in each cycle, or the previous cycle's loss still counts toward
     * the total and can hide a stall.
     */
    public void setCumulativeVideoPacketsLost(int cumulativeVideoPacketsLost) {
        mLastCumulativeVideoPacketsLost = mCumulativeVideoPacketsLost;
        mCumulativeVideoPacketsLost = cumulativeVideoPacketsLost;
    }

    public void setCumulativeAudioPacketsLost(int cumulativeAudioPacketsLost) {
        mLastCumulativeAudioPacketsLost = mCumulativeAudioPacketsLost;
        mCumulativeAudioPacketsLost = cumulativeAudioPacketsLost;
    }



    private long getVideoPacketsLostOnLastCycle() {
        return mCumulativeVideoPacketsLost - mLastCumulativeVideoPacketsLost;
    }

    private long getAudioPacketsLostOnLastCycle() {
        return mCumulativeAudioPacketsLost - mLastCumulativeAudioPacketsLost;
    }

    private long getVideoPacketsReceivedOnLastCycle() {
        return mCumulativeVideoPacketsReceived - mLastCumulativeVideoPacketsReceived;
    }

    private long getAudioPacketsReceivedOnLastCycle() {
        return mCumulativeAudioPacketsReceived - mLastCumulativeAudioPacketsReceived;
    }

    private long getTotalVideoPacketsOnLastCycle() {
        return getVideoPacketsLostOnLastCycle() + getVideoPacketsReceivedOnLastCycle();
    }

    private long getTotalAudioPacketsOnLastCycle() {
        return getAudioPacketsLostOnLastCycle() + getAudioPacketsReceivedOnLastCycle();
    }

    private int getVideoPacketLostPercentageOnLastCycle() {
        double packetLost = getVideoPacketsLostOnLastCycle();
        double totalPackets = getTotalVideoPacketsOnLastCycle();
        double percentage = totalPackets > 0.0 ? packetLost/totalPackets : 0.0;
        return (int)(percentage * 100);
    }

    private int getAudioPacketLostPercentageOnLastCycle() {
        double packetLost = getAudioPacketsLostOnLastCycle();
        double totalPackets = getTotalAudioPacketsOnLastCycle();
        double percentage = totalPackets > 0.0 ? packetLost/totalPackets : 0.0;
        return (int)(percentage * 100);
    }

    public long getStreamDidStopReceivingVideoPacketsInMillis() {
        return mStreamDidStopReceivingVideoPacketsInMillis;
    }

    public long getStreamDidStopReceivingAudioPacketsInMillis() {
        return mStreamDidStopReceivingAudioPacketsInMillis;
    }

    /**
     * Integer division floors the gap, so a stall begun 2,999 ms ago gives 2; with no stall open
     * the result is 0.
     */
    private int secondsElapsedSinceStreamDidStopReceivingVideoPackets() {
        return (getStreamDidStopReceivingVideoPacketsInMillis() > 0 ? (int)((new Date().getTime() - getStreamDidStopReceivingVideoPacketsInMillis()) / 1000) : 0);
    }

    private int secondsElapsedSinceStreamDidStopReceivingAudioPackets() {
        return (getStreamDidStopReceivingAudioPacketsInMillis() > 0 ? (int)((new Date().getTime() - getStreamDidStopReceivingAudioPacketsInMillis()) / 1000) : 0);
    }

    private PacketLossLevel getVideoPacketLossLevelOnLastCycle() {
        PacketLossLevel packetLossLevel = PacketLossLevel.NonValid;
        int videoPacketLossPercentageOnLastCycle = getVideoPacketLostPercentageOnLastCycle();

        if (videoPacketLossPercentageOnLastCycle >= 0 && videoPacketLossPercentageOnLastCycle <= 5) {
            packetLossLevel = PacketLossLevel.Low;
        }
        else if (videoPacketLossPercentageOnLastCycle > 5 && videoPacketLossPercentageOnLastCycle <= 15) {
            packetLossLevel = PacketLossLevel.Medium;
        }
        else if (videoPacketLossPercentageOnLastCycle > 15) {
            packetLossLevel = PacketLossLevel.High;
        }

        return packetLossLevel;
    }

    private PacketLossLevel getAudioPacketLossLevelOnLastCycle() {
        PacketLossLevel packetLossLevel = PacketLossLevel.NonValid;
        int audioPacketLossPercentageOnLastCycle = getAudioPacketLostPercentageOnLastCycle();

        if (audioPacketLossPercentageOnLastCycle >= 0 && audioPacketLossPercentageOnLastCycle <= 5) {
            packetLossLevel = PacketLossLevel.Low;
        }
        else if (audioPacketLossPercentageOnLastCycle > 5 && audioPacketLossPercentageOnLastCycle <= 15) {
            packetLossLevel = PacketLossLevel.Medium;
        }
        else if (audioPacketLossPercentageOnLastCycle > 15) {
            packetLossLevel = PacketLossLevel.High;
        }

        return packetLossLevel;
    }

    /**
     * Only an exact zero counts, so a cycle in which packets were all lost but some were sent is
     * not a stall.
     */
    private boolean didStopReceivingVideoPackets() {
        return (getTotalVideoPacketsOnLastCycle() == 0);
    }

    private boolean didStopReceivingAudioPackets() {
        return (getTotalAudioPacketsOnLastCycle() == 0);
    }

    /**
     * Trace: received 100, then 100 again with no new loss, gives a total of 0, so a stop fires
     * with 0 seconds and the stall time is set. A third 100 three seconds later fires a stop with
     * 3. Then 150 gives a total of 50 and, since a stall is open, fires a resume.
     */
    private void calculateVideoStreamQuality() {

        if (didStopReceivingVideoPackets() == true) {
            notifyStreamDidStopReceivingVideoPackets();
        }
        else if (getStreamDidStopReceivingVideoPacketsInMillis() > 0) {
            notifyStreamDidResumeReceivingVideoPackets();
        }
    }

    private void calculateAudioStreamQuality() {

        if (didStopReceivingAudioPackets() == true) {
            notifyStreamDidStopReceivingAudioPackets();
        }
        else if (getStreamDidStopReceivingAudioPacketsInMillis() > 0) {
            notifyStreamDidResumeReceivingAudioPackets();
        }
    }

    private void notifyStreamDidStopReceivingVideoPackets() {

        // Only the first stalled cycle sets the start, so later cycles measure from it rather than
        // restarting the clock; the first stop reports 0 unless a full second passes between the
        // two clock reads.
        if (mStreamDidStopReceivingVideoPacketsInMillis == 0) {
            mStreamDidStopReceivingVideoPacketsInMillis = new Date().getTime();
        }

        int seconds = secondsElapsedSinceStreamDidStopReceivingVideoPackets();

        if (mStreamQualityListener != null) {
            mStreamQualityListener.streamDidStopReceivingVideoPackets(seconds);
        }
    }

    private void notifyStreamDidStopReceivingAudioPackets() {

        if (mStreamDidStopReceivingAudioPacketsInMillis == 0) {
            mStreamDidStopReceivingAudioPacketsInMillis = new Date().getTime();
        }

        int seconds = secondsElapsedSinceStreamDidStopReceivingAudioPackets();

        if (mStreamQualityListener != null) {
            mStreamQualityListener.streamDidStopReceivingAudioPackets(seconds);
        }
    }

    private void notifyStreamDidResumeReceivingVideoPackets() {
        // Clearing to 0 ends the stall, so the next check sees no stall and sends no further
        // resume.
        mStreamDidStopReceivingVideoPacketsInMillis = 0;

        if (mStreamQualityListener != null) {
            mStreamQualityListener.streamDidResumeReceivingVideoPackets();
        }
    }

    private void notifyStreamDidResumeReceivingAudioPackets() {
        mStreamDidStopReceivingAudioPacketsInMillis = 0;

        if (mStreamQualityListener != null) {
            mStreamQualityListener.streamDidResumeReceivingAudioPackets();
        }
    }
}
