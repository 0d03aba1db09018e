/*
 * Robolectric tests for the push helpers: how PushData splits the payload under "com.parse.Data",
 * the "~"-separated string form of PendingPushInfo, how countPendingPushOpens prunes stored pushes
 * by age and shown flag, and the list operations of Preferences. Only the pruning test uses the
 * stub server.
 */
package com.renteto.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import no.jalrobex.gsport.host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Test
    public void pushDataKeepsIdAndAlertApartFromTheExtras() {
        // Numeric JSON values such as "store":1 come back as the string "1" in the extras map, and
        // pushObjectId and alert are kept out of it.
        PushData data = PushData.fromIntent(new Intent().putExtra("com.parse.Data",
                "{\"pushObjectId\":\"p1\",\"alert\":\"Hei\",\"store\":1,\"deal\":\"101\"}"));
        assertEquals("p1", data.pushId);
        assertEquals("Hei", data.alert);
        assertEquals(Map.of("store", "1", "deal", "101"), data.extra);
        // A missing payload and one that is not JSON both give null instead of an exception.
        assertNull(PushData.fromIntent(new Intent()));
        assertNull(PushData.fromIntent(new Intent().putExtra("com.parse.Data", "not json")));
    }

    @Test
    public void pendingPushIsStoredAsIdDateAndShown() {
        // Fields are written as id, date and shown, in that order, joined by "~".
        assertEquals("p1~42~true", new PendingPushInfo("p1", 42, true).toString());
        // The shown field is optional: with two fields it reads as false. A date that is not a
        // number, or a lone id, gives null.
        PendingPushInfo twoFields = PendingPushInfo.fromString("p1~42");
        assertEquals("p1", twoFields.id);
        assertEquals(42, twoFields.date);
        assertFalse(twoFields.shown);
        assertTrue(PendingPushInfo.fromString("p1~42~true").shown);
        assertNull(PendingPushInfo.fromString("p1~soon~true"));
        assertNull(PendingPushInfo.fromString("p1"));
    }

    @Test
    public void onlyPushesOfTheLastFifteenMinutesCountAndDismissedOnesGo() throws Exception {
        StubServer server = StubServer.start();
        server.reset();
        long now = System.currentTimeMillis();
        // 14 and 16 minutes fall on either side of the 15-minute window that the test name names.
        new PendingPushInfo("recent", now - 14 * 60 * 1000, true).create();
        new PendingPushInfo("oldShown", now - 16 * 60 * 1000, true).create();
        new PendingPushInfo("oldDismissed", now - 16 * 60 * 1000, false).create();

        ParseStatistics.countPendingPushOpens();

        // Only the shown push older than the window stays. The recent one is counted and removed,
        // and the old one that was never shown is dropped.
        assertEquals(1, PendingPushInfo.all().size());
        assertEquals("oldShown", PendingPushInfo.all().get(0).id);
    }

    @Test
    public void stringListsJoinWithCommasAndRemoveTheFirstMatch() {
        // This is the Preferences class of this test's own package, built on the Robolectric
        // application context.
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        assertNull(prefs.getValues("k"));
        prefs.addValue("k", "a");
        prefs.addValue("k", "b");
        prefs.addValue("k", "a");
        // Duplicates and insertion order are both kept.
        assertArrayEquals(new String[] {"a", "b", "a"}, prefs.getValues("k"));
        assertEquals("a", prefs.getFirst("k"));
        // Only the first "a" goes: [a, b, a] becomes [b, a].
        prefs.removeValue("k", "a");
        assertArrayEquals(new String[] {"b", "a"}, prefs.getValues("k"));
        prefs.removeValue("k", "b");
        prefs.removeValue("k", "a");
        // Removing the last value leaves no stored list, so getValues returns null, the same as
        // for a key that was never set.
        assertNull("an empty list is stored as none", prefs.getValues("k"));
    }
}
