/*
 * Runs a two-player 5x5 bingo match, either against a computer opponent on this device or against
 * another device through a shared Firestore room document. onCreate reads the mode into gMode and
 * builds our card (findSomeIds, then setOurNumbers). It then either picks a computer opponent and
 * asks for a difficulty, or creates or joins a room. Every mark passes through checkOurResult or
 * checkComputerResult, which count completed lines; five completed lines end a round, and the
 * winner's turn number is appended to roundsData before the result dialogs lead to a new round or
 * to the final tally. Turns alternate between 1 and 2 in playerTurn, and ourTurn says which number
 * is ours. Online, moves travel as the room's number, turn, result and new fields and come back
 * through a snapshot listener.
 */
package com.pelrenia.bingotingo;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.pelrenia.bingotingo.ClassesAndAdapters.ReturnData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class BingoGameActivity extends AppCompatActivity {
    /**
     * Flags indexed by the intent's mode extra; onCreate sets the chosen entry, and addComputer
     * moves from index 0 to index 1. Index 1 is computer play, 0 searches for an open room and
     * falls back to the computer, 3 joins by match id, and 4 keeps the room when quitting.
     */
    private final boolean[] gMode = new boolean[]{false, false, false, false, false};
    /**
     * The twelve lines that count as a bingo: five rows, five columns and two diagonals, with
     * cells numbered 1 to 25 row by row. Marks are stored 0-based, so every check subtracts 1; for
     * example, the top row {1..5} matches the marks "0" to "4".
     */
    int[][] winPosition = new int[][]{{1, 2, 3, 4, 5}, {6, 7, 8, 9, 10}, {11, 12, 13, 14, 15}, {16, 17, 18, 19, 20},
            {21, 22, 23, 24, 25}, {1, 6, 11, 16, 21}, {2, 7, 12, 17, 22}, {3, 8, 13, 18, 23}, {4, 9, 14, 19, 24},
            {5, 10, 15, 20, 25}, {1, 7, 13, 19, 25}, {5, 9, 13, 17, 21}};
    /**
     * Names for the computer opponent; startWithComputer never picks the entry at index 0.
     */
    private final String[] randomNames = new String[]{"Mohan", "Gopal", "Amy", "Jack", "Paul", "Andrew", "Tony",
            "Spidey", "James", "Steve", "Sonu sharma", "Ram dayal", "IRON MAN", "Fury", "Nick", "Jones", "Johny",
            "Ankit", "Shubham", "Ritik", "Shahrukh", "Carry", "James", "Devil", "Naresh", "Amir", "Roshan", "Pol",
            "Bond", "Natasha", "Ankita", "Manavi", "Mohani", "Munni", "Jyoti", "Jawani", "Sunita", "Sanjay", "Partiba",
            "Ekta", "Bartan", "Mahendra", "Martain", "Agent", "Thor", "Loki", "Odin", "Avanegers", "Peter", "Ben",
            "No one", "Your dad", "Professional", "Op PLayer", "PUBG", "Noob", "Pro", "Something", "heyyou",
            "MangoGoGo", "kim_chi", "heyyou", "Family", "Developer", "GOD", "Vishnu", "kanha", "Raju", "Lucky", "Niku",
            "MeMyself", "King"};
    private String collectionName;
    private String matchId;
    /**
     * bingoTextList holds the five letter views b1..b5, one turned red per completed line;
     * allTextViews holds the cells n1..n25 in order, so a list index equals a cell index.
     */
    private List<TextView> bingoTextList, allTextViews;
    /**
     * The value printed in each cell, by cell index: ourNumbers for our card, oppNumbers for the
     * computer's card, which is never drawn.
     */
    private List<String> ourNumbers, oppNumbers;
    /**
     * Marked cell indices stored as decimal strings, for our card and for the computer's card.
     */
    private List<String> cuttedNumbers, compCuttedNumbers;
    /**
     * The opponent's avatar at index 0 and their name at index 1.
     */
    private List<String> otherPlayerData;
    /**
     * The winner's turn number for each finished round, in order; online the same list is written
     * to the room's result field.
     */
    private List<Integer> roundsData;
    private String userId, ourName;
    /**
     * ourBingos is the highest line count seen this round, so the clap plays only when it rises;
     * playerAdded counts the players seen in the room, up to 2.
     */
    private int ourBingos = 0, playerAdded = 0;
    /**
     * playerTurn is whose move it is (1 or 2); otherTurn is the opponent's number and is used to
     * tally rounds.
     */
    private int playerTurn, otherTurn = 2;
    private Random random;
    private TextView turnText, numberDisplayer, idText;
    /**
     * Both post to the thread that created them in onCreate; handler2 also carries the 10-second
     * room timer, which is cancelled by clearing all of its callbacks.
     */
    private Handler handler, handler2;
    private ObjectAnimator blinkAnimator;
    private MediaPlayer player1, player2;
    private Dialog dialog, dialog1;
    private DocumentReference reference;
    private FirebaseFirestore db;
    private String profileImageName;
    private ListenerRegistration roomListener;
    /**
     * gameMode keeps the mode extra for restarts and statistics; hint counts the hints left in
     * this activity.
     */
    private int gameMode, hint = 1;
    /**
     * Filled in by displayResult and read by quitGame.
     */
    private int gamesPlayed, gamesWon;
    private LottieAnimationView clap;
    private final Context context = this;
    private ReturnData returnData;
    /**
     * resultShown is true online while a result dialog is pending or open, so fetchGameData only
     * waits for the next round's "yes".
     */
    private boolean foundRoom = false, resultShown = false;
    /**
     * ourTurn is 1 for the room creator and in computer games, and 2 for a player who joins; mode
     * is the computer difficulty from 1 to 3, with 3 as the default.
     */
    private int ourTurn = 1, which = 1, mode = 3;
    /**
     * canPlay is true only on our turn while the round is open; it gates taps and hints.
     */
    private boolean canPlaySound = false, canPlay = false;
    /**
     * Sets up the lists, our avatar and name (details index 0 is the name, index 1 the image), the
     * saved background, the turn blinker and the 25 cells. It must run before setOurNumbers, which
     * fills allTextViews.
     */
    private void findSomeIds() {
        allTextViews = new ArrayList<>();
        bingoTextList = new ArrayList<>();
        otherPlayerData = new ArrayList<>();
        roundsData = new ArrayList<>();
        ourNumbers = new ArrayList<>();
        cuttedNumbers = new ArrayList<>();
        otherPlayerData.clear();
        roundsData.clear();
        List<String> details = returnData.getUserDetailsForGameScreen();
        ShapeableImageView shapeableImageView = findViewById(R.id.urImage);
        String url = details.get(1);
        // An image value starting with "p" is used as a drawable name; anything else is loaded as
        // a URL. Every avatar in this class follows the same rule.
        if (url.startsWith("p"))
            shapeableImageView.setImageResource(getResources().getIdentifier(url, "drawable", getPackageName()));
        else Picasso.get().load(url).into(shapeableImageView);
        userId = returnData.get_user_id();
        profileImageName = url;
        ourName = details.get(0);
        shapeableImageView.setImageResource(getResources().getIdentifier(url, "drawable", getPackageName()));
        numberDisplayer = findViewById(R.id.textView12);
        turnText = findViewById(R.id.textView36);
        // With infinite repeats this toggles the turn text every 500 ms.
        blinkAnimator = ObjectAnimator.ofInt(turnText, "visibility", View.VISIBLE, View.GONE);
        blinkAnimator.setDuration(500);
        blinkAnimator.setEvaluator(new ArgbEvaluator());
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        clap = findViewById(R.id.animation15);
        random = new Random();
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.userDetailsString),
                Context.MODE_PRIVATE);
        // The saved background resource id, falling back to the bg3 drawable.
        findViewById(R.id.mainConstraint).setBackgroundResource(sharedPreferences.getInt("background",
                getResources().getIdentifier("bg3", "drawable", getPackageName())));
        allTextViews.clear();
        // r runs from 1 to 25, so allTextViews.get(i) is cell n(i+1), which matches the 0-based
        // indices in cuttedNumbers.
        for (int r = 1; r < 26; r++) {
            @SuppressLint("DiscouragedApi") int rp = getResources().getIdentifier("n" + r, "id", getPackageName());
            allTextViews.add(findViewById(rp));
        }
    }

    /**
     * Resets everything for a round: it clears the marks, sets every cell back to b4, restores the
     * letter backgrounds and deals a fresh card from returnNumbers. That list needs at least 25
     * values, which are assigned to the cells in order.
     */
    private void setOurNumbers() {
        ourNumbers.clear();
        cuttedNumbers.clear();
        bingoTextList.clear();
        for (TextView textView : allTextViews)
            textView.setBackgroundResource(R.drawable.b4);
        for (int b = 1; b < 6; b++) {
            @SuppressLint("DiscouragedApi") int rp = getResources().getIdentifier("b" + b, "id", getPackageName());
            bingoTextList.add(findViewById(rp));
        }
        // Each letter gets its own background; checkOurResult later paints the first N letters
        // red.
        bingoTextList.get(0).setBackgroundResource(R.drawable.b5);
        bingoTextList.get(1).setBackgroundResource(R.drawable.b7);
        bingoTextList.get(2).setBackgroundResource(R.drawable.b8);
        bingoTextList.get(3).setBackgroundResource(R.drawable.b9);
        bingoTextList.get(4).setBackgroundResource(R.drawable.b10);
        ourNumbers.addAll(returnData.returnNumbers());
        for (int d = 0; d < allTextViews.size(); d++)
            allTextViews.get(d).setText(ourNumbers.get(d));
    }

    /**
     * Picks a random avatar from "p1" to "p9", a name from indices 1 to length-1, and a random
     * first turn of 1 or 2.
     */
    private void startWithComputer() {
        otherPlayerData.add("p" + (random.nextInt(9) + 1));
        otherPlayerData.add(randomNames[random.nextInt(randomNames.length - 1) + 1]);
        setOpponentData();
        playerTurn = random.nextInt(2) + 1;
    }

    private void additionalMode() {
        // The difficulty dialog is kept in dialog so that modeSelected can dismiss it before play
        // begins.
        dialog = returnData.createDialog("select_game_mode");
        dialog.show();
    }

    /**
     * Shows the opponent's name and avatar; both entries of otherPlayerData must already be
     * present.
     */
    private void setOpponentData() {
        TextView textView = findViewById(R.id.oppName);
        ShapeableImageView shapeableImageView = findViewById(R.id.oppImage);
        textView.setText(otherPlayerData.get(1));
        if (otherPlayerData.get(0).startsWith("p"))
            shapeableImageView.setImageResource(getResources().getIdentifier(otherPlayerData.get(0),
                    "drawable", getPackageName()));
        else Picasso.get().load(otherPlayerData.get(0)).into(shapeableImageView);
    }

    public void modeSelected(View view) {
        // The tag of the chosen view is parsed as the difficulty mode. It is used by
        // selectFromComputerSide.
        mode = Integer.parseInt(String.valueOf(view.getTag()));
        dialog.dismiss();
        // Deals the computer's card, which also dispatches the first turn.
        computerData();
    }

    /**
     * Makes a fresh computer card and mark list each round, then hands control to whoever's turn
     * it is. It also runs in online rounds through startNewGame; there selectAccordingToTurn never
     * lets the computer move, because gMode[1] is false.
     */
    private void computerData() {
        oppNumbers = new ArrayList<>();
        compCuttedNumbers = new ArrayList<>();
        oppNumbers.clear();
        compCuttedNumbers.clear();
        oppNumbers.addAll(returnData.returnNumbers());
        selectAccordingToTurn();
    }

    /**
     * Updates the turn label. On our turn it re-checks our card first, because the last called
     * number may have finished it, and enables taps only if the round is still open. Otherwise it
     * disables taps, and against the computer it lets the computer move after 2 s unless the
     * computer already has five lines; online, canPlay stays false until fetchGameData delivers a
     * number.
     */
    private void selectAccordingToTurn() {
        turnDisplayer();
        if (playerTurn == ourTurn) {
            if (checkOurResult()) canPlay = true;
        } else {
            canPlay = false;
            handler.postDelayed(() -> {
                if (gMode[1]) {
                    if (checkComputerResult()) selectFromComputerSide(compCuttedNumbers, true, mode);
                }
            }, 2000);
        }
    }

    /**
     * Counts completed lines among our marks. For example, marks 0 to 4 plus 5, 10, 15 and 20
     * complete row 1 and column 1, giving 2, so the first two letters turn red. It returns false
     * once the round is over and true while it continues.
     */
    private boolean checkOurResult() {
        int bingos = 0;
        for (int[] a : winPosition) {
            int total = 0;
            for (int s : a) {
                int r = s - 1;
                if (cuttedNumbers.contains(String.valueOf(r))) total = total + 1;
            }
            if (total == 5) bingos = bingos + 1;
        }
        // The clap plays only when the count rises, so each new line is celebrated once.
        if (ourBingos < bingos) {
            ourBingos = bingos;
            clap.setVisibility(View.VISIBLE);
            clap.playAnimation();
            handler.postDelayed(() -> {
                clap.setVisibility(View.GONE);
                clap.pauseAnimation();
            }, 1200);
        }
        // One mark can complete several lines, hence >= 5. The round goes to ourTurn; online the
        // dialog waits 1.5 s and resultShown is set so that incoming snapshots leave the board
        // alone.
        if (bingos >= 5) {
            roundsData.add(ourTurn);
            canPlay = false;
            if (!gMode[1]) {
                handler2.postDelayed(this::showResults, 1500);
                resultShown = true;
            } else showResults();
            return false;
        } else {
            // Here bingos is below 5, so the index stays within the five letter views.
            for (int o = 0; o < bingos; o++)
                bingoTextList.get(o).setBackgroundResource(R.drawable.red);
            return true;
        }
    }

    /**
     * The same line count over the computer's marks. At five or more lines the round goes to turn
     * 2, the results show at once and it returns false; otherwise it returns true.
     */
    private boolean checkComputerResult() {
        int bingos = 0;
        for (int[] a : winPosition) {
            int total1 = 0;
            for (int s : a) {
                int r = s - 1;
                if (compCuttedNumbers.contains(String.valueOf(r))) total1 = total1 + 1;
            }
            if (total1 == 5) bingos = bingos + 1;
        }
        if (bingos >= 5) {
            roundsData.add(2);
            showResults();
            return false;
        }
        return true;
    }

    private void showResults() {
        displayResult();
    }

    /**
     * Tallies roundsData by ourTurn and otherTurn, counting any other value as a tie, and stores
     * the played and won counts for quitGame. For example, [1, 2, 1] with ourTurn 1 shows 2 to 1
     * with 0 ties, and gamesPlayed is 3.
     */
    private void displayResult() {
        int us = 0, enemy = 0, tie = 0;
        String urImage = profileImageName, oppImage = otherPlayerData.get(0);
        String urName = ourName, oppName = otherPlayerData.get(1);
        for (Integer s : roundsData) {
            if (s == ourTurn) us = us + 1;
            else if (s == otherTurn) enemy = enemy + 1;
            else tie = tie + 1;
        }
        dialog = returnData.createDialog("round_dialog");
        gamesPlayed = us + enemy + tie;
        gamesWon = us;
        ShapeableImageView shapeableImageView5 = dialog.findViewById(R.id.profile5);
        ShapeableImageView shapeableImageView6 = dialog.findViewById(R.id.profile6);
        TextView ourNameText = dialog.findViewById(R.id.textView2), oppNameText = dialog.findViewById(R.id.textView8);
        TextView ourRounds = dialog.findViewById(R.id.textView48), oppRounds = dialog.findViewById(R.id.textView49),
                tieText = dialog.findViewById(R.id.textView51);
        if (urImage.startsWith("p"))
            shapeableImageView5.setImageResource(getResources().getIdentifier(urImage, "drawable", getPackageName()));
        else Picasso.get().load(urImage).into(shapeableImageView5);
        if (oppImage.startsWith("p"))
            shapeableImageView6.setImageResource(getResources().getIdentifier(oppImage, "drawable", getPackageName()));
        else Picasso.get().load(oppImage).into(shapeableImageView6);
        ourNameText.setText(urName);
        oppNameText.setText(oppName);
        ourRounds.setText(String.valueOf(us));
        oppRounds.setText(String.valueOf(enemy));
        tieText.setText("Tie " + tie);
        // The close icon and button20 both open the final tally; button19 starts the next round.
        dialog.findViewById(R.id.imageView26).setOnClickListener(v -> {
            dialog.dismiss();
            finalResult();
        });
        dialog.findViewById(R.id.button20).setOnClickListener(v -> {
            dialog.dismiss();
            finalResult();
        });
        dialog.findViewById(R.id.button19).setOnClickListener(v -> {
            dialog.dismiss();
            startNewGame();
        });
        dialog.show();
    }

    /**
     * Starts the next round and keeps roundsData. It resets the line count and the card, and
     * changeTurn flips playerTurn so that the other player starts this time.
     */
    private void startNewGame() {
        numberDisplayer.setText("");
        ourBingos = 0;
        setOurNumbers();
        changeTurn();
        if (!gMode[1]) {
            // tells the other device that the next round starts, and with whose turn
            resultShown = false;
            Map<String, Object> mapData = new HashMap<>();
            mapData.put("new", "yes");
            mapData.put("number", "");
            mapData.put("turn", String.valueOf(playerTurn));
            reference.set(mapData, SetOptions.merge());
        }
        // Deals the computer's card and dispatches the turn.
        computerData();
    }

    /**
     * Shows the final tally with the leader on the left: if the opponent won more rounds, the
     * names, images and counts are swapped, and on a tie we stay on the left. Coins are 250 per
     * round won, so 3 rounds show 750.
     */
    private void finalResult() {
        Dialog dialog = returnData.createDialog("result_dialog");
        int wonByMe = 0, wonByOpp = 0;
        String urImage = profileImageName, oppImage = otherPlayerData.get(0);
        String urName = ourName, oppName = otherPlayerData.get(1);
        for (Integer s : roundsData) {
            if (s == ourTurn) wonByMe++;
            else if (s == otherTurn) wonByOpp++;
        }
        if (wonByMe < wonByOpp) {
            urName = oppName;
            oppName = ourName;
            urImage = oppImage;
            oppImage = profileImageName;
            int temp = wonByMe;
            wonByMe = wonByOpp;
            wonByOpp = temp;
        }
        ShapeableImageView shapeableImageView5 = dialog.findViewById(R.id.profile3);
        ShapeableImageView shapeableImageView6 = dialog.findViewById(R.id.profile4);
        TextView ourNameText = dialog.findViewById(R.id.textView40), oppNameText = dialog.findViewById(R.id.textView53);
        TextView ourRounds = dialog.findViewById(R.id.textView42), oppRounds = dialog.findViewById(R.id.textView54);
        TextView ourCoins = dialog.findViewById(R.id.textView52), oppCoins = dialog.findViewById(R.id.textView55);
        if (urImage.startsWith("p"))
            shapeableImageView5.setImageResource(getResources().getIdentifier(urImage, "drawable", getPackageName()));
        else Picasso.get().load(urImage).into(shapeableImageView5);
        if (oppImage.startsWith("p"))
            shapeableImageView6.setImageResource(getResources().getIdentifier(oppImage, "drawable", getPackageName()));
        else Picasso.get().load(oppImage).into(shapeableImageView6);
        ourNameText.setText(urName);
        oppNameText.setText(oppName);
        ourRounds.setText("Rounds won " + wonByMe);
        oppRounds.setText("Rounds won " + wonByOpp);
        ourCoins.setText("Coins won " + (wonByMe * 250));
        oppCoins.setText("Coins won " + (wonByOpp * 250));
        dialog.findViewById(R.id.button15).setOnClickListener(v -> {
            dialog.dismiss();
            // Play again restarts this activity with the same mode extra.
            Intent intent = new Intent(context, BingoGameActivity.class);
            intent.putExtra("mode", gameMode);
            startActivity(intent);
            finish();
        });
        dialog.findViewById(R.id.button14).setOnClickListener(v -> {
            dialog.dismiss();
            // button14 shows a toast and then quits, the same as the close icon.
            Toast.makeText(this, "Video not prepared" + " ,Try next time.", Toast.LENGTH_SHORT).show();
            quitGame();
        });
        dialog.findViewById(R.id.imageView23).setOnClickListener(v -> {
            dialog.dismiss();
            quitGame();
        });
        dialog.show();
    }

    /**
     * Saves statistics and adds coins at 250 per round won, using the counts from displayResult.
     * Online, the room is deleted only when playerTurn equals ourTurn and the mode is neither 1
     * nor 4.
     */
    private void quitGame() {
        returnData.changeStatistics("B", gamesPlayed, gamesWon, gamesWon * 250, gameMode);
        returnData.addCoins(gamesWon * 250);
        if (!gMode[1] && !gMode[4] && playerTurn == ourTurn) reference.delete();
        startActivity(new Intent(context, MainScreen.class));
        finish();
    }

    /**
     * Handles a tap on one of our cells. The tag is the 1-based position, and it is turned into an
     * index. A new mark is stored, painted and checked; if the round continues the turn passes,
     * and against the computer the computer marks the same value on its card. Online, the marked
     * value and the resulting turn are written on every new mark. Taps while it is not our turn,
     * or on a marked cell, only play the player1 sound.
     */
    public void clicks(View view) {
        YoYo.with(Techniques.Tada).duration(500).playOn(view);
        if (canPlay) {
            if (canPlaySound) player2.start();
            int adapterPosition = Integer.parseInt(String.valueOf(view.getTag())) - 1;
            if (!cuttedNumbers.contains(String.valueOf(adapterPosition))) {
                cuttedNumbers.add(String.valueOf(adapterPosition));
                allTextViews.get(adapterPosition).setBackgroundResource(R.drawable.b2);
                // Taken before checkOurResult, so that growth of roundsData shows that this tap
                // ended the round.
                int size = roundsData.size();
                String marked = allTextViews.get(adapterPosition).getText().toString();
                if (checkOurResult()) {
                    canPlay = false;
                    changeTurn();
                    if (gMode[1]) addNumberToComputer(marked);
                    selectAccordingToTurn();
                }
                if (!gMode[1]) {
                    Map<String, Object> mapData = new HashMap<>();
                    mapData.put("number", marked);
                    // checkOurResult returned false, so the turn was not changed above; it is
                    // changed here before the turn is written, and the round's result is sent with
                    // new set to "no".
                    if (roundsData.size() > size) {
                        changeTurn();
                        mapData.put("result", roundsData);
                        mapData.put("new", "no");
                    }
                    mapData.put("turn", String.valueOf(playerTurn));
                    reference.set(mapData, SetOptions.merge());
                }
            } else {
                if (canPlaySound) player1.start();
            }
        } else {
            if (canPlaySound) player1.start();
        }
    }

    /**
     * Toggles between 1 and 2: 1 becomes 2, and 2 becomes 3 and then 1.
     */
    private void changeTurn() {
        playerTurn = playerTurn + 1;
        if (playerTurn > 2) playerTurn = playerTurn - 2;
    }

    /**
     * Marks, on the computer's card, the index of the cell that holds the value we just marked.
     */
    private void addNumberToComputer(String s) {
        compCuttedNumbers.add(String.valueOf(oppNumbers.indexOf(s)));
    }

    // Completes a line with four marked cells, otherwise builds on a line with three (or, in mode 3, two)
    // marked cells, else picks at random; with play false the chosen cell is only highlighted as a hint.
    private void selectFromComputerSide(List<String> list, boolean play, int mode) {
        // secondChance and latest remember the last line with three marks; nearWin and last
        // remember the last line with two. Later lines in winPosition overwrite earlier ones.
        boolean nearWin = false, secondChance = false;
        int[] latest = new int[5], last = new int[5];
        for (int[] a : winPosition) {
            int filled = 0;
            int position = 0;
            // position ends as the last unmarked cell of the line, which is the only one when four
            // cells are marked.
            for (int s : a) {
                int r = s - 1;
                if (list.contains(String.valueOf(r))) filled = filled + 1;
                else position = r;
            }
            // A line with four marks is finished at once, in every mode and ahead of every other
            // rule; a full line with five marks matches none of these branches.
            if (filled == 4) {
                if (play) computerSelectedNumber(position);
                else
                    YoYo.with(Techniques.Tada).duration(1200).repeat(3).playOn(allTextViews.get(position));
                return;
            } else if (filled == 3) {
                secondChance = true;
                latest = a;
            } else if (filled == 2) {
                nearWin = true;
                last = a;
            }
        }
        // Mode 1 uses only the four-mark rule and otherwise retries random indices from 0 to 24
        // until one is unmarked; the loop needs at least one unmarked cell to end.
        if (mode == 1) {
            int ranNumber;
            do
                ranNumber = random.nextInt(25);
            while (list.contains(String.valueOf(ranNumber)));
            if (play) computerSelectedNumber(ranNumber);
            else
                YoYo.with(Techniques.Tada).duration(1200).repeat(3).playOn(allTextViews.get(ranNumber));
        } else {
            // used lets mode 3 skip at most one cell that fails checkForPositionSuited; the next
            // unmarked cell is then taken without a check. For example, in the top row with 0, 1
            // and 2 marked, mode 2 picks 3, and mode 3 picks 3 unless the check fails, in which
            // case it picks 4.
            boolean used = false;
            if (secondChance) {
                int select = 0;
                for (int t : latest) {
                    int num = t - 1;
                    if (!list.contains(String.valueOf(num))) {
                        if (mode == 3 && !used) {
                            if (!checkForPositionSuited(t, list)) {
                                used = true;
                                continue;
                            }
                        }
                        select = num;
                        break;
                    }
                }
                if (play) computerSelectedNumber(select);
                else
                    YoYo.with(Techniques.Tada).duration(1200).repeat(3).playOn(allTextViews.get(select));
            } else if (mode == 3 && nearWin) {
                // A two-mark line has three open cells: the first one that passes the check is
                // taken, or the second open cell if the first one failed.
                int best = 0;
                for (int t : last) {
                    int num = t - 1;
                    if (!list.contains(String.valueOf(num))) {
                        if (!used) {
                            if (!checkForPositionSuited(t, list)) {
                                used = true;
                                continue;
                            }
                        }
                        best = num;
                        break;
                    }
                }
                if (play) computerSelectedNumber(best);
                else
                    YoYo.with(Techniques.Tada).duration(1200).repeat(3).playOn(allTextViews.get(best));
            } else {
                int ranNumber;
                do
                    ranNumber = random.nextInt(25);
                while (list.contains(String.valueOf(ranNumber)));
                if (play) computerSelectedNumber(ranNumber);
                else
                    YoYo.with(Techniques.Tada).duration(1200).repeat(3).playOn(allTextViews.get(ranNumber));
            }
        }
    }

    /**
     * Tests the 1-based cell t by marking it in list for a moment and comparing the filled counts
     * of the first and the last winPosition line through t: row against column, or row against a
     * diagonal when t lies on one. For example, t=2 with 0 and 2 marked and column 2 empty gives 3
     * against 1, so the result is false. The caller's list changes during the call; callers pass
     * only unmarked cells, so the remove by value takes away the added entry.
     */
    private boolean checkForPositionSuited(int t, List<String> list) {
        list.add(String.valueOf(t - 1));
        int qu = 0, qu2 = 0;
        for (int[] a : winPosition) {
            for (int o : a) {
                if (o == t) {
                    int filled = 0;
                    for (int q : a)
                        if (list.contains(String.valueOf(q - 1))) filled = filled + 1;
                    // After t is added every line through t counts at least 1, so the first line
                    // sets qu and later lines overwrite qu2. Every cell lies in a row and a
                    // column, so both are set.
                    if (qu == 0) qu = filled;
                    else qu2 = filled;
                }
            }
        }
        list.remove(String.valueOf(t - 1));
        return qu == qu2;
    }

    /**
     * The computer's move: it marks the index on its own card and calls the value out on our card.
     * If the computer is still short of five lines, the turn passes back, and
     * selectAccordingToTurn checks whether that value completed our card.
     */
    private void computerSelectedNumber(int number) {
        String s = oppNumbers.get(number);
        compCuttedNumbers.add(String.valueOf(number));
        addNumberToOurPlayer(s);
        if (checkComputerResult()) {
            changeTurn();
            selectAccordingToTurn();
        }
    }

    /**
     * Marks the value s on our card, looked up by value, so s must be on it, and shows s as the
     * last called number. The display becomes visible when exactly one mark exists before this
     * one.
     */
    private void addNumberToOurPlayer(String s) {
        if (cuttedNumbers.size() == 1) numberDisplayer.setVisibility(View.VISIBLE);
        numberDisplayer.setText(s);
        int position = ourNumbers.indexOf(s);
        cuttedNumbers.add(String.valueOf(position));
        allTextViews.get(position).setBackgroundResource(R.drawable.b2);
    }

    /**
     * The label is made visible at the start of a round, when nothing is marked, and the animator
     * restarts on every dispatch.
     */
    private void turnDisplayer() {
        if (cuttedNumbers.size() == 0) turnText.setVisibility(View.VISIBLE);
        if (playerTurn == ourTurn) turnText.setText("YOUR TURN !!");
        else turnText.setText(otherPlayerData.get(1) + " TURN");
        blinkAnimator.start();
    }

    /**
     * Sets up online play: mode 0 picks the collection, and the waiting dialog's close icon
     * returns to the main screen. Mode 3 asks for a match id and joins that room if it exists and
     * p2N is empty; the other modes go to startOnline. The invite button shares a short dynamic
     * link whose description carries matchId.
     */
    private void createRoomAndPlay() {
        db = FirebaseFirestore.getInstance();
        if (gMode[0]) collectionName = "bingoRooms/";
        else collectionName = "BingoRandomRooms/";
        dialog = returnData.createDialog("waiting_room");
        dialog.findViewById(R.id.imageView15).setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(context, MainScreen.class));
            finish();
        });
        idText = dialog.findViewById(R.id.textView37);
        if (gMode[3]) {
            dialog.show();
            dialog.findViewById(R.id.waitingConstraint).setVisibility(View.GONE);
            dialog.findViewById(R.id.joinConstant).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button16).setOnClickListener(v -> {
                EditText editText = dialog.findViewById(R.id.editTextNumber);
                matchId = editText.getText().toString().trim();
                // An empty match id is ignored.
                if (!matchId.equals("")) {
                    reference = db.document(collectionName + matchId);
                    Dialog progress = returnData.createDialog("progress");
                    progress.show();
                    reference.get().addOnSuccessListener(snapshot -> {
                                progress.dismiss();
                                if (snapshot.exists()) {
                                    String opp = snapshot.getString("p2N");
                                    if (Objects.equals(opp, "")) addJoiner();
                                    else Toast.makeText(context, "Room Full", Toast.LENGTH_SHORT).show();
                                } else Toast.makeText(context, "Wrong Match Id", Toast.LENGTH_SHORT)
                                        .show();
                            })
                            .addOnFailureListener(e -> {
                                // A failed read also closes the waiting dialog.
                                progress.dismiss();
                                dialog.dismiss();
                                Toast.makeText(context, "Wrong Match Id", Toast.LENGTH_SHORT).show();
                            });
                }
            });
        } else startOnline();
        // The long link is built synchronously and then shortened asynchronously. Sharing happens
        // only if shortening succeeds; the progress dialog closes either way.
        Button invite = dialog.findViewById(R.id.button6);
        invite.setOnClickListener(v -> {
            Dialog progress = returnData.createDialog("progress");
            progress.show();
            Uri link = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse("https://www.bingo-studio.example/"))
                    .setDomainUriPrefix("https://invite.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.pelrenia.bingo").build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle("Bingo Tingo")
                            .setDescription(ourName + "Invited to play bingo Room Id " + matchId)
                            .setImageUrl(Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/ic_launcher-playstore.png?alt=media&token=YOUR_TOKEN"))
                            .build()).buildDynamicLink().getUri();
            FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(String.valueOf(link)))
                    .buildShortDynamicLink().addOnCompleteListener(this, task -> {
                        progress.dismiss();
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Share Bingo Tingo");
                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(shortLink));
                            startActivity(Intent.createChooser(intent, "Share Bingo Tingo by"));
                        }
                    });
        });
    }

    /**
     * Claims the second seat. On success we become player 2 and listen to the room; on failure,
     * such as a seat already taken, a toast appears and the join dialog stays.
     */
    private void addJoiner() {
        db.runTransaction(transaction -> {
                    // the slot is read inside the transaction, so of two joiners only the first gets it
                    if (!Objects.equals(transaction.get(reference).getString("p2N"), ""))
                        throw new FirebaseFirestoreException("Room Full", FirebaseFirestoreException.Code.ABORTED);
                    Map<String, Object> mapData = new HashMap<>();
                    mapData.put("p2N", ourName);
                    mapData.put("p2P", profileImageName);
                    transaction.set(reference, mapData, SetOptions.merge());
                    return null;
                }).addOnSuccessListener(aVoid -> {
                    handler.postDelayed(() -> {
                        // Set before startSnapShot, so the listener records player 1's entries as
                        // the opponent.
                        ourTurn = 2;
                        dialog.findViewById(R.id.joinConstant).setVisibility(View.GONE);
                        startSnapShot();
                    }, 0);
                })
                .addOnFailureListener(e -> handler.postDelayed(() -> {
                    Toast.makeText(context, "Some Technical error", Toast.LENGTH_SHORT)
                            .show();
                }, 0));
    }

    /**
     * Mode 0 searches rooms whose p2P is empty and joins the first one whose p2N is also empty; if
     * none is found it creates its own room. The other modes create a room directly.
     */
    private void startOnline() {
        dialog1 = returnData.createDialog("progress");
        dialog1.show();
        if (gMode[0]) {
            db.collection(collectionName)
                    .whereEqualTo("p2P", "")
                    .get()
                    .addOnSuccessListener(snapshot -> {
                        for (QueryDocumentSnapshot snapshot1 : snapshot) {
                            if (snapshot1.exists()) {
                                String opp = snapshot1.getString("p2N");
                                if (Objects.equals(opp, "")) {
                                    dialog1.dismiss();
                                    reference = db.document(collectionName + snapshot1.getId());
                                    foundRoom = true;
                                    addJoiner();
                                    break;
                                }
                            }
                        }
                        // foundRoom is set once a join is attempted; the join transaction can
                        // still fail after that.
                        if (!foundRoom) startAndAddData();
                    }).addOnFailureListener(e -> {
                        Toast.makeText(context, "Some Technical error", Toast.LENGTH_SHORT).show();
                        dialog1.dismiss();
                    });
        } else startAndAddData();
    }

    /**
     * Creates our room as player 1, using our user id as matchId. It picks a random first turn and
     * writes the initial fields with seat 2 empty and an empty result list. In mode 0 it also
     * starts a 10 s timer that switches to the computer if nobody joins.
     */
    private void startAndAddData() {
        matchId = userId;
        ourTurn = 1;
        playerTurn = random.nextInt(2) + 1;
        reference = db.document(collectionName + matchId);
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("p1N", ourName);
        mapData.put("p2N", "");
        mapData.put("p1P", profileImageName);
        mapData.put("p2P", "");
        mapData.put("turn", String.valueOf(playerTurn));
        mapData.put("number", "");
        mapData.put("new", "no");
        mapData.put("result", roundsData);
        reference.set(mapData, SetOptions.merge())
                .addOnSuccessListener(aVoid -> {
                    if (gMode[0]) startTimer();
                    dialog1.dismiss();
                    startSnapShot();
                })
                .addOnFailureListener(e -> {
                    dialog1.dismiss();
                    Toast.makeText(context, getString(R.string.technicalError),
                            Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Shows the waiting screen and listens to the room. Until two players are seen, each snapshot
     * fills in the avatars and the opponent's data (player 1's entries when we are player 2, and
     * the other way round). Once both are present it cancels the timer, shows the opponent and
     * reads the starting turn after 2 s. Later snapshots go to fetchGameData, and a listener error
     * goes to techError.
     */
    private void startSnapShot() {
        dialog.findViewById(R.id.waitingConstraint).setVisibility(View.VISIBLE);
        ShapeableImageView shapeableImageView = dialog.findViewById(R.id.profile);
        ShapeableImageView shapeableImageView1 = dialog.findViewById(R.id.profile2);
        YoYo.with(Techniques.Pulse).repeat(YoYo.INFINITE).duration(2300).playOn(dialog.findViewById(R.id.textView38));
        if (!gMode[0]) idText.setText("Match ID is " + matchId);
        dialog.show();
        roomListener = reference.addSnapshotListener((snapshot, error) -> {
            if (error != null) techError();
            else if (snapshot.exists()) {
                if (playerAdded < 2) {
                    String one = snapshot.getString("p1P");
                    // p1P stays set in every snapshot, so player 1 is counted only while
                    // playerAdded is 0.
                    if (!Objects.equals(one, "") && playerAdded == 0) {
                        if (one.startsWith("p"))
                            shapeableImageView.setImageResource(getResources().getIdentifier(one, "drawable",
                                    getPackageName()));
                        else Picasso.get().load(one).into(shapeableImageView);
                        if (ourTurn == 2) {
                            otherPlayerData.add(one);
                            otherPlayerData.add(snapshot.getString("p1N"));
                            otherTurn = 1;
                        }
                        playerAdded++;
                    }
                    String two = snapshot.getString("p2P");
                    if (!Objects.equals(two, "")) {
                        if (two.startsWith("p"))
                            shapeableImageView1.setImageResource(getResources().getIdentifier(two, "drawable",
                                    getPackageName()));
                        else Picasso.get().load(two).into(shapeableImageView1);
                        if (ourTurn == 1) {
                            otherPlayerData.add(two);
                            otherPlayerData.add(snapshot.getString("p2N"));
                            otherTurn = 2;
                        }
                        playerAdded++;
                    }
                    if (playerAdded == 2) {
                        dialog.dismiss();
                        setOpponentData();
                        if (gMode[0]) handler2.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> {
                            dialog.dismiss();
                            playerTurn = Integer.parseInt(Objects.requireNonNull(snapshot.getString("turn")));
                            selectAccordingToTurn();
                        }, 2000);
                    }
                } else fetchGameData(snapshot);
            }
        });
    }

    /**
     * Applies the opponent's moves from the room, checking three cases in order. If the room's
     * result list is longer than ours, the opponent's last number ended a round: it is marked, and
     * the list is copied and shown after 1.5 s, matching the winner's delay. While results are
     * shown it waits for new to be "yes". Otherwise, on our turn, a non-empty number is the
     * opponent's call. Our own writes arrive here too, but with the turn set to the opponent, so
     * they are skipped.
     */
    private void fetchGameData(DocumentSnapshot snapshot) {
        String number = snapshot.getString("number");
        List<?> result = (List<?>) snapshot.get("result");
        String game = snapshot.getString("new");
        playerTurn = Integer.parseInt(Objects.requireNonNull(snapshot.getString("turn")));
        if (result.size() > roundsData.size()) {
            addNumberToOurPlayer(number);
            handler2.postDelayed(() -> {
                roundsData.clear();
                // Firestore returns stored integers as Long
                for (Object round : result) roundsData.add(((Number) round).intValue());
                resultShown = true;
                showResults();
            }, 1500);
        } else if (resultShown) {
            if (game.equals("yes")) {
                dialog.dismiss();
                resultShown = false;
                // the room already holds the next round's turn, which startNewGame passes on once
                changeTurn();
                startNewGame();
            }
        } else if (playerTurn == ourTurn) {
            if (!number.equals("")) {
                addNumberToOurPlayer(number);
                selectAccordingToTurn();
                // the opponent's number finished our card: the room learns the round's result
                if (roundsData.size() > result.size()) {
                    Map<String, Object> mapData = new HashMap<>();
                    mapData.put("result", roundsData);
                    mapData.put("new", "no");
                    reference.set(mapData, SetOptions.merge());
                }
            }
        }
    }

    /**
     * A 10-second wait, cancelled in startSnapShot when a second player appears.
     */
    private void startTimer() {
        handler2.postDelayed(this::addComputer, 10000);
    }

    /**
     * Nobody joined: it deletes the room and switches the flags and gameMode to computer play,
     * which later restarts and statistics use. Difficulty stays at the default of 3, because no
     * mode dialog is shown.
     */
    private void addComputer() {
        dialog.dismiss();
        handler2.removeCallbacksAndMessages(null);
        reference.delete();
        gMode[0] = false;
        gMode[1] = true;
        gameMode = 1;
        startWithComputer();
        computerData();
    }

    /**
     * Shows an error toast, adds 200 coins and returns to the main screen.
     */
    private void techError() {
        Toast.makeText(context, getString(R.string.technicalError), Toast.LENGTH_SHORT).show();
        returnData.addCoins(200);
        startActivity(new Intent(context, MainScreen.class));
        finish();
    }

    /**
     * The switch is unchecked only when sound is off. Toggling saves the choice through
     * updateSound, and acts only when the state really changes.
     */
    public void settingClickedInGame(View view) {
        Dialog dialog = returnData.createDialog("setting_in_game");
        ImageView close_Button = dialog.findViewById(R.id.imageView32);
        close_Button.setOnClickListener(v -> dialog.dismiss());
        Switch switch1 = dialog.findViewById(R.id.switch3);
        ImageView soundState = dialog.findViewById(R.id.imageView33);
        TextView tutorial = dialog.findViewById(R.id.textView6);
        tutorial.setOnClickListener(v -> {
            dialog.dismiss();
            Uri webPage = Uri.parse("https://www.youtube.com/playlist?list" + "=YOUR_PLAYLIST_ID");
            startActivity(new Intent(Intent.ACTION_VIEW, webPage));
        });
        if (!canPlaySound) {
            soundState.setImageResource(R.drawable.mute);
            switch1.setChecked(false);
        }
        TextView textView = dialog.findViewById(R.id.textView65);
        textView.setText(returnData.howToPlayBingo());
        switch1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!canPlaySound) {
                    canPlaySound = true;
                    soundState.setImageResource(R.drawable.unmute);
                    returnData.updateSound("yes");
                }
            } else {
                if (canPlaySound) {
                    canPlaySound = false;
                    soundState.setImageResource(R.drawable.mute);
                    returnData.updateSound("no");
                }
            }
        });
        dialog.show();
    }

    /**
     * On our turn with a hint left (one per activity start), it highlights the cell the mode-3
     * strategy would choose from our own marks. With no hints left, or when it is not our turn, it
     * shows a dialog whose Watch button only shows a toast.
     */
    public void hintClickedBingo(View view) {
        if (canPlay) {
            if (hint > 0) {
                hint = hint - 1;
                // With play false the cell is only animated and never marked;
                // checkForPositionSuited puts cuttedNumbers back as it was.
                selectFromComputerSide(cuttedNumbers, false, 3);
            } else {
                Dialog dialog = returnData.createDialog("error_message");
                TextView textView = dialog.findViewById(R.id.textView12);
                Button cancel, proceed;
                cancel = dialog.findViewById(R.id.button17);
                proceed = dialog.findViewById(R.id.button2);
                textView.setText("Hints finished ,watch video to get more.");
                proceed.setText("Cancel");
                proceed.setOnClickListener(v -> dialog.dismiss());
                cancel.setText("Watch");
                cancel.setOnClickListener(v -> {
                    dialog.dismiss();
                    Toast.makeText(this, "Video not ready yet.", Toast.LENGTH_SHORT).show();
                });
                dialog.show();
            }
        } else {
            Dialog dialog = returnData.createDialog("error_message");
            TextView textView = dialog.findViewById(R.id.textView12);
            Button cancel, proceed;
            cancel = dialog.findViewById(R.id.button17);
            proceed = dialog.findViewById(R.id.button2);
            textView.setText("Hints finished ,watch video to get more.");
            proceed.setText("Cancel");
            proceed.setOnClickListener(v -> dialog.dismiss());
            cancel.setText("Watch");
            cancel.setOnClickListener(v -> {
                dialog.dismiss();
                Toast.makeText(this, "Video not ready yet.", Toast.LENGTH_SHORT).show();
            });
            dialog.show();
        }
    }

    /**
     * Removes the room listener, releases both players and clears both handlers, so no delayed
     * callback runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (roomListener != null) roomListener.remove();
        if (player1.isPlaying()) player1.stop();
        if (player2.isPlaying()) player2.stop();
        player1.release();
        player2.release();
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the sounds; online it writes false to "off1" or "off2" (chosen by ourTurn), and
     * onRestart sets the same key back to true.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player1.isPlaying()) player1.stop();
        if (player2.isPlaying()) player2.stop();
        if (!gMode[1] && reference != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("off" + ourTurn, false);
            reference.set(data, SetOptions.merge());
        }
    }

    /**
     * Back opens a pause dialog: Continue closes it, and Quit leaves for the main screen without
     * calling quitGame's statistics.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = returnData.createDialog("error_dialog");
        TextView textView = dialog.findViewById(R.id.textView12);
        Button cancel, proceed;
        cancel = dialog.findViewById(R.id.button17);
        proceed = dialog.findViewById(R.id.button2);
        textView.setText("GAME PAUSED ");
        proceed.setText("Continue");
        proceed.setOnClickListener(v -> dialog.dismiss());
        cancel.setText("Quit");
        cancel.setOnClickListener(v -> {
            super.onBackPressed();
            dialog.dismiss();
            startActivity(new Intent(context, MainScreen.class));
            finish();
        });
        dialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!gMode[1] && reference != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("off" + ourTurn, true);
            reference.set(data, SetOptions.merge());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sound players are created here so they exist whenever the activity is visible. onPause
        // and onDestroy call isPlaying on them; the ones made before are released first.
        if (player1 != null) {
            player1.release();
            player2.release();
        }
        player1 = MediaPlayer.create(context, R.raw.b2);
        player2 = MediaPlayer.create(context, R.raw.b3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity_bingo);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gameMode = getIntent().getIntExtra("mode", 1);
        gMode[gameMode] = true;
        returnData = new ReturnData(context);
        canPlaySound = returnData.canPlaySound();
        handler = new Handler();
        handler2 = new Handler();
        findSomeIds();
        setOurNumbers();
        if (gMode[1]) {
            startWithComputer();
            additionalMode();
        } else createRoomAndPlay();
    }
}
