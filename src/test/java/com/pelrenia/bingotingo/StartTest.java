/*
 * Checks what MainActivity does at start. On a first run it writes userEnter, countPurchase and a
 * refreshDay, then opens MainScreen after 3 s and finishes. When refreshDay is today it merges the
 * local game counters into a Firestore user document once and sets "refreshed". On any other day
 * it clears that flag.
 */
package com.pelrenia.bingotingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstRunWritesPreferencesAndOpensMainScreenAfterThreeSeconds() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, prefs.getInt("userEnter", 0));
        assertEquals(4, prefs.getInt("countPurchase", 0));
        int refreshDay = prefs.getInt("refreshDay", 0);
        // Only 1 to 6 passes, one short of the full Calendar.DAY_OF_WEEK range of 1–7.
        assertTrue(refreshDay >= 1 && refreshDay <= 6);
        idleFor(3000);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refreshDayMergesStatisticsOnceAndOtherDaysClearTheFlag() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        prefs.edit().putInt("userEnter", 1).putInt("refreshDay", today).putBoolean("refreshed", false)
                .putInt("BGCA1", 3).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(prefs.getBoolean("refreshed", false));
        // No userId is stored in this test, and the merged statistics are read from the Users/null
        // document.
        DocumentSnapshot user = FirebaseFirestore.getInstance().document("Users/null").get().getResult();
        // The counter BGCA1 = 3 arrives as the string "3", and a counter never set arrives as "0".
        assertEquals("3", user.getString("Bingo Computer Games Completed"));
        assertEquals("0", user.getString("Tic Tac Toe Coins Won"));

        // today % 7 + 1 is always a different weekday and wraps 7 to 1: today 3 gives 4, today 7
        // gives 1.
        prefs.edit().putInt("refreshDay", today % 7 + 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The default true means the assert passes only if false was actually written.
        assertFalse(prefs.getBoolean("refreshed", true));
    }
}
