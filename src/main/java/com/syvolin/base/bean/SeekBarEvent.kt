/*
 * Holds one timed event with start, end and duration plus an optional file name, type and URL. Any
 * instance can also serve as a Comparator for sorting a list of these events.
 */
package com.syvolin.base.bean

import java.util.Comparator

data class SeekBarEvent(var startTime: Long = 0,
                        var endTime: Long = 0,
                        var duration: Long = 0,
                        var fileName: String? = null,
                        var type: String? = null,
                        var fileUrl: String? = null) : Comparator<SeekBarEvent> {
    override fun compare(o1: SeekBarEvent, o2: SeekBarEvent): Int {
        // Sorts by startTime ascending. The receiver's own fields are unused.
        return if(o1.startTime > o2.startTime) 1 else if (o1.startTime < o2.startTime) -1 else 0
    }
}
