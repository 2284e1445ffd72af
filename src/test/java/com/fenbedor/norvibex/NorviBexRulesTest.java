/*
 * Checks two static filters of P2PCameraManager on hand-built recordings, with no camera involved.
 * filterEventRecordings keeps the recordings of one chosen day up to a chosen minute.
 * filterConstantRecordings cuts one day's files at a given current time. All instants come from
 * at(), which builds local-time values with months counted 1 to 12.
 */
package com.fenbedor.norvibex;

import static org.junit.Assert.assertEquals;

import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.securenet.com.snvideo.lib.P2PCameraManager;

import com.example.samplesep2p_appsdk.CamObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules the recording lists rest on: the calendar's filters of the constant and the event recordings. */
@RunWith(RobolectricTestRunner.class)
public class NorviBexRulesTest {

    /**
     * clear() zeroes the seconds and milliseconds, and the month is lowered by one because
     * Calendar counts months from 0. So at(2026, 3, 5, 9, 30) is 5 March 2026, 09:30:00.000 local
     * time.
     */
    static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * A bare event recording with only its id and date set, enough for the filter.
     */
    static EventRemoteRecording event(int id, long millis) {
        EventRemoteRecording recording = new EventRemoteRecording();
        recording.mId = id;
        recording.mDateInMillis = millis;
        return recording;
    }

    @Test
    public void theEventFilterKeepsTheChosenDayUpToItsMinuteWithMonthsOneToTwelve() {
        // Event 1 falls on the day before, events 2 and 3 on 5 March at or before 09:30, event 4
        // one minute later, and event 5 in April. Filtering for 2026/3/5 09:30 keeps ids 2 and 3
        // in input order, so the cut-off minute is inclusive. Asking for 2026/4/5 23:59 keeps only
        // event 5, which shows that month 4 means April.
        List<EventRemoteRecording> all = Arrays.asList(event(1, at(2026, 3, 4, 23, 59)), event(2, at(2026, 3, 5, 0, 0)),
                event(3, at(2026, 3, 5, 9, 30)), event(4, at(2026, 3, 5, 9, 31)), event(5, at(2026, 4, 5, 8, 0)));
        List<Integer> ids = new ArrayList<>();
        for (EventRemoteRecording recording : P2PCameraManager.filterEventRecordings(all, 2026, 3, 5, 9, 30)) {
            ids.add(recording.mId);
        }
        assertEquals(Arrays.asList(2, 3), ids);
        assertEquals(1, P2PCameraManager.filterEventRecordings(all, 2026, 4, 5, 23, 59).size());
    }

    @Test
    public void theConstantFilterCutsOnlyItsOwnDayAndListsNewestFirst() {
        // Two files of 5 March, starting at 01:15 and 13:15, each with an empty byte payload.
        List<CamObj.RecordFile> day = Arrays.asList(new CamObj.RecordFile("/a", at(2026, 3, 5, 1, 15), at(2026, 3, 5, 1, 16), new byte[0]),
                new CamObj.RecordFile("/b", at(2026, 3, 5, 13, 15), at(2026, 3, 5, 13, 16), new byte[0]));
        // The day 20260305 is asked for with now at noon of that same day, so the 13:15 file lies
        // ahead of now and is dropped, leaving /a.
        List<ConstantRemoteRecording> noon = P2PCameraManager.filterConstantRecordings(day, 20260305, new java.util.Date(at(2026, 3, 5, 12, 0)));
        assertEquals(1, noon.size());
        assertEquals("/a", noon.get(0).getFilePath());
        // With now at the next midnight the asked day is already past, so both files stay and come
        // back newest first: /b, then /a.
        List<ConstantRemoteRecording> otherDay = P2PCameraManager.filterConstantRecordings(day, 20260305, new java.util.Date(at(2026, 3, 6, 0, 0)));
        assertEquals(Arrays.asList("/b", "/a"), Arrays.asList(otherDay.get(0).getFilePath(), otherDay.get(1).getFilePath()));
    }
}
