/*
 * Stand-in for the analytics service's client interface (com.syvolin.base.bean.IYiStatistic), which
 * the app that loads the camera SDK hands in (PlayerStatisticHelper.setYiStatistic). YiStatistic
 * beside it is the plain service behind it.
 */
package com.syvolin.base.bean;

import android.content.Context;

public interface IYiStatistic {

    EventPoster create(Context context);

    /** One event: its name, its tags, and the sink it goes to (sendYi); posted once. */
    interface EventPoster {
        EventPoster name(String name);

        EventPoster sendYi(boolean sendYi);

        EventPoster with(String key, String value);

        void postEvent();

        void postTimeEventWithDuration(long duration);
    }
}
