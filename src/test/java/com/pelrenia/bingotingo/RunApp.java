package com.pelrenia.bingotingo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Starts the app as the launcher would, under Robolectric: MainActivity, past its 3 s splash, to
 * MainScreen, and prints what the main screen shows. Run it with mvn -q test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppTestBase {

    @Test
    public void launch() {
        // what the live database holds: the user counter
        FirebaseFirestore.getInstance().document("Users/admin").set(Collections.singletonMap("count", "0"), null);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        idle();
        System.out.println("Main screen: name " + prefs.getString("username", "Guest")
                + ", coins " + ((TextView) screen.findViewById(R.id.textView20)).getText()
                + ", user id " + prefs.getString("userId", "no")
                + ", message " + ((TextView) screen.findViewById(R.id.textView25)).getText());
    }
}
