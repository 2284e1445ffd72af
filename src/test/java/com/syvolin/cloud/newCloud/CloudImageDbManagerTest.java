/*
 * Robolectric tests for the cloud image cache, a singleton reached through getInstance. Each test
 * initialises it with the application and empties it before use, because the singleton keeps its
 * rows from one test to the next. The tests build rows with fixed ids and creation times in
 * whole-day steps back from a single now. They check replacement on a repeated id, queries by
 * camera, time range, limit and order, the list of days, updates, deletes and the removal of
 * expired rows.
 */
package com.syvolin.cloud.newCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.cloud.newCloud.manager.CloudImageDbManager;
import com.syvolin.yicamerasdkcore.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cloud image cache's rules. */
@RunWith(RobolectricTestRunner.class)
public class CloudImageDbManagerTest {
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000); every createTime here is in milliseconds.
     */
    private static final long DAY = 86400000L;
    private final CloudImageDbManager db = CloudImageDbManager.getInstance();
    /**
     * Read once per test instance, so every offset in a test uses the same base.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        db.init(RuntimeEnvironment.getApplication());
        // The cache is a shared singleton, so rows from an earlier test are removed first.
        db.removeAllCloudImage();
    }

    /**
     * Builds a row whose imageUrl is "u-" followed by the id, so a changed URL shows which insert
     * won.
     */
    private static CloudImageInfo image(String id, String uid, long createTime) {
        CloudImageInfo info = new CloudImageInfo();
        info.id = id;
        info.uid = uid;
        info.imageUrl = "u-" + id;
        info.createTime = createTime;
        return info;
    }

    /**
     * Joins the ids with spaces in list order, so one string checks both membership and order.
     */
    private static String ids(List<CloudImageInfo> list) {
        StringBuilder s = new StringBuilder();
        for (CloudImageInfo info : list) {
            s.append(info.id).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void insertReplacesBySameIdAndQueriesByCameraTimeLimitAndOrder() {
        assertTrue(db.addCloudImageList(Arrays.asList(image("a", "cam", now - 2 * DAY), image("b", "cam", now),
                image("c", "cam", now - DAY), image("x", "other", now))));
        CloudImageInfo replaced = image("a", "cam", now - 3 * DAY);
        replaced.imageUrl = "new";
        assertTrue(db.addCloudImageList(Arrays.asList(replaced)));

        // With zero for both bounds the query covers every row of the camera, newest first: b
        // (now), c (now - 1 day), and a (now - 3 days after replacement).
        assertEquals("b c a", ids(db.queryCloudImageList("cam", 0, 0)));
        // The oldest row, a, is at index 2 and holds the replacing row's URL.
        assertEquals("new", db.queryCloudImageList("cam", 0, 0).get(2).imageUrl);
        // Passing true sorts oldest first; the range now - 3 days to now - 1 day includes both
        // ends, so a and c qualify and b does not.
        assertEquals("a c", ids(db.queryCloudImageList("cam", now - 3 * DAY, now - DAY, 10, true)));
        // A limit of 1 with ascending order returns only the oldest row.
        assertEquals("a", ids(db.queryCloudImageList("cam", 0, 0, 1, true)));
        // a filter needs both bounds
        assertEquals(3, db.queryCloudImageList("cam", now - DAY, 0).size());
        // The days come back oldest first, one entry per date, formatted with DateUtil.
        assertEquals(Arrays.asList(DateUtil.formatToEventDateStyle(now - 3 * DAY), DateUtil.formatToEventDateStyle(now - DAY),
                DateUtil.formatToEventDateStyle(now)), db.getImageDays("cam"));
    }

    @Test
    public void updateOneKeepsItsDayUpdateManyMovesItsDay() {
        db.addCloudImageList(Arrays.asList(image("a", "cam", now - 5 * DAY), image("b", "cam", now - 5 * DAY)));
        CloudImageInfo a = image("a", "cam", now);
        a.imageUrl = "ua2";
        // The update matches row a by id and sets its createTime to now.
        assertTrue(db.updateCloudImage(a));
        // A range of now to now finds the updated row, so its time really changed.
        assertEquals("ua2", db.queryCloudImageList("cam", now, now).get(0).imageUrl);
        // The day list still shows only the old day, although row a now has today's time.
        assertEquals(Arrays.asList(DateUtil.formatToEventDateStyle(now - 5 * DAY)), db.getImageDays("cam"));

        // a keeps its old day, b moves to today
        assertTrue(db.updateCloudImageList(Arrays.asList(image("b", "cam", now), image("none", "cam", now))));
        assertEquals(Arrays.asList(DateUtil.formatToEventDateStyle(now - 5 * DAY), DateUtil.formatToEventDateStyle(now)),
                db.getImageDays("cam"));
        // The unknown id added no row, so the camera still has two.
        assertEquals(2, db.queryCloudImageList("cam", 0, 0).size());
    }

    @Test
    public void deleteByTimeRangeByIdsAndExpiredRows() {
        db.addCloudImageList(Arrays.asList(image("a", "cam", now - 40 * DAY), image("b", "cam", now - 2 * DAY),
                image("c", "cam", now - DAY), image("d", "cam", now), image("x", "other", now - 40 * DAY)));
        // bounds inclusive, other cameras untouched; bad bounds delete nothing
        assertTrue(db.deleteCloudImageList("cam", now - DAY, now - DAY));
        // Start after end deletes nothing, yet the call returns true.
        assertTrue(db.deleteCloudImageList("cam", now, now - DAY));
        // An empty camera id deletes nothing, and the rows of the other camera survive.
        assertTrue(db.deleteCloudImageList("", 0, now));
        assertEquals("d b a", ids(db.queryCloudImageList("cam", 0, 0)));
        assertEquals(1, db.queryCloudImageList("other", 0, 0).size());

        // Rows are deleted by id alone: this row's uid "?" and createTime 0 do not stop b from
        // being removed.
        assertTrue(db.deleteCloudImageList(Arrays.asList(image("b", "?", 0))));
        // An empty list is accepted and changes nothing.
        assertTrue(db.deleteCloudImageList(new ArrayList<>()));
        assertEquals("d a", ids(db.queryCloudImageList("cam", 0, 0)));

        // the camera's rows older than 30 days go, another camera's stay
        assertEquals(false, db.retireOutOfDate("", 30));
        // With a 30-day limit only a, at 40 days old, goes for this camera.
        assertTrue(db.retireOutOfDate("cam", 30));
        assertEquals("d", ids(db.queryCloudImageList("cam", 0, 0)));
        assertEquals(1, db.queryCloudImageList("other", 0, 0).size());
    }
}
