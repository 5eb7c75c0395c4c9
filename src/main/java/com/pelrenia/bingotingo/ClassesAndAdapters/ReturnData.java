/*
 * Keeps the app's local user state in one private SharedPreferences file, named by a string
 * resource. It wraps that file with small helpers for the login flag, profile, coin balance, music
 * and sound switches, per-player statistics, a 30-day subscription and a refresh flag. Setters
 * write through an editor and apply(), so later reads through the same preferences see the value
 * at once while the disk write finishes in the background. Coins are stored as a decimal string
 * and parsed on each read. It also builds full-screen dialogs, hides system bars, shuffles the
 * bingo numbers 01 to 25, supplies help text and marks a subscription in Firestore for a signed-in
 * user.
 */
package com.pelrenia.bingotingo.ClassesAndAdapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.pelrenia.bingotingo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnData {

    Context context;
    SharedPreferences sharedPreferences;

    public ReturnData(Context context) {
        this.context = context;
        // Every instance opens the same file by that name, so values written through one instance
        // are read by the others.
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.userDetailsString), Context.MODE_PRIVATE);
    }

    /**
     * Stores the exact string "yes", which userLogin compares against.
     */
    public void setUserLogin() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login", "yes");
        editor.apply();
    }

    /**
     * Writes only the profile image key read by getUserDetailsForGameScreen; the stored username
     * is left as it was.
     */
    public void updateProfile(String newName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("profileImage", newName);
        editor.apply();
    }

    /**
     * A device with no stored count starts at 495.
     */
    public int getEnterCount() {
        return sharedPreferences.getInt("enterCount", 495);
    }

    // wraps back to 0 after 500
    public void increaseEnterCount(int number) {
        // Increments the number passed in, not the stored one, so callers pass the current count:
        // 499 stores 500, and 500 stores 0.
        number++;
        if (number > 500)
            number = 0;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("enterCount", number);
        editor.apply();
    }

    /**
     * Each counter lives under the key player + code + isLocal, and each round value is added to
     * two keys, the plain code and the code with an A suffix; for example, player "me" with
     * isLocal 1 and round_global_won 1 adds 1 to both "meGC1" and "meGCA1". Reads come from the
     * saved preferences, not from the pending editor.
     */
    public void changeStatistics(String player, int round_global_won, int round_global_win, int round_country_win, int isLocal) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int x = sharedPreferences.getInt(player + "GC" + isLocal, 0);
        editor.putInt(player + "GC" + isLocal, x + round_global_won);
        x = sharedPreferences.getInt(player + "GW" + isLocal, 0);
        editor.putInt(player + "GW" + isLocal, x + round_global_win);
        x = sharedPreferences.getInt(player + "CW" + isLocal, 0);
        editor.putInt(player + "CW" + isLocal, x + round_country_win);

        // The A-suffixed keys receive the same increments as the three keys above.
        x = sharedPreferences.getInt(player + "GCA" + isLocal, 0);
        editor.putInt(player + "GCA" + isLocal, x + round_global_won);
        x = sharedPreferences.getInt(player + "GWA" + isLocal, 0);
        editor.putInt(player + "GWA" + isLocal, x + round_global_win);
        x = sharedPreferences.getInt(player + "CWA" + isLocal, 0);
        editor.putInt(player + "CWA" + isLocal, x + round_country_win);

        // A single apply saves all six updates together.
        editor.apply();
    }

    /**
     * These flags hide the status and navigation bars while keeping the layout stable, and with
     * IMMERSIVE_STICKY a swipe shows the bars only briefly.
     */
    public void setFullScreen(View view) {
        int UIoptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(UIoptions);
    }

    public boolean userLogin() {
        // Any value other than exactly "yes", including a missing key, counts as logged out.
        return sharedPreferences.getString("login", "no").equals("yes");
    }


    public void updateProfileImage(String name, String newImage) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", name);
        editor.putString("profileImage", newImage);
        editor.apply();
    }

    /**
     * The name must be a layout resource name; getIdentifier returns 0 when no layout of that name
     * exists in this package.
     */
    public Dialog createDialog(String name) {
        @SuppressLint("DiscouragedApi") int resID = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        Dialog dialog = new Dialog(context);
        dialog.setContentView(resID);
        // Back presses and outside taps do not close the dialog, so the caller must dismiss it.
        dialog.setCancelable(false);
        // The transparent window background lets the layout's own background and shape show, and
        // the two calls below make the window full screen and fill the display.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }


    /**
     * Callers read the list by position: 0 username, 1 profile image, 2 card, 3 table, 4 rank,
     * each with its own default when it was never stored.
     */
    public List<String> getUserDetailsForGameScreen() {
        List<String> l = new ArrayList<>();
        l.clear();
        l.add(sharedPreferences.getString("username", "Guest"));
        l.add(sharedPreferences.getString("profileImage", "p1"));
        l.add(sharedPreferences.getString("cardImage", "card16"));
        l.add(sharedPreferences.getString("tableImage", "table5"));
        l.add(sharedPreferences.getString("rankImage", "rank1"));
        return l;
    }

    // subscription lasts 30 days from subDate
    public boolean get_subscription() {
        // Both dates are formatted to dd/MM/yyyy and parsed back, so the time of day is dropped.
        // For example, a subDate of 01/03 expires after 31/03: that day still returns true, and on
        // 01/04 the flag is cleared and false is returned.
        if (sharedPreferences.getString("hasSubscription", "no").equals("yes")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String today = sdf.format(Calendar.getInstance().getTime());

            // A "yes" flag without a stored date falls back to today, so it counts as active.
            String subDate = sharedPreferences.getString("subDate", today);

            try {
                Date d1 = sdf.parse(subDate);
                Date d2 = sdf.parse(today);

                Calendar c = Calendar.getInstance();
                c.setTime(d1);
                c.add(Calendar.DAY_OF_MONTH, 30);

                if (d2.after(c.getTime())) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("hasSubscription", "no");
                    editor.apply();
                    return false;
                } else {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // On a parse error this re-reads the flag, which is "yes" on this path, so the
                // subscription is treated as active.
                return sharedPreferences.getString("hasSubscription", "no").equals("yes");
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null when nobody is signed in to Firebase Auth.
     */
    public FirebaseUser getUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }



    public String get_user_id() {
        // Returns "no" when no id has been stored.
        return sharedPreferences.getString("userId", "no");
    }

    public int get_coins_from_sharedPreference() {
        // The default balance comes from the coinsStart string resource, and parseInt throws
        // NumberFormatException if the stored text is not an integer.
        return Integer.parseInt(sharedPreferences.getString("coins", context.getString(R.string.coinsStart)));
    }

    public void addCoins(int coins) {
        // addCoins and subtractCoins read the balance, change it and write it back; subtractCoins
        // sets no lower bound, so the balance check is done in canPlayCheckAmount.
        changeCoin(Integer.parseInt(sharedPreferences.getString("coins", context.getString(R.string.coinsStart))) + coins);
    }

    public void subtractCoins(int coins) {
        changeCoin(Integer.parseInt(sharedPreferences.getString("coins", context.getString(R.string.coinsStart))) - coins);
    }

    private void changeCoin(int coins) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("coins", String.valueOf(coins));
        editor.apply();
    }

    public boolean canPlayMusic() {
        // Music and sound default to on, and any stored value other than "yes" turns them off.
        return sharedPreferences.getString("music", "yes").equals("yes");
    }

    public boolean canPlaySound() {
        return sharedPreferences.getString("sound", "yes").equals("yes");
    }

    public void updateMusic(String newName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("music", newName);
        editor.apply();
    }

    public void updateSound(String newName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sound", newName);
        editor.apply();
    }

    /**
     * With a balance of 100, a cost of 100 returns true and leaves 0 when subtract is set, while a
     * cost of 101 returns false and leaves the balance unchanged; with subtract false the method
     * only checks.
     */
    public boolean canPlayCheckAmount(int coinsToSpent, boolean subtract) {
        if (get_coins_from_sharedPreference() >= coinsToSpent) {
            if (subtract) {
                subtractCoins(coinsToSpent);
            }
            return true;
        }
        return false;
    }

    public void addSubscription() {
        if (userLogin()) {
            Map<String, Object> data = new HashMap<>();
            data.put("hasSub", true);
            // The merge option keeps the other fields of the user's document and sets only hasSub.
            FirebaseFirestore.getInstance().document("Users/" + getUser().getUid()).set(data, SetOptions.merge());
        }
        // The local flag and date are written whether or not the user is logged in, and writing
        // today's date restarts the 30-day window.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String today = sdf.format(Calendar.getInstance().getTime());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("hasSubscription", "yes");
        editor.putString("subDate", today);
        editor.apply();

    }

    /**
     * Returns the 25 strings "01" to "25" in random order; the leading zero keeps every entry two
     * characters wide.
     */
    public List<String> returnNumbers() {
        List<String> arr = new ArrayList<>();
        arr.clear();
        for (int i = 1; i < 26; i++) {
            if (i < 10)
                arr.add("0" + i);
            else arr.add(String.valueOf(i));
        }
        // Shuffles the list in place using a default random source.
        Collections.shuffle(arr);
        return arr;
    }

    public int getRefreshDay() {
        // Returns day 1 when no refresh day has been stored.
        return sharedPreferences.getInt("refreshDay", 1);
    }

    public boolean getRefreshed() {
        // Returns false until setRefreshed stores a value.
        return sharedPreferences.getBoolean("refreshed", false);
    }

    public void setRefreshed(boolean a) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("refreshed", a);
        editor.apply();
    }

    public String howToPlayBingo() {
        return "--Bingo is a two player game\n" +
                "--Each player is provided with a scorecard numbered from 1 to 25 ..\n" +
                "--Each player has to make his 5 bingo.\n" +
                "--TRY TO MAKE YOUR 5 BINGOS FIRST.\n" +
                "--5 numbers in a horizontal row,vertical column or diagonal row is considered as 1 bingo.\n" +
                "--The one who make 5 bingos first is winner..\n" +
                "--Player 1 selects a number which is turned yellow in player1 scorecard as well in scorecard of player 2\n" +
                "  Then player2 will select a number which is turned yellow in player2 scorecard and in player1 scorecard..\n" +
                "  this will continue until one of them will make their 5 bingos\n\n" +
                "--player can only see their scorecard opponent scorecard is not visible to you.\n\n" +
                "** IN COMPUTER MODE :\n--player and computer are provided with two different scorecard .\n" +
                "--First player will select a number which is turned yellow in both player's and computer scorecard.\n" +
                "  then computer will select a number which is turned yellow in both player's and computer scorecard .\n" +
                "--The computer selected number is shown at the top of adjacent to computer.\n" +
                "--The one computer or you who completes 5 bingo is winner.\n" +
                "** IN ONLINE MODE :\n--player1 and player2 are provided with two different scorecard .\n" +
                "--First player will select a number which is turned yellow in both player's and player2 scorecard.\n" +
                "  then player2 will select a number which is turned yellow in both player's and player2 scorecard .\n" +
                "--The player2 selected number is shown at the top of adjacent to player name\n" +
                "--The one player1 or player2 who completes 5 bingo is winner";
    }

    public String howToPlayTic() {
        return "RULES FOR TIC-TAC-TOE\n" +
                "\n" +
                "1. The game is played on a grid that's 3 squares by 3 squares.\n" +
                "\n" +
                "2. Then you have to select whether you want x or o.\n" +
                "\n" +
                "3. The first player to get 3 of her marks in a row (up, down, across, or diagonally) is the winner.\n" +
                "\n" +
                "4. When all 9 squares are full, the game is over. If no player has 3 marks in a row, the game ends in a tie.\n" +
                "\n" +
                "\n" +
                "\n" +
                "Top-Left\tTop-Center\tTop-Right\n" +
                "Middle-Left\tMiddle-Center\tMiddle-Right\n" +
                "Bottom-Left\tBottom-Center\tBottom-Right\n" +
                " \n" +
                "   \n" +
                "\n" +
                "\n" +
                "\n" +
                "\n" +
                "\t\t\t\t\t\n" +
                " \tHOW CAN I WIN AT TIC-TAC-TOE?\n" +
                "To beat the computer (or at least tie), you need to make use of a little bit of strategy. Strategy means figuring out what you need to do to win.\n" +
                "\n" +
                "Part of your strategy is trying to figure out how to get three Xs in a row. The other part is trying to figure out how to stop the computer from getting three Os in a row.\n" +
                "\n" +
                "After you put an X in a square, you start looking ahead. Where's the best place for your next X? You look at the empty squares and decide which ones are good choices—which ones might let you make three Xs in a row.\n" +
                "\n" +
                "You also have to watch where the computer puts its O. That could change what you do next. If the computer gets two Os in a row, you have to put your next X in the last empty square in that row, or the computer will win. You are forced to play in a particular square or lose the game.\n" +
                "\n" +
                "If you always pay attention and look ahead, you'll never lose a game of Tic-Tac-Toe. You may not win, but at least you'll tie.";
    }
}
