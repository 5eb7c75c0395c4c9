/*
 * Checks what MainScreen does when it opens: how the coin label is written, the profile picture,
 * how a user ID is taken from the Users/admin count, the other-apps dialog, sound players across
 * pause and resume, and the back-button pause dialog. Every test first stores userId 7; the two ID
 * tests remove it again. open() builds the screen with setup() and then idles the main looper, so
 * work posted during startup has run before any check.
 */
package com.pelrenia.bingotingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Before
    public void setUp() {
        prefs.edit().putString("userId", "7").commit();
    }

    /**
     * Also used by MainScreenDialogsTest to get a screen ready for its dialogs.
     */
    static MainScreen open() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        idle();
        return screen;
    }

    private String coinsShownFor(String coins) {
        // Each call stores the coin string and opens a fresh screen, so the label reflects exactly
        // that value.
        prefs.edit().putString("coins", coins).commit();
        return ((TextView) open().findViewById(R.id.textView20)).getText().toString();
    }

    @Test
    public void showsCoinsInThousandsMillionsAndTheProfilePicture() {
        // Counts up to 100000 show as they are, while 250000 shows as 250.0K and 2500000 as 2.5M.
        assertEquals("5000", coinsShownFor("5000"));
        assertEquals("100000", coinsShownFor("100000"));
        assertEquals("250.0K", coinsShownFor("250000"));
        assertEquals("2.5M", coinsShownFor("2500000"));
        prefs.edit().putString("profileImage", "p7").commit();
        ImageView picture = open().findViewById(R.id.profile_image);
        assertEquals(R.drawable.p7, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutUserIdTheAdminCountIsTakenAndStored() {
        // With no userId stored, the admin count 41 is raised by one: 42 is stored locally and
        // written back to Users/admin.
        prefs.edit().remove("userId").commit();
        Map<String, Object> admin = new HashMap<>();
        admin.put("count", "41");
        FirebaseFirestore.getInstance().document("Users/admin").set(admin, null);
        open();
        assertEquals("42", prefs.getString("userId", "no"));
        assertEquals("42", FirebaseFirestore.getInstance().document("Users/admin").get().getResult().getString("count"));
    }

    @Test
    public void withoutAdminDocumentTheTechnicalErrorShows() {
        // With no Users/admin document, no userId is stored and textView25 shows the
        // technicalError string.
        prefs.edit().remove("userId").commit();
        MainScreen screen = open();
        assertEquals("no", prefs.getString("userId", "no"));
        assertEquals(context.getString(R.string.technicalError),
                ((TextView) screen.findViewById(R.id.textView25)).getText().toString());
    }

    @Test
    public void everyFiveHundredthEntryListsTheOtherApps() {
        // An enterCount of 500 brings up the other-apps dialog. The numbered fields of
        // Apps/newApps become two rows, and row 1's button40 opens the url2 link. Closing with
        // imc14 resets enterCount to 0.
        prefs.edit().putInt("enterCount", 500).commit();
        Map<String, Object> apps = new HashMap<>();
        apps.put("app1", "Chess");
        apps.put("desc1", "Play chess");
        apps.put("url1", "https://apps.example/chess");
        apps.put("imgUrl1", "android.resource://com.pelrenia.bingotingo/drawable/p2");
        apps.put("app2", "Ludo");
        apps.put("desc2", "Play ludo");
        apps.put("url2", "https://apps.example/ludo");
        apps.put("imgUrl2", "android.resource://com.pelrenia.bingotingo/drawable/p3");
        FirebaseFirestore.getInstance().document("Apps/newApps").set(apps, null);
        MainScreen screen = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.appRecycle);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        row.itemView.findViewById(R.id.button40).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://apps.example/ludo", opened.getDataString());
        dialog.findViewById(R.id.imc14).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, prefs.getInt("enterCount", -1));
    }

    @Test
    public void otherAppsDialogNeedsTheAppsDocument() {
        // Without the Apps/newApps document, the latest dialog holds no app list and is not
        // showing.
        prefs.edit().putInt("enterCount", 500).commit();
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog.findViewById(R.id.appRecycle));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void comingBackKeepsOnlyTheNewSoundPlayers() {
        // Two pause and resume cycles must leave the count of unreleased sound players unchanged
        // from after setup.
        ActivityController<MainScreen> screen = Robolectric.buildActivity(MainScreen.class).setup();
        int held = playersHeld();
        screen.pause().resume().pause().resume();
        assertEquals(held, playersHeld());
    }

    @Test
    public void backShowsThePauseDialog() {
        MainScreen screen = open();
        // Back shows the GAME PAUSED dialog, which button2 closes; button17 on a second pause
        // dialog finishes the screen.
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("GAME PAUSED ", ((TextView) dialog.findViewById(R.id.textView12)).getText().toString());
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button17).performClick();
        assertTrue(screen.isFinishing());
    }
}
