/*
 * Stand-in for the analytics service behind IYiStatistic: a plain local sink. Each posted event is
 * logged and kept, in order, in the service's backlog (events()), as an upload queue would hold it.
 */
package com.syvolin.base.bean;

import android.content.Context;

import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YiStatistic implements IYiStatistic {
    private static final List<Event> events = new ArrayList<>();

    public static class Event {
        public String name;
        public boolean sendYi;
        public final Map<String, String> tags = new LinkedHashMap<>();
        /** Milliseconds, or -1 for an event without a duration. */
        public long duration = -1;

        @Override
        public String toString() {
            return name + tags + (duration >= 0 ? " " + duration + "ms" : "") + (sendYi ? " yi" : "");
        }
    }

    /** The events posted so far, oldest first. */
    public static synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    private static synchronized void post(Event event) {
        events.add(event);
        AntsLog.d("YiStatistic", event.toString());
    }

    @Override
    public EventPoster create(Context context) {
        final Event event = new Event();
        return new EventPoster() {
            @Override
            public EventPoster name(String name) {
                event.name = name;
                return this;
            }

            @Override
            public EventPoster sendYi(boolean sendYi) {
                event.sendYi = sendYi;
                return this;
            }

            @Override
            public EventPoster with(String key, String value) {
                event.tags.put(key, value);
                return this;
            }

            @Override
            public void postEvent() {
                post(event);
            }

            @Override
            public void postTimeEventWithDuration(long duration) {
                event.duration = duration;
                post(event);
            }
        };
    }
}
