/*
 * Tests StreamQuality's stall reporting: a listener records each stop and resume as a string in
 * reports, and each test feeds cumulative packet counts, one setter call per cycle, then compares
 * the recorded sequence with the expected one.
 */
package com.pelvovik.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StreamQualityTest {

    /**
     * A fresh list and StreamQuality per test, since JUnit builds a new instance for each test
     * method.
     */
    private final List<String> reports = new ArrayList<>();
    private final StreamQuality quality = new StreamQuality();

    {
        quality.setStreamQualityListener(new StreamQuality.StreamQualityListener() {
            @Override
            public void streamDidStopReceivingVideoPackets(int seconds) {
                reports.add("video stopped " + seconds);
            }

            @Override
            public void streamDidStopReceivingAudioPackets(int seconds) {
                reports.add("audio stopped " + seconds);
            }

            @Override
            public void streamDidResumeReceivingVideoPackets() {
                reports.add("video resumed");
            }

            @Override
            public void streamDidResumeReceivingAudioPackets() {
                reports.add("audio resumed");
            }
        });
    }

    /** Each empty cycle reports a stop; packets a second or more after the stall began report a resume, once. */
    @Test
    public void emptyCyclesReportStopsAndPacketsAfterASecondReportAResume() throws Exception {
        // The first 25 is a rise from the starting count, so it is traffic; the next two calls
        // leave it unchanged, giving two stops, each reported with 0 seconds.
        quality.setCumulativeVideoPacketsReceived(25);
        quality.setCumulativeVideoPacketsReceived(25);
        quality.setCumulativeVideoPacketsReceived(25);
        Thread.sleep(1100);
        // After the 1.1 s sleep, 50 reports the resume; 75 adds nothing because the stall has
        // already ended.
        quality.setCumulativeVideoPacketsReceived(50);
        quality.setCumulativeVideoPacketsReceived(75);

        // Audio's first count of 0 is no rise, so it stops at once; 50 after the sleep resumes it.
        quality.setCumulativeAudioPacketsReceived(0);
        Thread.sleep(1100);
        quality.setCumulativeAudioPacketsReceived(50);

        assertEquals(List.of("video stopped 0", "video stopped 0", "video resumed", "audio stopped 0", "audio resumed"), reports);
    }

    /** Lost packets are traffic too: a cycle of lost packets only, set before the received count, is no stall. */
    @Test
    public void aCycleOfLostPacketsOnlyIsNoStall() {
        // Received stays at 50 after the first call, but the first repeat follows a rise of 10
        // lost packets, so only the last cycle, where neither count moves, reports a stop.
        quality.setCumulativeAudioPacketsReceived(50);
        quality.setCumulativeAudioPacketsLost(10);
        quality.setCumulativeAudioPacketsReceived(50);
        quality.setCumulativeAudioPacketsLost(10);
        quality.setCumulativeAudioPacketsReceived(50);

        assertEquals(List.of("audio stopped 0"), reports);
    }
}
