/*
 * Drives TicGameActivity through the modes the tests use: 1 against the computer, 4 two players on
 * one device, 2 create a room, 3 join one, and 0 a random match. Games are started and their
 * dialogs found with BingoTest's start, dialogOf and roundOver. The board is read through image
 * views tagged "0" to "8", comparing the drawable resource with s1 or s2. The turn label decides
 * who may move, and idleFor advances the clock for the computer's delayed move and the timed
 * dialogs. Multiplayer tests check the shared Firestore documents TicRoom/7 and TicOnline/9
 * alongside both activities' boards.
 */
package com.pelrenia.bingotingo;

import static com.pelrenia.bingotingo.BingoTest.dialogOf;
import static com.pelrenia.bingotingo.BingoTest.joinAtOnce;
import static com.pelrenia.bingotingo.BingoTest.roundOver;
import static com.pelrenia.bingotingo.BingoTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrenia.bingotingo.ClassesAndAdapters.ReturnData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicTest extends AppTestBase {

    /** The drawable shown in a cell, 0 for none. */
    static int mark(Activity game, int cell) {
        // Cells are found by tag on the decor view, and getCreatedFromResId gives the resource the
        // drawable came from, so it compares directly with R.drawable.s1 or s2.
        Drawable drawable = ((ImageView) game.getWindow().getDecorView().findViewWithTag(String.valueOf(cell))).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    static void tap(Activity game, int cell) {
        game.getWindow().getDecorView().findViewWithTag(String.valueOf(cell)).performClick();
    }

    static boolean ourTurn(Activity game) {
        // Only the exact label text counts as our turn.
        return "YOUR TURN !!".equals(((TextView) game.findViewById(R.id.textView45)).getText().toString());
    }

    static int firstFree(Activity game) {
        // Cells are scanned in order, so a player using firstFree always fills the lowest empty
        // index; this throws on a full board.
        for (int cell = 0; cell < 9; cell++) if (mark(game, cell) == 0) return cell;
        throw new AssertionError("board full");
    }

    /** A game against the computer in which the first move fell to us. */
    private TicGameActivity againstTheComputer() {
        TicGameActivity game;
        // The starting player is not fixed, so new games are started until the first move is ours;
        // imageView24 is the same choice the random-match test uses to fall back to the computer.
        do {
            game = start(TicGameActivity.class, 1);
            dialogOf(game).findViewById(R.id.imageView24).performClick();
        } while (!ourTurn(game));
        return game;
    }

    private int coins() {
        return new ReturnData(context).get_coins_from_sharedPreference();
    }

    @Test
    public void theComputerBlocksOurLine() {
        TicGameActivity game = againstTheComputer();
        tap(game, 4);
        assertEquals(R.drawable.s1, mark(game, 4));
        idleFor(2000);
        int computers = -1;
        for (int cell = 0; cell < 9; cell++) if (mark(game, cell) == R.drawable.s2) computers = cell;
        assertTrue(computers >= 0);
        // We hold centre 4 and take a corner whose opposite corner is still free. If the computer
        // took 0 or 8 we take 2 and threaten 2-4-6; otherwise we take 0 and threaten 0-4-8. The
        // block must then land on 8 - ours: 0 gives 8, and 2 gives 6.
        int ours = computers == 0 || computers == 8 ? 2 : 0;
        tap(game, ours);
        idleFor(2000);
        assertEquals(R.drawable.s2, mark(game, 8 - ours));
    }

    @Test
    public void roundsCostCoinsAndQuitPaysTheWins() {
        TicGameActivity game = againstTheComputer();
        for (int round = 1; round <= 2; round++) {
            while (!roundOver(game)) {
                if (ourTurn(game)) tap(game, firstFree(game));
                // 2 s covers the computer's delayed reply.
                idleFor(2000);
            }
            Dialog dialog = dialogOf(game);
            int won = Integer.parseInt(((TextView) dialog.findViewById(R.id.textView48)).getText().toString());
            int lost = Integer.parseInt(((TextView) dialog.findViewById(R.id.textView49)).getText().toString());
            // The tie view reads "Tie N", and substring(4) drops "Tie " to leave N.
            int ties = Integer.parseInt(((TextView) dialog.findViewById(R.id.textView51)).getText().toString().substring(4));
            // The counts add up over the rounds, so their sum equals the round number.
            assertEquals(round, won + lost + ties);
            if (round == 1) {
                dialog.findViewById(R.id.button19).performClick();
                // After button19 starts the next round the balance is 4800, and every cell is
                // emptied.
                assertEquals(4800, coins());
                for (int cell = 0; cell < 9; cell++) assertEquals(0, mark(game, cell));
            } else {
                // With only 150 coins, button19 is refused with a toast and the result dialog
                // stays for button14.
                prefs.edit().putString("coins", "150").commit();
                dialog.findViewById(R.id.button19).performClick();
                assertEquals("Insufficient Coins", ShadowToast.getTextOfLatestToast());
                dialogOf(game).findViewById(R.id.button14).performClick();
                // Quitting pays 250 per win: one win gives 150 + 250 = 400. It also records 2
                // games in TTGCA1 and the wins in TTGWA1.
                assertEquals(150 + 250 * won, coins());
                assertEquals(2, prefs.getInt("TTGCA1", 0));
                assertEquals(won, prefs.getInt("TTGWA1", 0));
                assertEquals(MainScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void playAgainHintSettingsAndPause() {
        TicGameActivity game = againstTheComputer();
        tap(game, 4);
        // no hint on the computer's turn, so none opens a move out of turn
        game.hintClickedTic(null);
        dialogOf(game).findViewById(R.id.button2).performClick();
        // 1.5 s into the computer's turn, a tap still leaves the cell empty.
        idleFor(1500);
        int free = firstFree(game);
        tap(game, free);
        assertEquals(0, mark(game, free));
        idleFor(500);
        game.hintClickedTic(null);
        // 2 s in, the hint opens no dialog, while the next one reports that hints are finished.
        assertNull(dialogOf(game));
        idleFor(1500);
        game.hintClickedTic(null);
        assertEquals("Hints finished ,watch video to get more.", ((TextView) dialogOf(game).findViewById(R.id.textView12)).getText().toString());
        dialogOf(game).findViewById(R.id.button2).performClick();
        game.settingClickedTic(null);
        assertEquals(new ReturnData(context).howToPlayTic(), ((TextView) dialogOf(game).findViewById(R.id.textView65)).getText().toString());
        // imageView32 closes the how-to-play dialog.
        dialogOf(game).findViewById(R.id.imageView32).performClick();
        game.onBackPressed();
        // Back opens a dialog, and its button2 resumes play with no dialog left.
        dialogOf(game).findViewById(R.id.button2).performClick();
        assertNull(dialogOf(game));

        while (!roundOver(game)) {
            if (ourTurn(game)) tap(game, firstFree(game));
            idleFor(2000);
        }
        dialogOf(game).findViewById(R.id.button20).performClick();
        // These two buttons of the result dialog start a new game in the same mode, 1.
        dialogOf(game).findViewById(R.id.button15).performClick();
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(TicGameActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("mode", -1));

        TicGameActivity left = start(TicGameActivity.class, 1);
        // imageView28 in the opening dialog leaves the game for MainScreen.
        dialogOf(left).findViewById(R.id.imageView28).performClick();
        assertEquals(MainScreen.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());
    }

    /** Two players on this device, the first move fallen to the one on this side. */
    private TicGameActivity twoOnOneDevice() {
        TicGameActivity game;
        do {
            game = start(TicGameActivity.class, 4);
            dialogOf(game).findViewById(R.id.imageView25).performClick();
            Dialog name = dialogOf(game);
            // An empty name is refused with a toast, and the same name dialog stays open.
            name.findViewById(R.id.button18).performClick();
            assertEquals("Enter Name.", ShadowToast.getTextOfLatestToast());
            assertEquals(name, dialogOf(game));
            ((EditText) name.findViewById(R.id.editTextTextPersonName2)).setText("Ravi");
            name.findViewById(R.id.button18).performClick();
            assertEquals("Ravi", ((TextView) game.findViewById(R.id.oppName2)).getText().toString());
        } while (!ourTurn(game));
        return game;
    }

    @Test
    public void comingBackKeepsOnlyTheNewSoundPlayers() {
        ActivityController<TicGameActivity> game = Robolectric.buildActivity(TicGameActivity.class, new Intent().putExtra("mode", 1)).setup();
        // playersHeld is read after setup, and the lifecycle round trip must leave that same
        // number, so coming back does not add to those already held.
        int held = playersHeld();
        game.pause().stop().restart().start().resume().pause().resume();
        assertEquals(held, playersHeld());
    }

    @Test
    public void twoOnOneDeviceTakeTurnsToAWinOrATie() {
        TicGameActivity game = twoOnOneDevice();
        // Taps alternate, and the starting player draws s2: s2 gets 0, 1, 2 (the top row) and s1
        // gets 3, 4, so one win shows after the 1.5 s delay.
        for (int cell : new int[]{0, 3, 1, 4, 2}) tap(game, cell);
        assertEquals(R.drawable.s2, mark(game, 0));
        assertEquals(R.drawable.s1, mark(game, 3));
        idleFor(1500);
        assertEquals("1", ((TextView) dialogOf(game).findViewById(R.id.textView48)).getText().toString());

        game = twoOnOneDevice();
        // s2 takes 0, 2, 3, 7, 8 and s1 takes 1, 4, 5, 6, and neither completes a line, so the
        // board fills as a tie.
        for (int cell : new int[]{0, 1, 2, 4, 3, 5, 7, 6, 8}) tap(game, cell);
        idleFor(1500);
        assertEquals("Tie 1", ((TextView) dialogOf(game).findViewById(R.id.textView51)).getText().toString());

        // the full line 3-4-5 is passed over: the hint is the free cell of 2-5-8
        game = twoOnOneDevice();
        for (int cell : new int[]{5, 3, 8, 4}) tap(game, cell);
        // s2 holds 5 and 8 and is on turn, so the hint is played as its move.
        game.hintClickedTic(null);
        assertEquals(0, mark(game, 0));
        assertEquals(R.drawable.s2, mark(game, 2));
    }

    @Test
    public void twoPlayersShareARoomForTwoRounds() {
        prefs.edit().putString("userId", "7").putString("username", "Asha").commit();
        TicGameActivity creator = start(TicGameActivity.class, 2);
        dialogOf(creator).findViewById(R.id.imageView25).performClick();
        idle();
        // The room is named by the creator's userId, and its p1I field stores the s2 resource id
        // as a string.
        assertEquals("Match ID is 7", ((TextView) dialogOf(creator).findViewById(R.id.textView37)).getText().toString());
        assertEquals(String.valueOf(R.drawable.s2),
                FirebaseFirestore.getInstance().document("TicRoom/7").get().getResult().getString("p1I"));

        prefs.edit().putString("username", "Ravi").commit();
        TicGameActivity joiner = start(TicGameActivity.class, 3);
        prefs.edit().putString("username", "Mina").commit();
        // A third player, Mina, opens a join dialog for the same room so both can join at the same
        // moment.
        Dialog lateJoin = dialogOf(start(TicGameActivity.class, 3));
        Dialog join = dialogOf(joiner);
        // An empty match id is refused with a toast.
        join.findViewById(R.id.button16).performClick();
        assertEquals("Enter Match Id to join room", ShadowToast.getTextOfLatestToast());
        joinAtOnce(join, lateJoin, "7");
        // Only one of the two joins succeeds: the late one gets the error toast, and the room
        // records Ravi as p2N.
        assertEquals("Some Technical error", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi", FirebaseFirestore.getInstance().document("TicRoom/7").get().getResult().getString("p2N"));
        assertEquals("Asha", ((TextView) joiner.findViewById(R.id.oppName2)).getText().toString());

        for (int round = 1; round <= 2; round++) {
            while (!roundOver(creator) || !roundOver(joiner)) {
                // Whoever's label shows the turn moves, and the other side must not show it at the
                // same time.
                TicGameActivity mover = ourTurn(creator) ? creator : joiner, other = mover == creator ? joiner : creator;
                assertFalse(ourTurn(other));
                int cell = firstFree(mover);
                tap(mover, cell);
                idle();
                // After idle the move appears in the same cell on both boards.
                assertEquals(mark(mover, cell), mark(other, cell));
                idleFor(1600);
            }
            DocumentSnapshot room = FirebaseFirestore.getInstance().document("TicRoom/7").get().getResult();
            // The room's result list grows by one entry per round.
            assertEquals(round, ((List<?>) room.get("result")).size());
            assertEquals(((TextView) dialogOf(creator).findViewById(R.id.textView48)).getText().toString(),
                    ((TextView) dialogOf(joiner).findViewById(R.id.textView49)).getText().toString());
            dialogOf(joiner).findViewById(R.id.button19).performClick();
            idle();
            assertFalse(roundOver(creator));
            // firstFree fills cell 0 first in every round, so an empty cell 0 shows the creator's
            // board was reset by the joiner's play-again.
            assertEquals(0, mark(creator, 0));
        }
    }

    @Test
    public void randomMatchShowsXAndOOrFallsBackToTheComputer() {
        prefs.edit().putString("userId", "7").commit();
        TicGameActivity first = start(TicGameActivity.class, 0);
        idle();
        prefs.edit().putString("userId", "8").commit();
        TicGameActivity second = start(TicGameActivity.class, 0);
        // The second user joins the first user's wait, and after 2.1 s exactly one of them has the
        // turn.
        idleFor(2100);
        assertTrue(ourTurn(first) != ourTurn(second));
        for (TicGameActivity mover : ourTurn(first) ? new TicGameActivity[]{first, second} : new TicGameActivity[]{second, first}) {
            // Each activity keeps its own symbol whatever the move order: first plays 4 with s1,
            // and second plays 0 with s2.
            int cell = mover == first ? 4 : 0, symbol = mover == first ? R.drawable.s1 : R.drawable.s2;
            tap(mover, cell);
            idle();
            assertEquals(symbol, mark(first, cell));
            assertEquals(symbol, mark(second, cell));
        }

        prefs.edit().putString("userId", "9").commit();
        TicGameActivity alone = start(TicGameActivity.class, 0);
        idle();
        // A lone user is listed in TicOnline while waiting, and the entry is gone after 10 s.
        assertTrue(FirebaseFirestore.getInstance().document("TicOnline/9").get().getResult().exists());
        idleFor(10000);
        assertFalse(FirebaseFirestore.getInstance().document("TicOnline/9").get().getResult().exists());
        dialogOf(alone).findViewById(R.id.imageView24).performClick();
        tap(alone, 4);
        idleFor(2000);
        int computers = 0;
        for (int cell = 0; cell < 9; cell++) if (mark(alone, cell) == R.drawable.s2) computers++;
        // After the fallback to the computer, our tap at 4 draws exactly one s2 reply.
        assertEquals(1, computers);
    }
}
