/*
 * Exercises the dialogs opened from MainScreen: the mode choice and its 200-coin charge, the
 * online checks, the daily wheel, settings and themes, the profile editor, and the share, rate,
 * video and award buttons. Each test stores userId 7 and opens the screen through
 * MainScreenTest.open(). Dialogs are mostly taken from ShadowDialog.getLatestDialog(), and views
 * inside them are found by tag with tagged(), which BingoTest also uses. Coins are read back
 * through ReturnData, starting from 5000 in fresh preferences; messages meant for the user are
 * read from the screen's textView25.
 */
package com.pelrenia.bingotingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrenia.bingotingo.ClassesAndAdapters.ReturnData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainScreenDialogsTest extends AppTestBase {

    private MainScreen screen;

    /**
     * userId is stored before the screen opens, so the screen starts as a known user.
     */
    @Before
    public void setUp() {
        prefs.edit().putString("userId", "7").commit();
        screen = MainScreenTest.open();
    }

    /**
     * Searches the dialog's whole window for a view with this string tag and returns null when
     * none has it.
     */
    static View tagged(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Messages such as Insufficient Coins... are read from the screen's textView25.
     */
    private String toast() {
        return ((TextView) screen.findViewById(R.id.textView25)).getText().toString();
    }

    /**
     * Coins are stored as a string under "coins", as tooFewCoinsChargeNothing writes them.
     */
    private int coins() {
        return new ReturnData(context).get_coins_from_sharedPreference();
    }

    private Dialog chooseGame(String tag) {
        // The game buttons carry tags "b" and "t" and are reached from the root view of the
        // screen's button. The mode dialog they open is the latest dialog.
        screen.findViewById(R.id.button).getRootView().findViewWithTag(tag).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aModeCostsTwoHundredCoinsAndOpensTheGame() {
        // Tag "b" opens a mode dialog with its multiplayer section gone. Mode "1" starts
        // BingoGameActivity with mode 1 and takes 200 coins, 5000 down to 4800.
        Dialog modes = chooseGame("b");
        assertEquals(View.GONE, modes.findViewById(R.id.multiplayerMode).getVisibility());
        tagged(modes, "1").performClick();
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(BingoGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("mode", -1));
        assertEquals(4800, coins());

        // Tag "t" shows the multiplayer section, and mode "4" starts TicGameActivity with mode 4.
        modes = chooseGame("t");
        assertEquals(View.VISIBLE, modes.findViewById(R.id.multiplayerMode).getVisibility());
        tagged(modes, "4").performClick();
        game = shadowOf(screen).getNextStartedActivity();
        assertEquals(TicGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(4, game.getIntExtra("mode", -1));
    }

    @Test
    public void tooFewCoinsChargeNothing() {
        // 150 coins is below the 200 cost, so the message shows, the coins stay at 150, and no
        // activity starts.
        prefs.edit().putString("coins", "150").commit();
        tagged(chooseGame("b"), "1").performClick();
        assertEquals("Insufficient Coins...", toast());
        assertEquals(150, coins());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void onlineModesNeedANetworkAndAUserId() {
        // Offline, online mode "2" shows Connect To Internet... and starts nothing.
        setNetwork(false);
        tagged(chooseGame("b"), "2").performClick();
        assertEquals("Connect To Internet...", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        setNetwork(true);
        // Back online but without a userId, the admin count 9 is read and 10 is stored as the
        // userId, yet that first click starts nothing. A second click, with the ID now present,
        // starts mode 0.
        prefs.edit().remove("userId").commit();
        FirebaseFirestore.getInstance().document("Users/admin").set(Collections.singletonMap("count", "9"), null);
        tagged(chooseGame("t"), "0").performClick();
        idle();
        assertEquals("10", prefs.getString("userId", "no"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        tagged(chooseGame("t"), "0").performClick();
        assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra("mode", -1));
    }

    /** Plays the wheel's rotation to its end, as the frames drawn on a device would. */
    private static void turn(View wheel) {
        // The first call fixes the start time at now. The second, one full duration later, puts
        // the rotation at its end, where Android reports it finished to its listener.
        Animation rotation = wheel.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        rotation.getTransformation(now, new Transformation());
        rotation.getTransformation(now + rotation.getDuration(), new Transformation());
    }

    @Test
    public void theWheelTurnsOnceADay() {
        screen.spinClicked(null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        ImageView wheel = spinner.findViewById(R.id.wheelSpinner);
        wheel.performClick();
        turn(wheel);
        // The prize is the coin gain over 5000 and must be one of the twelve wheel values, e.g. a
        // gain of 1500.
        int won = coins() - 5000;
        assertTrue(Arrays.asList(500, 700, 5000, 3000, 1000, 2500, 15000, 3500, 1500, 1800, 10000, 2000).contains(won));
        // After 3000 ms the coin label shows the new total and the extra-spin section is visible.
        idleFor(3000);
        assertEquals(String.valueOf(5000 + won), ((TextView) screen.findViewById(R.id.textView20)).getText().toString());
        assertEquals(View.VISIBLE, spinner.findViewById(R.id.extraSpinDialog).getVisibility());

        // Opening the wheel again the same day keeps the extra-spin section. A tap starts no
        // rotation and pays nothing, and button24 reports that no video is loaded.
        screen.spinClicked(null);
        spinner = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, spinner.findViewById(R.id.extraSpinDialog).getVisibility());
        spinner.findViewById(R.id.wheelSpinner).performClick();
        assertNull(spinner.findViewById(R.id.wheelSpinner).getAnimation());
        assertEquals(5000 + won, coins());
        spinner.findViewById(R.id.button24).performClick();
        assertEquals("Video is not loaded ,Try after some time.", toast());

        // Writing yesterday in dd/MM/yyyy form under spinLastDate makes the free spin available
        // again: the extra-spin section is gone and a full turn adds coins.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        prefs.edit().putString("spinLastDate", new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime())).commit();
        screen.spinClicked(null);
        spinner = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, spinner.findViewById(R.id.extraSpinDialog).getVisibility());
        spinner.findViewById(R.id.wheelSpinner).performClick();
        turn(spinner.findViewById(R.id.wheelSpinner));
        assertTrue(coins() > 5000 + won);
    }

    @Test
    public void settingsStoreSoundMusicAndTheTheme() {
        screen.settingClicked(null);
        Dialog settings = ShadowDialog.getLatestDialog();
        Switch sound = settings.findViewById(R.id.switch1);
        Switch music = settings.findViewById(R.id.switch2);
        // Each switch writes "no" or "yes" under "sound" or "music" at once. Music off shows the
        // music_off image in imageView31.
        sound.setChecked(false);
        music.setChecked(false);
        assertEquals("no", prefs.getString("sound", "yes"));
        assertEquals("no", prefs.getString("music", "yes"));
        assertEquals(R.drawable.music_off, shadowOf(((ImageView) settings.findViewById(R.id.imageView31)).getDrawable()).getCreatedFromResId());
        music.setChecked(true);
        assertEquals("yes", prefs.getString("music", "no"));

        TextView text = settings.findViewById(R.id.textView66);
        String[] expected = {new ReturnData(context).howToPlayBingo(), new ReturnData(context).howToPlayTic(),
                context.getString(R.string.termsString), context.getString(R.string.privacyString), context.getString(R.string.helpString)};
        // Tags "1" to "5" fill textView66 with the Bingo rules, the tic rules, the terms, privacy
        // and help, in that order.
        for (int i = 0; i < expected.length; i++) {
            tagged(settings, String.valueOf(i + 1)).performClick();
            assertEquals(expected[i], text.getText().toString());
        }
        // Tag "11" shows the refund text, and tag "10" starts a view intent.
        tagged(settings, "11").performClick();
        assertTrue(text.getText().toString().startsWith("There is no refund"));
        tagged(settings, "10").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        screen.settingClicked(null);
        settings = ShadowDialog.getLatestDialog();
        // Reopened, textView41 reveals the theme section. Tag "bg1" stores R.drawable.bg1 under
        // "background", and both game activities built afterwards use it as their main background.
        settings.findViewById(R.id.textView41).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.themeConstraint).getVisibility());
        tagged(settings, "bg1").performClick();
        assertEquals(R.drawable.bg1, prefs.getInt("background", 0));
        BingoGameActivity bingo = Robolectric.buildActivity(BingoGameActivity.class).setup().get();
        assertEquals(R.drawable.bg1, shadowOf(bingo.findViewById(R.id.mainConstraint).getBackground()).getCreatedFromResId());
        TicGameActivity tic = Robolectric.buildActivity(TicGameActivity.class).setup().get();
        assertEquals(R.drawable.bg1, shadowOf(tic.findViewById(R.id.mainConst).getBackground()).getCreatedFromResId());
    }

    @Test
    public void profileShowsStatisticsAndEditsPictureAndName() {
        // BGCA1 set to 3 must show as "3" in row 1 of the 20 statistics rows.
        prefs.edit().putInt("BGCA1", 3).commit();
        screen.profileClicked(null);
        Dialog profile = ShadowDialog.getLatestDialog();
        RecyclerView list = profile.findViewById(R.id.detailsRecycleView1);
        // The dialog is never drawn, so the list is measured and laid out by hand; without a
        // layout, findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(20, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Bingo Computer Games Completed", ((TextView) row.findViewById(R.id.textView10)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.textView11)).getText().toString());
        // a row reused for an even position loses the odd rows' background
        RecyclerView.ViewHolder odd = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(odd, 0);
        assertNull(odd.itemView.getBackground());

        // imageView10 opens the editor, and shapeableImageView2 opens a list of four pictures.
        // Picking position 1, entering a name and saving with button2 stores p7 and the name, and
        // the screen's picture becomes R.drawable.p7.
        profile.findViewById(R.id.imageView10).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.shapeableImageView2).performClick();
        RecyclerView pictures = edit.findViewById(R.id.recycleView12);
        pictures.measure(0, 0);
        pictures.layout(0, 0, 1000, 4000);
        assertEquals(4, pictures.getAdapter().getItemCount());
        pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.shapeableImageView5).performClick();
        ((EditText) edit.findViewById(R.id.editTextTextPersonName)).setText("Asha");
        edit.findViewById(R.id.button2).performClick();
        assertEquals("Asha", prefs.getString("username", ""));
        assertEquals("p7", prefs.getString("profileImage", ""));
        assertEquals(R.drawable.p7, shadowOf(((ImageView) screen.findViewById(R.id.profile_image)).getDrawable()).getCreatedFromResId());

        screen.profileClicked(null);
        // The profile's button opens LoginActivity, and its button29 leads back to MainScreen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.button29).performClick();
        assertEquals(MainScreen.class.getName(), shadowOf(loginActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareRateVideoAndAwards() {
        // Sharing online waits for a generated link through idle(). The chooser's inner text
        // begins with the app-link prefix, and 800 coins are paid, 5000 up to 5800.
        screen.shareApp(null);
        idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://app-links.example/"));
        assertEquals(5800, coins());

        // Offline, the plain store link is shared and no coins are added.
        setNetwork(false);
        screen.shareApp(null);
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.pelrenia.bingo", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(5800, coins());

        // The rate button opens this package's store page.
        screen.startReviewFlow(null);
        assertEquals("https://play.google.com/store/apps/details?id=com.pelrenia.bingotingo",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // With no video loaded, button2 closes the dialog and shows the not-loaded message.
        screen.watchVideoClicked(null);
        Dialog video = ShadowDialog.getLatestDialog();
        video.findViewById(R.id.button2).performClick();
        assertFalse(video.isShowing());
        assertEquals("Video is not loaded ,Try after some time.", toast());

        screen.awardClicked(null);
        assertEquals("Coming Soon..", toast());
    }
}
