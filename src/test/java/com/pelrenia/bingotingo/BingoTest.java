/*
 * Drives the Bingo game screen through Robolectric in the modes picked by the int extra "mode":
 * solo rounds against the computer, two activities sharing one Firestore room, and random matching
 * that falls back to the computer. The static helpers read the board only from views. A cell is
 * found by its number tag, and it counts as marked when its background came from R.drawable.b2.
 * Completed lines are counted against the LINES table. Play moves forward by tapping the first
 * free cell and advancing the main looper's clock until a dialog holding button19 shows up.
 * BingoTest reuses MainScreenDialogsTest.tagged() to press the first dialog's buttons.
 */
package com.pelrenia.bingotingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrenia.bingotingo.ClassesAndAdapters.ReturnData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BingoTest extends AppTestBase {

    /**
     * The twelve winning lines of the 5x5 card, given as cell tags 1..25: five rows, then five
     * columns, then the two diagonals. lines() counts how many of them are fully marked.
     */
    static final int[][] LINES = {{1, 2, 3, 4, 5}, {6, 7, 8, 9, 10}, {11, 12, 13, 14, 15}, {16, 17, 18, 19, 20},
            {21, 22, 23, 24, 25}, {1, 6, 11, 16, 21}, {2, 7, 12, 17, 22}, {3, 8, 13, 18, 23}, {4, 9, 14, 19, 24},
            {5, 10, 15, 20, 25}, {1, 7, 13, 19, 25}, {5, 9, 13, 17, 21}};

    /**
     * setup() takes the activity through create, start, resume and visible with the mode as an int
     * extra, so its views and any dialogs from those steps exist by the time get() returns.
     */
    static <T extends Activity> T start(Class<T> game, int mode) {
        return Robolectric.buildActivity(game, new Intent().putExtra("mode", mode)).setup().get();
    }

    /** The newest dialog that the activity shows. */
    static Dialog dialogOf(Activity activity) {
        // ShadowDialog keeps every dialog shown in order, including dismissed ones and those of
        // other activities. Walking back from the end and keeping only showing dialogs whose
        // wrapped base context is this activity finds its newest open one.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (((ContextWrapper) dialogs.get(i).getContext()).getBaseContext() == activity && dialogs.get(i).isShowing())
                return dialogs.get(i);
        // null means the activity has no open dialog; roundOver treats that as "round not over".
        return null;
    }

    static TextView cell(Activity game, int number) {
        // Searching the decor view for the string tag covers the whole window, e.g. tag "13" is
        // the centre cell.
        return game.getWindow().getDecorView().findViewWithTag(String.valueOf(number));
    }

    static boolean marked(Activity game, int number) {
        // Marking is read only from the resource the background was created from, so a cell with
        // any other background counts as unmarked.
        return shadowOf(cell(game, number).getBackground()).getCreatedFromResId() == R.drawable.b2;
    }

    static int lines(Activity game) {
        int lines = 0;
        for (int[] line : LINES) {
            boolean full = true;
            // The &= keeps full true only while every cell is marked, e.g. row {1..5} with cell 3
            // unmarked ends false and is not counted.
            for (int number : line) full &= marked(game, number);
            if (full) lines++;
        }
        return lines;
    }

    static int redLetters(Activity game) {
        int red = 0;
        // Counts the letter views b1..b5 whose background came from R.drawable.red; the round test
        // expects this count to match lines() before each move.
        for (int id : new int[]{R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5})
            if (shadowOf(game.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.red) red++;
        return red;
    }

    /** Taps the first unmarked cell and returns the number printed on it. */
    static String tapFree(Activity game) {
        // Scans tags from 1 upward, so on an empty card it taps cell 1; it returns the printed
        // text, such as "07", because the called number is that text and not the tag.
        for (int n = 1; n <= 25; n++)
            if (!marked(game, n)) {
                cell(game, n).performClick();
                return cell(game, n).getText().toString();
            }
        // Reached only when all 25 cells are already marked.
        throw new AssertionError("card full");
    }

    static boolean roundOver(Activity game) {
        Dialog dialog = dialogOf(game);
        // The round counts as over only when the activity's newest open dialog holds button19; a
        // pause or hint dialog on top reads as not over.
        return dialog != null && dialog.findViewById(R.id.button19) != null;
    }

    /** A game against the computer in which the first move fell to us. */
    private BingoGameActivity againstTheComputer() {
        BingoGameActivity game;
        // Each pass clicks the view tagged "2" in the activity's first dialog and relaunches until
        // textView36 reads YOUR TURN !!, so every caller begins with the first move.
        do {
            game = start(BingoGameActivity.class, 1);
            MainScreenDialogsTest.tagged(dialogOf(game), "2").performClick();
        } while (!"YOUR TURN !!".equals(((TextView) game.findViewById(R.id.textView36)).getText().toString()));
        return game;
    }

    @Test
    public void playsARoundAgainstTheComputer() {
        BingoGameActivity game = againstTheComputer();
        List<String> numbers = new ArrayList<>();
        for (int n = 1; n <= 25; n++) numbers.add(cell(game, n).getText().toString());
        Collections.sort(numbers);
        // Sorting the 25 texts and matching them to 01..25 shows that each number appears exactly
        // once, padded to two digits.
        for (int n = 1; n <= 25; n++) assertEquals(String.format("%02d", n), numbers.get(n - 1));

        // The second tap on an already marked cell must add nothing. After 2000 ms only our cell
        // and the computer's answer are marked, two in all.
        cell(game, 1).performClick();
        assertTrue(marked(game, 1));
        cell(game, 1).performClick();
        idleFor(2000);
        int markedCells = 0;
        for (int n = 1; n <= 25; n++) if (marked(game, n)) markedCells++;
        assertEquals(2, markedCells);
        String computers = ((TextView) game.findViewById(R.id.textView12)).getText().toString();
        // Tag 1 is ours, so any other marked cell must carry the number the computer called in
        // textView12.
        for (int n = 2; n <= 25; n++)
            if (marked(game, n)) assertEquals(computers, cell(game, n).getText().toString());

        while (!roundOver(game)) {
            // Checked before each move: red letters equal completed lines, e.g. two full lines
            // mean two red letters.
            assertEquals(lines(game), redLetters(game));
            tapFree(game);
            idleFor(2000);
        }
        Dialog round = dialogOf(game);
        // textView48 holds our wins and textView49 the computer's. After a single round they sum
        // to 1, and a win needs at least five completed lines on our card.
        int won = Integer.parseInt(((TextView) round.findViewById(R.id.textView48)).getText().toString());
        int lost = Integer.parseInt(((TextView) round.findViewById(R.id.textView49)).getText().toString());
        assertEquals(1, won + lost);
        assertTrue(won == 0 || lines(game) >= 5);

        // button19 starts the next round and clears every mark and red letter.
        round.findViewById(R.id.button19).performClick();
        for (int n = 1; n <= 25; n++) assertFalse(marked(game, n));
        assertEquals(0, redLetters(game));
        // rounds until one ends with our five lines; a tap on the card after that counts for nothing
        int rounds = 1, roundsWon = won, before;
        do {
            // On the first pass the round was already restarted above, so the old round dialog is
            // dismissed only from the second pass on.
            if (rounds > 1) dialogOf(game).findViewById(R.id.button19).performClick();
            while (!roundOver(game)) {
                tapFree(game);
                idleFor(2000);
            }
            // rounds counts every round played, including the first; e.g. if the round after the
            // first is won, rounds is 2 and the loop ends.
            rounds++;
            before = roundsWon;
            roundsWon = Integer.parseInt(((TextView) dialogOf(game).findViewById(R.id.textView48)).getText().toString());
        } while (roundsWon == before);
        Dialog last = dialogOf(game);
        tapFree(game);
        idleFor(2000);
        // After that last round the same dialog must stay on top even though the card was tapped
        // and time passed.
        assertEquals(last, dialogOf(game));
        dialogOf(game).findViewById(R.id.button20).performClick();
        dialogOf(game).findViewById(R.id.button14).performClick();
        // Starting from 5000 coins, each won round adds 250, e.g. two wins give 5500; BGCA1 must
        // hold the rounds played and BGWA1 the rounds won.
        assertEquals(5000 + 250 * roundsWon, new ReturnData(context).get_coins_from_sharedPreference());
        assertEquals(rounds, prefs.getInt("BGCA1", 0));
        assertEquals(roundsWon, prefs.getInt("BGWA1", 0));
        // Leaving by button20 and then button14 opens MainScreen and finishes the game.
        assertEquals(MainScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void playAgainOpensBingoWithTheSameMode() {
        BingoGameActivity game = againstTheComputer();
        while (!roundOver(game)) {
            tapFree(game);
            idleFor(2000);
        }
        // imageView26 and then button15 ask for another game; the new intent must keep mode 1.
        dialogOf(game).findViewById(R.id.imageView26).performClick();
        dialogOf(game).findViewById(R.id.button15).performClick();
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(BingoGameActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("mode", -1));
    }

    @Test
    public void oneHintSettingsAndPause() {
        BingoGameActivity game = againstTheComputer();
        // The handler is called directly with a null view. The first hint shows no dialog; the
        // second finds none left and shows the message dialog, which button2 closes.
        game.hintClickedBingo(null);
        assertNull(dialogOf(game));
        game.hintClickedBingo(null);
        assertEquals("Hints finished ,watch video to get more.",
                ((TextView) dialogOf(game).findViewById(R.id.textView12)).getText().toString());
        dialogOf(game).findViewById(R.id.button2).performClick();

        game.settingClickedInGame(null);
        Dialog settings = dialogOf(game);
        // The settings dialog shows the Bingo rules from ReturnData. Turning switch3 off writes
        // "no" under "sound" at once, and imageView32 closes the dialog.
        assertEquals(new ReturnData(context).howToPlayBingo(), ((TextView) settings.findViewById(R.id.textView65)).getText().toString());
        ((Switch) settings.findViewById(R.id.switch3)).setChecked(false);
        assertEquals("no", prefs.getString("sound", "yes"));
        settings.findViewById(R.id.imageView32).performClick();

        // Back opens the pause dialog and button2 resumes with no dialog left. On a second back,
        // button17 finishes the activity.
        game.onBackPressed();
        Dialog pause = dialogOf(game);
        assertEquals("GAME PAUSED ", ((TextView) pause.findViewById(R.id.textView12)).getText().toString());
        pause.findViewById(R.id.button2).performClick();
        assertNull(dialogOf(game));
        game.onBackPressed();
        dialogOf(game).findViewById(R.id.button17).performClick();
        assertTrue(game.isFinishing());
    }

    /** The player whose turn it is taps a free cell; the number reaches the other card. */
    static void move(Activity mover, Activity other) {
        // idle() lets the posted work reach the other activity, whose textView12 must then show
        // and display the tapped number.
        String number = tapFree(mover);
        idle();
        assertEquals(number, ((TextView) other.findViewById(R.id.textView12)).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.textView12).getVisibility());
        // Cells are matched by text, not tag, because each card may place that number under any
        // tag.
        for (int n = 1; n <= 25; n++)
            if (cell(other, n).getText().toString().equals(number)) assertTrue(marked(other, n));
    }

    /** Two join dialogs send the same match ID at once; the first takes the room. */
    static void joinAtOnce(Dialog join, Dialog lateJoin, String matchId) {
        ((EditText) join.findViewById(R.id.editTextNumber)).setText(matchId);
        ((EditText) lateJoin.findViewById(R.id.editTextNumber)).setText(matchId);
        // Both clicks happen before any idling, so the two joins are pending together.
        // idleFor(2100) then advances the clock so the work they posted runs.
        join.findViewById(R.id.button16).performClick();
        lateJoin.findViewById(R.id.button16).performClick();
        idleFor(2100);
    }

    @Test
    public void twoPlayersShareARoomForTwoRounds() {
        // The creator's userId becomes the room ID: the document BingoRandomRooms/7 must exist and
        // the waiting dialog reads Match ID is 7.
        prefs.edit().putString("userId", "7").putString("username", "Asha").commit();
        BingoGameActivity creator = start(BingoGameActivity.class, 2);
        idle();
        Dialog waiting = dialogOf(creator);
        assertEquals("Match ID is 7", ((TextView) waiting.findViewById(R.id.textView37)).getText().toString());
        assertTrue(FirebaseFirestore.getInstance().document("BingoRandomRooms/7").get().getResult().exists());
        // button6 shares an invite through a chooser whose inner intent's text must begin with the
        // invite link prefix.
        waiting.findViewById(R.id.button6).performClick();
        idle();
        Intent invite = shadowOf(creator).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://invite.example/"));

        // The username is changed between launches so that each player can be told apart by the
        // name the other side shows.
        prefs.edit().putString("username", "Ravi").commit();
        // leaving and coming back before a match ID is entered
        BingoGameActivity joiner = Robolectric.buildActivity(BingoGameActivity.class, new Intent().putExtra("mode", 3))
                .setup().pause().resume().get();
        prefs.edit().putString("username", "Mina").commit();
        // A second joiner on mode 3 supplies the late join dialog for the race in joinAtOnce.
        Dialog lateJoin = dialogOf(start(BingoGameActivity.class, 3));
        Dialog join = dialogOf(joiner);
        // With no ID entered, join leaves the dialog open. ID 8 has no room and gives the Wrong
        // Match Id toast.
        join.findViewById(R.id.button16).performClick();
        assertEquals(join, dialogOf(joiner));
        ((EditText) join.findViewById(R.id.editTextNumber)).setText("8");
        join.findViewById(R.id.button16).performClick();
        idle();
        assertEquals("Wrong Match Id", ShadowToast.getTextOfLatestToast());
        // Of the two joins to room 7, the first takes the seat and the late one gets the technical
        // error toast. The creator then shows the joiner's name, and the joiner shows the
        // creator's.
        joinAtOnce(join, lateJoin, "7");
        assertEquals("Some Technical error", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi", ((TextView) creator.findViewById(R.id.oppName)).getText().toString());
        assertEquals("Asha", ((TextView) joiner.findViewById(R.id.oppName)).getText().toString());

        for (int round = 1; round <= 2; round++) {
            while (!roundOver(creator) || !roundOver(joiner)) {
                // The mover is picked from the creator's textView36 each pass, so turns follow
                // what the screens show. idleFor(1600) lets the delayed work run before the next
                // read.
                boolean creatorsTurn = "YOUR TURN !!".equals(((TextView) creator.findViewById(R.id.textView36)).getText().toString());
                move(creatorsTurn ? creator : joiner, creatorsTurn ? joiner : creator);
                idleFor(1600);
            }
            DocumentSnapshot room = FirebaseFirestore.getInstance().document("BingoRandomRooms/7").get().getResult();
            // The room's result array gains one entry per finished round, e.g. size 2 after the
            // second.
            assertEquals(round, ((List<?>) room.get("result")).size());
            Dialog creatorsRound = dialogOf(creator), joinersRound = dialogOf(joiner);
            // The creator's wins (textView48) must equal the joiner's losses (textView49).
            assertEquals(((TextView) creatorsRound.findViewById(R.id.textView48)).getText().toString(),
                    ((TextView) joinersRound.findViewById(R.id.textView49)).getText().toString());
            // Only the creator presses button19. After round 1 neither side may still show the
            // round dialog, and the joiner's card must be clear, so the restart reached both
            // players.
            creatorsRound.findViewById(R.id.button19).performClick();
            idle();
            if (round == 1) {
                assertFalse(roundOver(creator));
                assertFalse(roundOver(joiner));
                for (int n = 1; n <= 25; n++) assertFalse(marked(joiner, n));
            }
        }
    }

    @Test
    public void randomMatchJoinsAFreeRoomOrFallsBackToTheComputer() {
        prefs.edit().putString("userId", "7").commit();
        // A bingoRooms room under another id than 7, with an empty second seat and "new" set to
        // "no", is ready to be joined.
        Map<String, Object> room = new HashMap<>();
        room.put("p1N", "Kiran");
        room.put("p1P", "p3");
        room.put("p2N", "");
        room.put("p2P", "");
        room.put("turn", "1");
        room.put("number", "");
        room.put("new", "no");
        room.put("result", new ArrayList<>());
        FirebaseFirestore.getInstance().document("bingoRooms/5").set(room, null);
        // Mode 0 finds that room. With no username stored, the joiner is written into p2N as
        // Guest, and it shows the room owner's name.
        BingoGameActivity joiner = start(BingoGameActivity.class, 0);
        idleFor(2100);
        assertEquals("Guest", FirebaseFirestore.getInstance().document("bingoRooms/5").get().getResult().getString("p2N"));
        assertEquals("Kiran", ((TextView) joiner.findViewById(R.id.oppName)).getText().toString());

        // With no free room left, this player opens bingoRooms/7 under its own userId. After 10000
        // ms without an opponent, that room must be gone.
        BingoGameActivity alone = start(BingoGameActivity.class, 0);
        idle();
        assertTrue(FirebaseFirestore.getInstance().document("bingoRooms/7").get().getResult().exists());
        idleFor(10000);
        assertFalse(FirebaseFirestore.getInstance().document("bingoRooms/7").get().getResult().exists());
        // Having fallen back to the computer, the game shows a non-empty opponent name and answers
        // a tap with a called number in textView12.
        assertNotNull(((TextView) alone.findViewById(R.id.oppName)).getText());
        assertFalse(((TextView) alone.findViewById(R.id.oppName)).getText().toString().isEmpty());
        String number = tapFree(alone);
        idleFor(2000);
        assertNotNull(number);
        assertFalse(((TextView) alone.findViewById(R.id.textView12)).getText().toString().isEmpty());
    }
}
