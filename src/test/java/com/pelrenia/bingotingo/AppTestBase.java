package com.pelrenia.bingotingo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What every screen test needs: sounds that load (a day long, so that looping ones never restart), Picasso's provider, animations that end at once (as with the animator duration scale at 0; else endless ones never let idle() end), an empty database. */
public abstract class AppTestBase {

    protected Context context;
    protected SharedPreferences prefs;
    /** Every sound player made since the test began. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpApp() {
        // Retrofit and OkHttp know a device by this name: Retrofit then answers on the main thread
        System.setProperty("java.vm.name", "Dalvik");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        try {
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getString(R.string.userDetailsString), Context.MODE_PRIVATE);
        setNetwork(true);
    }

    protected void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** How many of the sound players are not released. */
    protected int playersHeld() {
        int held = 0;
        for (MediaPlayer player : players)
            if (shadowOf(player).getState() != ShadowMediaPlayer.State.END) held++;
        return held;
    }

    @After
    public void tearDownApp() {
        FirebaseFirestore.getInstance().terminate();
    }

    /** Runs what is due, past the next frames: a pending layout holds back the posted work until its frame. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
